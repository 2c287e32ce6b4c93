/*
 * Lists the user's shop voucher balances and lets each row open a purchase screen or a
 * balance-details screen. initView wires the adapter, and initData obtains PersonViewModel and
 * observes its list data. Each onResume asks the view model for the list with role "user", and the
 * result reaches setDatas through that observer. The row buttons pass the clicked item as a
 * Serializable extra to the next activity.
 */
package com.melrera.goujinbao.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyShopBalanceEntity
import com.melrera.goujinbao.ui.activity.ShopVoucherUseAct
import com.melrera.goujinbao.ui.activity.person.BalanceDetailsAct
import com.melrera.goujinbao.ui.adapter.ShopVoucherBalanceAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel

class VoucherBalanceFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_voucher_balance
    }

    /**
     * lateinit: initListener uses this adapter, so initView must have run first or the access
     * throws.
     */
    lateinit var shopVoucherBalanceAdapter: ShopVoucherBalanceAdapter

    override fun initView() {
        shopVoucherBalanceAdapter = ShopVoucherBalanceAdapter()
        // activity!! throws if the fragment is not attached when the view is set up.
        requireView().findViewById<RecyclerView>(R.id.VoucherBalance_recyclerview).layoutManager = WrapContentLinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.VoucherBalance_recyclerview).adapter = shopVoucherBalanceAdapter
    }

    override fun initListener() {
        // Child-click callbacks fire only for the ids registered here.
        shopVoucherBalanceAdapter.addChildClickViewIds(R.id.tv_Snappurchase, R.id.tv_balanceDetails)
        shopVoucherBalanceAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_Snappurchase -> {
                    //进入抢购
                    val bundle = Bundle()
                    // position indexes the adapter's current list; the same item goes under
                    // "VoucherBalance" here but under "refunds" for the details screen.
                    bundle.putSerializable("VoucherBalance", shopVoucherBalanceAdapter.data[position])
                    UIHelperUtils.jump(activity!!, ShopVoucherUseAct::class.java, bundle)
                }
                R.id.tv_balanceDetails -> {
                    val bundle = Bundle()
                    bundle.putSerializable("refunds", shopVoucherBalanceAdapter.data[position])
                    UIHelperUtils.jump(activity!!, BalanceDetailsAct::class.java, bundle)
                }
            }
        }
    }

    lateinit var personViewModel: PersonViewModel
    override fun initData() {
        // ViewModelProvider(this) scopes the view model to this fragment, not to its activity.
        personViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Bound to the fragment's lifecycle. If myShopBalanceListData is null no observer is added
        // and the list never fills.
        personViewModel.myShopBalanceListData?.observe(this, Observer<BaseEntity<MyShopBalanceEntity>> { t ->
            setDatas(t.data);
        })
    }

    /**
     * MyShopBalanceEntity has a size and is handed straight to setList, so it serves as the row
     * list itself.
     */
    private fun setDatas(data: MyShopBalanceEntity) {
        // Each reload replaces the rows; empty data reveals image_notdata and data hides it again.
        if (data.size > 0) {
            requireView().findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
            shopVoucherBalanceAdapter.setList(data)
        } else {
            shopVoucherBalanceAdapter.setList(data)
            requireView().findViewById<TextView>(R.id.image_notdata).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list reloads after returning from ShopVoucherUseAct or
        // BalanceDetailsAct. Needs initData to have set personViewModel first.
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        personViewModel.getShopBalanceList(hashMap)
    }
}
