/*
 * Shows a shop card's details and lets the user jump between its sections. initData reads the card
 * id from the intent, observes MainViewModel's details LiveData, then requests the data with that
 * id and MainActivity's coordinates. When the LiveData emits, setData fills the prices, name,
 * image and HTML description, adds four section tabs, and replaces the progress view with the
 * content. Selecting a tab scrolls the NestedScrollView to that section's anchor view. goMap shows
 * a dialog that opens an installed map app with a route URI, or shows a toast when the app is
 * missing.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopCardDetailsEntity
import com.melrera.goujinbao.ui.dialog.JumpMapDialog
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

/**
 * 店铺卡详情
 */

class ShopCardDetailsAct : BaseActivity() {
    /**
     * Assigned in initData before getCardData runs, because the request goes through it.
     */
    lateinit var mainViewModel: MainViewModel
    /**
     * Built in initView; goMap shows it and attaches a new selection listener on each call.
     */
    lateinit var mapDialog: JumpMapDialog
    /**
     * Empty until initData fills it from the intent; getCardData sends it as "card_basic_id".
     */
    var id :String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //沉浸式
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int=R.layout.activity_shopcarddetails

    override fun initData() {
        // The !! throws if the activity starts with no extras at all; a missing key gives null,
        // and toString turns that into the text "null".
        id= intent.extras!!.getString("card_basic_id").toString()
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // The observer is registered before getCardData so the response is received; if the
        // LiveData is null, nothing is observed and the screen stays on the progress view.
        mainViewModel.shopcarddetailsData?.observe(this, object : Observer<BaseEntity<ShopCardDetailsEntity>> {
            override fun onChanged(t: BaseEntity<ShopCardDetailsEntity>?) {
                LogUtils.d("店铺卡详情", t?.data!!.toString())
                setData(t?.data!!)
            }
        })
        getCardData()
    }
    private  fun setData(shopdata:ShopCardDetailsEntity){
        GlideUtils.displayImageNet(findViewById(R.id.package_commodity_pic), shopdata.pic_url)
        // Prices get a yuan prefix and the discount a 折 suffix, so price 29.9 shows "￥29.9" and
        // discount 8.5 shows "8.5折".
        findViewById<TextView>(R.id.tv_package_money).text = "￥" + shopdata.price
        findViewById<TextView>(R.id.tv_Discount).text = shopdata.discount.toString() + "折"
        findViewById<TextView>(R.id.tv_commodity_original_price).text = "￥" + shopdata.price_original
        // Assigning flags replaces the paint's existing flags with strike-through alone, crossing
        // out the original price.
        findViewById<TextView>(R.id.tv_commodity_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tv_package_name).text = shopdata.card_name
        // List order fixes tab positions 0–3, which onTabSelected maps to anchor views, so
        // reordering here needs the same change there.
        val dataString: MutableList<String> = ArrayList()
        dataString.add("店铺卡详情")
        dataString.add("购买须知")
        dataString.add("评价")
        dataString.add("适用门店")
        val size: Int = dataString.size
        for (i in 0 until size) {
            // TabLayout selects the first tab added to an empty layout, which fires onTabSelected
            // if the listener is already attached.
            findViewById<TabLayout>(R.id.tab_shop_).addTab(findViewById<TabLayout>(R.id.tab_shop_).newTab().setText(dataString[i]))
        }
        findViewById<TextView>(R.id.tv_package_describe).text =
            HtmlCompat.fromHtml(shopdata.card_detail, HtmlCompat.FROM_HTML_MODE_COMPACT)
            //隐藏加载进度，显示内容
        findViewById<View>(R.id._progress).visibility = View.GONE
        // These views are made visible only once data has arrived, so the layout stays hidden
        // while loading.
        findViewById<RelativeLayout>(R.id.shopcard_rl_bottom).visibility = View.VISIBLE
        findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.Home_nestedScrollView).visibility = View.VISIBLE
    }
    private fun getCardData(){
        // Coordinates come from MainActivity's static fields and are converted to strings along
        // with the other parameters.
        val map= HashMap<String,String>()
        map["role"] = "user"
        map["card_basic_id"] = id
        map["longitude"] = MainActivity.longitude.toString()
        map["latitude"] = MainActivity.latitude.toString()
        // The result comes back through shopcarddetailsData, which initData observes.
        mainViewModel.getShopCardDetails(map)
    }
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="店铺卡详情"
        // With nested scrolling off, the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        findViewById<RecyclerView>(R.id.custom_guide).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.custom_guide).layoutManager=WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        mapDialog= JumpMapDialog(this)
    }
    /**
     * Stays 0 until the first tab selection, then becomes 1 for good.
     */
    var first :Int =0
    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<TabLayout>(R.id.tab_shop_).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val position = tab?.position
                    // The first selection leaves the app bar expanded, so the header stays open
                    // when the screen appears. Every later selection collapses it with animation
                    // before scrolling.
                    if (first != 0) {
                        findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                    }
                    first = 1
                    // View.top is measured within the anchor's parent, so the scroll lands exactly
                    // on the anchor only when that parent starts at the top of the scroll content.
                    when (position) {
                        0 -> {
                            findViewById<NestedScrollView>(R.id.Home_nestedScrollView).smoothScrollTo(0,
                                findViewById<TextView>(R.id.tv_tab1).top
                            )
                        }
                        1-> {
                            findViewById<NestedScrollView>(R.id.Home_nestedScrollView).smoothScrollTo(0,
                                findViewById<TextView>(R.id.tv_tab2).top
                            )
                        }
                        2 -> {
                            findViewById<NestedScrollView>(R.id.Home_nestedScrollView).smoothScrollTo(0,
                                findViewById<LinearLayout>(R.id.ll_shopcard_comment).top
                            )
                        }
                        3 -> {
                            findViewById<NestedScrollView>(R.id.Home_nestedScrollView).smoothScrollTo(0,
                                findViewById<TextView>(R.id.tv_tab4).top
                            )
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                // Reselecting the current tab does not scroll again.
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
    }
    private  fun goMap(){
        mapDialog.show()
        mapDialog.setOnSelClickListener(object : JumpMapDialog.OnSelClickListener {
            override fun onGaodeMap() {
                // Checks by package name; if the app is installed, it starts a route URI built
                // from MainActivity's latitude and longitude, then closes the dialog.
                if (SystemCallUtils.isInstalled(context, "com.autonavi.minimap")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data =
                        Uri.parse("amapuri://route/plan/?dlat=" + MainActivity.latitude + "&dlon=" + MainActivity.longitude + "&dev=0&t=0")
                    startActivity(intent)
                    mapDialog.dismiss()
                } else ToastUtils.showShort("请先安装高德地图客户端")
                    .also {
                        //没有安装地图应用——需要提醒用户
                        mapDialog.dismiss()
                    }
            }

            override fun onBaiduMap() {
                if (SystemCallUtils.isInstalled(context, "com.baidu.BaiduMap")) {
                    val intent = Intent()
                    // The destination label is the current text of tv_shopcard_Numberof_comment,
                    // and the app's package name is sent as src.
                    intent.data =
                        Uri.parse("baidumap://map/direction?destination=latlng:" + MainActivity.latitude + "," + MainActivity.longitude + "|name:" + findViewById<TextView>(
                            R.id.tv_shopcard_Numberof_comment
                        ).text + "&mode=driving" + "&src=" + packageName)
                    startActivity(intent)
                    mapDialog.dismiss()
                } else ToastUtils.showShort("请先安装百度地图客户端").also {
                    //没有安装地图应用——需要提醒用户
                    mapDialog.dismiss()
                }
            }
        })
    }
}
