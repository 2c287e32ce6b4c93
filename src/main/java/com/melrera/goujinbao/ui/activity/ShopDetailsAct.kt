/*
 * Shows one shop's details and sends the user on to its coupons, packages, cards, comments,
 * payment and map navigation. initData reads the shop id from the launching intent, observes the
 * shop-details LiveData of MainViewModel and then asks it to load. Each emission goes to setData,
 * which fills the header, sections and adapters and builds the section tabs from the slots of
 * tab_list. setData relies on initView having created every lateinit adapter, and the click
 * handlers in initListener read all_shop_data, latitude, longitude and distances as setData left
 * them.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.IndustryPaymentEntityItem
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.adapter.ShopBalanceCouponAdapter
import com.melrera.goujinbao.ui.adapter.ShopCardAdapter
import com.melrera.goujinbao.ui.adapter.ShopCommentAdapter
import com.melrera.goujinbao.ui.adapter.ShopCouponAdapter
import com.melrera.goujinbao.ui.adapter.ShopDetailsLabelsAdapter
import com.melrera.goujinbao.ui.adapter.ShopPackagePurchaseAdapter
import com.melrera.goujinbao.ui.adapter.ShopRecommendedDishesAdapter
import com.melrera.goujinbao.ui.dialog.JumpMapDialog
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.HtmlTagHandlers
import com.melrera.goujinbao.utils.HtmlTagUtil
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.utils.html.DetailImageGetter
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

import java.io.Serializable
import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_shopdetails_page.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shop detail screen; layout views are reached through Kotlin synthetic properties of
 * activity_shopdetails_page.
 */
