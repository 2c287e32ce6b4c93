/*
 * Shows a shop's business hours, per-person spend, address and label list, all read from the
 * launching intent's extras, and opens the business-licence screen on request. initView creates
 * the label adapter and attaches it to the RecyclerView. initData then fills the text views and
 * passes the labels to that adapter, so initView must have run before initData whenever labels are
 * present. The shop_id captured in initData is the only value handed on when the qualification
 * text is tapped.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.adapter.ShopInformationLabelAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_storeinformation.*

class StoreInformationAct : BaseActivity() {
    var shop_id : String=""
    lateinit var shopInformationLabelAdapter : ShopInformationLabelAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // The `!!` throws if the activity was started with no extras at all, and the same holds
        // for each read below.
        shop_id = intent?.extras!!.getString("shop_id").toString()
        tv_BusinessHours.text = intent?.extras!!.getString("time")
        tv_consumption_per_person.text = "￥"+intent?.extras!!.getString("money")
        tv_StoreAddress.text = intent?.extras!!.getString("address")
        _progress.visibility = View.GONE
        // The labels extra must be a serializable list. The unchecked cast throws if it is absent
        // or of another type.
        val labels : MutableList<ShopDetailEntity.Labels> = intent?.extras!!.getSerializable("labels") as MutableList<ShopDetailEntity.Labels>
        // An empty list hides the RecyclerView instead of leaving an empty adapter on screen.
        if(labels.size == 0){
            shop_label_recyclerview.visibility = View.GONE
        }else{
            shopInformationLabelAdapter.setList(labels)
        }
    }

    override fun initView() {
        tv_title.text = "店铺信息"
        shopInformationLabelAdapter = ShopInformationLabelAdapter()
        shop_label_recyclerview.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        shop_label_recyclerview.adapter = shopInformationLabelAdapter
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        tv_Business_qualification.setOnClickListener {
            val bundle = Bundle()
            // Only shop_id is forwarded. The licence screen gets nothing else from this activity.
            bundle.putString("shop_id",shop_id)
            UIHelperUtils.jump(this, BusinessLicenseAct::class.java,bundle)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_storeinformation
    }
}
