/*
 * Lists the user's shipping addresses and opens the add-address screen. initView creates the
 * adapter and attaches it to the RecyclerView. initData creates PersonViewModel and observes
 * useraddressData, and onResume requests the list. Each response is turned into display strings
 * and handed to the adapter. Both viewModel and myAddressAdapter are lateinit, so they must be set
 * before onResume runs and before the first emission arrives.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.adapter.MyAddressAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_myaddress.*

/**
 * @Description 我的收货地址
 *
 */
class MyAddressAct : BaseActivity() {
    lateinit var viewModel: PersonViewModel
    lateinit var myAddressAdapter: MyAddressAdapter
    override fun getLayoutId(): Int = R.layout.activity_myaddress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Each address is shown as one row: receiver and mobile, then the full address.
        viewModel.useraddressData?.observe(this, {
            LogUtils.d("用户地址", it.data.toString())
            // Each element is read as a map by key, and a missing or null field prints as the text
            // "null". Example: name=N, mobile=M, province=P, city=C, area=A and address=D become
            // "N M\nPCAD", with no separators inside the address part.
            myAddressAdapter.setList((it.data as List<Map<String, Any?>>).map { a ->
                "${a["name"]} ${a["mobile"]}\n${a["province"]}${a["city"]}${a["area"]}${a["address"]}"
            })
        })
    }

    // Reloaded each time the screen shows, so an address saved in InputAddressAct appears on return.
    override fun onResume() {
        super.onResume()
        getAddressList()
    }

    // The request carries just role=user.
    private fun getAddressList() {
        val map = hashMapOf<String, String>()
        map["role"] = "user"
        viewModel.getUserAddressList(map)
    }

    override fun initView() {
        tv_title.text = "我的地址"
        myAddressAdapter = MyAddressAdapter()
        address_recyclerview.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        address_recyclerview.adapter = myAddressAdapter
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        add_address.setOnClickListener {
            UIHelperUtils.jump(this, InputAddressAct::class.java)
        }
    }

}