class ShopDetailsAct : BaseActivity() {
    /**
     * Shop id from the intent extras, sent in the details request and forwarded to the payment,
     * store info and comment screens.
     */
    var id: String = ""
    /**
     * Default coordinates that goMap uses until setData replaces them with the shop's lng and lat.
     */
    var longitude: String = "114.171661"
    var latitude: String = "22.745256"
    /**
     * Images handed to the picture viewer; each setData call adds the shop picture once.
     */
    var imagelist: MutableList<String> = mutableListOf()
    /**
     * Distance already formatted in km by setData, passed to the coupon details screen under the
     * key "address".
     */
    var distances = ""
    /**
     * Six fixed slots, one per section in page order: 0 balance coupons, 1 coupons, 2 packages, 3
     * custom menu, 4 comments, 5 rich intro. An empty slot means that section gets no tab.
     */
    var tab_list: MutableList<String> = mutableListOf()
    /**
     * Custom menu region name, kept so the tab listener can recognise that tab by its text.
     */
    var custom_name = "" // 定制菜单
    /**
     * Stays 0 until the first tab selection, then becomes 1, so only later selections collapse the
     * app bar.
     */
    var first = 0
    lateinit var mainViewModel: MainViewModel// 商户详情viewmodel
    lateinit var mapDialog: JumpMapDialog//地图弹出框
    lateinit var shopDetailsAdapter: ShopCommentAdapter//评论adapter
    lateinit var shopPackagePurchaseAdapter: ShopPackagePurchaseAdapter//店内套餐adapter
    lateinit var shopCouponAdapter: ShopCouponAdapter//优惠券adapter
    lateinit var shopBalanceCouponAdapter: ShopBalanceCouponAdapter//余额券adapter
    lateinit var shopRecommendedDishesAdapter: ShopRecommendedDishesAdapter//定制菜单adapter
    lateinit var shopCardAdapter: ShopCardAdapter//店铺会员卡adapter
    /**
     * Null until setData runs; the click handlers that apply !! to it need the details loaded
     * first.
     */
    var all_shop_data: ShopDetailEntity? = null//商铺详情数据
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar stays white with dark icons, and fitsSystemWindows keeps the content from
        // drawing under it.
        ImmersionBar.with(this)
            .statusBarColor(R.color.white) //状态栏颜色，不写默认透明色
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)//状态栏字体是深色，不写默认为亮色
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_shopdetails_page
    }

    override fun initData() {
        // A missing "id" extra becomes the text "null", because toString is called on the nullable
        // result.
        id = intent.extras?.getString("id").toString()
        // Reserves the six tab slots up front, because setData writes labels by index.
        for (i in 0 until 6) {
            tab_list.add("")
        }
        mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        // The observer is registered before the request so the result reaches setData; the ?.
        // skips observing if the LiveData is null.
        mainViewModel.shopDetailsData?.observe(this) { setData(it) }
        var params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["id"] = id
        // The request carries the user's position from MainActivity's shared fields, not this
        // shop's coordinates.
        params["longitude"] = MainActivity.longitude.toString()
        params["latitude"] = MainActivity.latitude.toString()
        mainViewModel.getShopDetails(params)
    }

    /**
     * Fills the page from one details response and throws if the entity or its data is null. Each
     * call adds tabs and an imagelist entry again, because neither the tab_list slots nor
     * imagelist are reset.
     */
    private fun setData(entity: BaseEntity<ShopDetailEntity>?) {
        val shop_data = entity!!.data
        all_shop_data = shop_data

        // An empty info hides the rich intro and its progress bar, and slot 5 stays empty, so no
        // intro tab appears.
        if (shop_data!!.info == "") {
            tv_top_tuwendetails.visibility = View.GONE
            tv_web.visibility = View.GONE
            web_progress.visibility = View.GONE
        }else{
            tab_list[5] = "图文介绍"
            // viewModelScope runs on the main thread, so the views can be set directly after the
            // one-second delay. DetailImageGetter is bound to tv_web to supply images for the
            // HTML, and a HtmlTagHandlers for the tag name newSpan handles the text after
            // HtmlTagUtil.replaceSpan.
            mainViewModel.viewModelScope.launch {
                val imageGetter = DetailImageGetter(getContext(), tv_web)
                delay(1000)
                val sp: Spanned = HtmlCompat.fromHtml(HtmlTagUtil.replaceSpan(shop_data.info),HtmlCompat.FROM_HTML_MODE_COMPACT,imageGetter,HtmlTagHandlers("newSpan",this@ShopDetailsAct))
                tv_web.setText(sp)
                tv_web.visibility = View.VISIBLE
                web_progress.visibility = View.GONE
            }
        }
        // From here on, goMap routes to the shop's own coordinates instead of the defaults.
        longitude = shop_data.lng
        latitude = shop_data.lat
        imagelist.add(shop_data.pic)
        // Decodes the shop picture as a bitmap and, once it is ready, uses it as the background of
        // the header layout.
        Glide.with(this).asBitmap().load(shop_data.pic).into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val drawable = BitmapDrawable(resource);
                findViewById<LinearLayout>(R.id.ll_store_background).background = drawable
            }
        })
        // 店铺标签
        var shopdetailslabelsadapter = ShopDetailsLabelsAdapter()
        shop_labels_list.isNestedScrollingEnabled = false
        shop_labels_list.layoutManager = WrapContentLinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        var labelsList: MutableList<ShopDetailEntity.Labels> = mutableListOf()
        // Labels with position "1" set the single label icon, so with several of them the last one
        // wins. Labels with position "0" go to the horizontal list, and any other position is
        // ignored. The adapter is reattached with the same list on each pass, so after the loop it
        // holds every "0" label.
        for (index in shop_data.labels.indices) {
            // position为1的显示为标签图标,为0的添加到recycview上
            if (shop_data.labels[index].position == "1") {
                label.visibility = View.VISIBLE
                GlideUtils.displayImageNet(label, shop_data.labels[index].url)
            }
            if (shop_data.labels[index].position == "0") {
                labelsList.add(shop_data.labels.get(index))
            }
            shop_labels_list.adapter = shopdetailslabelsadapter
            shopdetailslabelsadapter.setList(labelsList)
        }
        //判断是否参与行业折扣
        if (shop_data.discount_status == "0") {
            tv_shop_discount_line.visibility = View.GONE
            rl_shop_discount.visibility = View.GONE
        }
        Glide.with(this).load(shop_data.pic).into(Shop_icon)
        tv_Shopname.text = shop_data.name
        tv_Per_capita_price.text = "￥" + shop_data.average + "/人" //人均价格
        tv_Business_Hours.text = "营业时间  " + shop_data.open_time
        tv_address_name.text = shop_data.address
        val show_distance =
            BigDecimal(shop_data.distance).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toDouble().toString()
        tv_distance.text = "距离你" + show_distance + "km"
        distances = show_distance
        tv_shop_Discount.text = shop_data.industry_discount + "折"
        //店铺卡
        shopCardAdapter.setList(shop_data.branch_card)
        var coupons = ArrayList<ShopDetailEntity.Coupon>()
        var balanceCoupons = ArrayList<ShopDetailEntity.Coupon>()
        // Type "2" entries go to coupons and type "3" entries to balance coupons, each filling its
        // tab slot; other types appear nowhere. The deposit section is made visible only when a
        // type "3" coupon exists.
        if (shop_data.coupons.size > 0) {
            for (index in shop_data.coupons.indices) {
                if (shop_data.coupons.get(index).type == "2") {
                    coupons.add(shop_data.coupons.get(index))
                    tab_list[1] = "优惠券"
                }
                if (shop_data.coupons.get(index).type == "3") {
                    balanceCoupons.add(shop_data.coupons.get(index))
                    ll_Deposit.visibility = View.VISIBLE
                    tab_list[0] = "余额券"
                }
            }
            //优惠券
            shopCouponAdapter.setList(coupons)
            //余额券
            shopBalanceCouponAdapter.setList(balanceCoupons)
        }
        //判断没有优惠券不显示
        if (coupons.size == 0) {
            ll_coupon.visibility = View.GONE
        }
        // The comments tab is always added, even with no comments, because the comment section
        // stays on screen.
        tab_list[4] = "评论"

        //店内套餐
        if (shop_data.packages.size > 0) {
            tab_list[2] = "套餐"
            shopPackagePurchaseAdapter.setList(shop_data.packages)
        } else {
            ll_In_store_package.visibility = View.GONE
        }
        //商铺评论
        if (shop_data.comments.size > 0) {
            shopDetailsAdapter.setList(shop_data.comments)
            tv_top_comment.text = "评论(" + shop_data.comments_count + ")"
        } else {
            tv_all_comment2.text = "就等你了，快来说说吧！"
            tv_all_comment2.gravity = Gravity.LEFT
            tv_all_comment2.setPadding(26, 0, 0, 0)
            tv_all_comment2.setCompoundDrawables(null, null, null, null);
            tv_all_comment2.visibility = View.VISIBLE
            recyclerview_comment.visibility = View.GONE
            ll_comment.visibility = View.VISIBLE
        }
        // 定制菜单
        if (shop_data.custom_image_list.size > 0) {
            custom_name = shop_data.custom_region_name
            tab_list[3] = shop_data.custom_region_name
            tv_custom_name.text = shop_data.custom_region_name
            ll_Recommended_dishes.visibility = View.VISIBLE
            shopRecommendedDishesAdapter.setList(shop_data.custom_image_list)
        } else {
            ll_Recommended_dishes.visibility = View.GONE
        }
        // Tabs are added in slot order and empty slots are skipped, so a tab's position is its
        // slot index minus the number of empty slots before it. For example, with no coupons of
        // either type, the packages tab sits at position 0. TabLayout selects the first tab added,
        // which triggers onTabSelected.
        for (i in tab_list.indices) {
            if (tab_list[i] != "") {
                tab_shop_.addTab(tab_shop_.newTab().setText(tab_list[i]))
            }
        }
        // The loading indicator gives way to the filled page only after every section is set.
        _progress.visibility = View.GONE
        appBarLayout.visibility = View.VISIBLE
        Home_nestedScrollView.visibility = View.VISIBLE
    }

    /**
     * Creates each adapter and attaches it to its RecyclerView with a layout manager. Turning off
     * nested scrolling leaves the outer scroll view to do all the scrolling. This must run before
     * setData, which uses these lateinit adapters.
     */
    override fun initView() {
        tv_title.text = "店铺详情"
        mapDialog = JumpMapDialog(this)
        shopDetailsAdapter = ShopCommentAdapter()
        shopPackagePurchaseAdapter = ShopPackagePurchaseAdapter()
        shopCouponAdapter = ShopCouponAdapter()
        shopBalanceCouponAdapter = ShopBalanceCouponAdapter()
        shopRecommendedDishesAdapter = ShopRecommendedDishesAdapter()
        shopCardAdapter = ShopCardAdapter()
        shopcard_recyclerview.isNestedScrollingEnabled = false //禁止滑动
        shopcard_recyclerview.layoutManager = WrapContentLinearLayoutManager(this)
        shopcard_recyclerview.adapter = shopCardAdapter
        recyclerview_coupon.isNestedScrollingEnabled = false //禁止滑动
        recyclerview_coupon.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerview_coupon.adapter = shopCouponAdapter
        recyclerview_balance_coupon.isNestedScrollingEnabled = false //禁止滑动
        recyclerview_balance_coupon.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerview_balance_coupon.adapter = shopBalanceCouponAdapter
        recyclerview_package.isNestedScrollingEnabled = false //禁止滑动
        recyclerview_package.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerview_package.adapter = shopPackagePurchaseAdapter
        recyclerview_comment.isNestedScrollingEnabled = false //禁止滑动
        recyclerview_comment.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerview_comment.adapter = shopDetailsAdapter
        recyclerview_Recommended_dishes.layoutManager = WrapContentLinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )
        recyclerview_Recommended_dishes.adapter = shopRecommendedDishesAdapter

    }

    /**
     * Wires clicks and tab selection; most handlers read the fields set by setData, so their
     * results depend on the details having loaded.
     */
    override fun initListener() {
        // 会员卡点击事件
        shopCardAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString(
                "card_basic_id", shopCardAdapter.data[position].id
            )
            UIHelperUtils.jump(this, ShopCardDetailsAct::class.java, bundle)
        }

        //店铺各种属性Tab
        tab_shop_.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                var position = tab?.position
                // The first selection, such as the one TabLayout makes when its first tab is
                // added, only scrolls; later selections also collapse the app bar.
                if (first != 0) {
                    appBarLayout.setExpanded(false, true)
                }
                first = 1
                // Position alone cannot identify a section, because empty slots shift positions.
                // Each case compares the tab text with the labels whose slot is at or after that
                // position and falls back to the rich intro. For example, position 1 can hold
                // coupons, packages, the custom menu, comments or the intro, but never balance
                // coupons.
                when (position) {
                    0 -> {
                        if (tab?.text!! == "余额券") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_Deposit.top
                            )
                        } else if (tab?.text!! == "优惠券") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_coupon.top
                            )
                        } else if (tab?.text!! == "套餐") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_In_store_package.top
                            )
                        } else if (tab?.text!! == custom_name) {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_Recommended_dishes.top
                            )
                        } else if (tab?.text!! == "评论") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_comment.top
                            )
                        } else {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                tv_top_tuwendetails.top
                            )
                        }
                    }
                    1 -> {
                        if (tab?.text!! == "优惠券") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_coupon.top
                            )
                        } else if (tab?.text!! == "套餐") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_In_store_package.top
                            )
                        } else if (tab?.text!! == custom_name) {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_Recommended_dishes.top
                            )
                        } else if (tab?.text!! == "评论") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_comment.top
                            )
                        } else {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                tv_top_tuwendetails.top
                            )
                        }
                    }
                    2 -> {
                        if (tab?.text!! == "套餐") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_In_store_package.top
                            )
                        } else if (tab?.text!! == custom_name) {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_Recommended_dishes.top
                            )
                        } else if (tab?.text!! == "评论") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_comment.top
                            )
                        } else {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                tv_top_tuwendetails.top
                            )
                        }
                    }
                    3 -> {
                        if (tab?.text!! == custom_name) {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_Recommended_dishes.top
                            )
                        } else if (tab?.text!! == "评论") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_comment.top
                            )
                        } else {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                tv_top_tuwendetails.top
                            )
                        }
                    }
                    4 -> {
                        if (tab?.text!! == "评论") {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                ll_comment.top
                            )
                        } else {
                            Home_nestedScrollView.smoothScrollTo(
                                0,
                                tv_top_tuwendetails.top
                            )
                        }
                    }
                    // Position 5 exists only when all six slots are filled, so it is always the
                    // intro.
                    5 -> {
                        Home_nestedScrollView.smoothScrollTo(
                            0,
                            tv_top_tuwendetails.top
                        )
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        //返回按钮
        image_back.setOnClickListener { finish() }
        //查看图片
        Shop_icon.setOnClickListener {
            var intent = Intent(this, ViewPictureAct::class.java)
            // mutableListOf yields an ArrayList on the JVM, so this cast succeeds.
            intent.putStringArrayListExtra("pic", imagelist as ArrayList<String>?)
            startActivity(intent)
        }
        //去结账
        tv_pay_the_bill.setOnClickListener {
            // Builds the payment item with an empty max deduction and type 1, then hands the
            // target screen and bundle to LoginUtils.isLogin. The !! throws if this is tapped
            // before the details load.
            val industry_discount = all_shop_data!!.industry_discount
            val name = all_shop_data!!.name
            val maxDeductionYuan = ""
            val industryPayment =
                IndustryPaymentEntityItem(id, industry_discount, name, maxDeductionYuan)
            val bundle = Bundle()
            bundle.putInt("type", 1)
            bundle.putSerializable("industryPayment", industryPayment)
            LoginUtils.isLogin(this, IndustryPaymentAct::class.java, bundle)
        }
        //店铺信息
        tv_shopdetailsdata.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("shop_id", id)
            bundle.putString("time", all_shop_data?.open_time)
            bundle.putString("money", all_shop_data?.average)
            bundle.putString("address", all_shop_data?.address)
            // The cast throws if the details have not loaded, because a null cannot be cast to
            // Serializable.
            bundle.putSerializable("labels", all_shop_data?.labels as Serializable)
            UIHelperUtils.jump(this, StoreInformationAct::class.java, bundle)
        }
        //全部评论
        tv_all_comment.setOnClickListener {
            var intent = Intent(this, CommentDetailsAct::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Opens the same target as tv_all_comment; when there are no comments, this view is the
        // prompt that setData set up.
        tv_all_comment2.setOnClickListener {
            var intent = Intent(this, CommentDetailsAct::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
        //打电话
        open_call.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // a missing phone number gives "tel:null".
            val intent = Intent(Intent.ACTION_DIAL)
            val data: Uri = Uri.parse("tel:" + all_shop_data?.service_phone)
            intent.setData(data)
            startActivity(intent)
        }
        //导航
        open_navigation.setOnClickListener {
            goMap()
        }
        //店内套餐点击事件
        shopPackagePurchaseAdapter.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(this, PackageDetailsAct::class.java)
            intent.putExtra(
                "package_id", shopPackagePurchaseAdapter.data.get(position).id
            )
            startActivity(intent)
        }
        //点击优惠券获取优惠券
        shopCouponAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // For type "2" coupons only the id is passed, while the balance-coupon handler below
            // also passes the whole item as "data".
            bundle.putString("type", "2")
            bundle.putString("address", distances)
            bundle.putString("id", shopCouponAdapter.data.get(position).id)
            UIHelperUtils.jump(this, CouponDetailsAct::class.java, bundle)
        }
        //点击余额券获取余额券
        shopBalanceCouponAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putString("type", "3")
            bundle.putSerializable("data", shopBalanceCouponAdapter.data.get(position))
            bundle.putString("address", distances)
            bundle.putString("id", shopBalanceCouponAdapter.data.get(position).id)
            UIHelperUtils.jump(this, CouponDetailsAct::class.java, bundle)
        }
    }

    /**
     * Shows the map chooser and sets its listener again on each call. Each option checks whether
     * its map app's package is installed. If it is not, a toast is shown and the dialog closes;
     * otherwise a route URI built from latitude and longitude is opened. These coordinates are the
     * defaults unless setData has run.
     */
    private fun goMap() {
        mapDialog.show()
        mapDialog.setOnSelClickListener(object : JumpMapDialog.OnSelClickListener {
            override fun onGaodeMap() {
                if (!SystemCallUtils.isInstalled(getContext(), "com.autonavi.minimap")) {
                    ToastUtils.showShort("请先安装高德地图客户端")
                    mapDialog.dismiss()
                    return
                } else {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val uri =
                        Uri.parse("amapuri://route/plan/?dlat=$latitude&dlon=$longitude&dev=0&t=0")
                    intent.data = uri
                    startActivity(intent)
                }
                mapDialog.dismiss()
            }

            override fun onBaiduMap() {
                if (!SystemCallUtils.isInstalled(getContext(), "com.baidu.BaiduMap")) {
                    ToastUtils.showShort("请先安装百度地图客户端")
                    mapDialog.dismiss()
                    return
                } else {
                    val intent = Intent()
                    intent.data =
                        Uri.parse("baidumap://map/direction?destination=latlng:$latitude,$longitude|name:${tv_address_name.text}&mode=driving&src=${getPackageName()}")
                    startActivity(intent)
                }

                mapDialog.dismiss()
            }
        })
    }

}
