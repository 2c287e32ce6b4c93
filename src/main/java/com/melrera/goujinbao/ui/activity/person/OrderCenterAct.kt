/*
 * Shows the user's order counts and opens two order lists. initData gets PersonViewModel, observes
 * its ordercenter data, and then calls getOrderQuantity, which asks the view model for counts with
 * role set to "user". The reply comes back through the observer, which writes the two counts into
 * text views. viewModel is assigned only in initData, so getOrderQuantity must not run before
 * initData.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.OrderQuantityEntity
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar

class OrderCenterAct : BaseActivity() {
    lateinit var viewModel : PersonViewModel
    override fun getLayoutId() : Int {
        return R.layout.activity_ordercenter
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "订单中心"
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // ordercenter is nullable; when it is null no observer is attached and the counts are
        // never shown. Each response's data is cast to OrderQuantityEntity, and any other type
        // throws.
        viewModel.ordercenter?.observe(this){
                response->
            val data : OrderQuantityEntity = response.data as OrderQuantityEntity
            // The counts are assigned to the views unchanged: wait_use_count goes to tv_Tobe_used
            // and order_count goes to tv_ordernum.
            findViewById<TextView>(R.id.tv_Tobe_used).text = data.wait_use_count
            findViewById<TextView>(R.id.tv_ordernum).text = data.order_count
        }
        getOrderQuantity()
    }
    private fun getOrderQuantity() {
        // The request carries a single parameter, role, with the value "user".
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        viewModel.getOrderQuantity(hashMap)
    }
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        //更改状态栏的图标颜色
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true) //使用该属性,必须指定状态栏颜色
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // Each row opens another activity through UIHelperUtils.jump; this screen stays on the
        // back stack.
        findViewById<LinearLayout>(R.id.ll_cashcoupon).setOnClickListener {
            UIHelperUtils.jump(this, CashcouponAct::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_Package_order).setOnClickListener {
            UIHelperUtils.jump(this, AllOrderAct::class.java)
        }
    }
}
