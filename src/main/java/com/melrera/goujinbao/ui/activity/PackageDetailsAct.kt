/*
 * Shows one package's details and lets the user switch between the packages listed as tabs,
 * favorite the package, open the shop, call it, navigate to it or order. initData registers two
 * LiveData observers on MainViewModel and then calls requestOtherPackage; each details response
 * flows through the packageDetailsData observer into setData, which fills the views and stores
 * coordinates, phone number, images and the branch id for the click handlers. Selecting a tab
 * changes package_id and re-requests, so package_id is the shared key for every request. The
 * adapters and dialogs built in initView must exist before any observer receives data.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.PackageDetailsEntity
import com.melrera.goujinbao.ui.adapter.CustomGuideAdapter
import com.melrera.goujinbao.ui.adapter.PackageCommentAdapter
import com.melrera.goujinbao.ui.dialog.CollectCancelDialog
import com.melrera.goujinbao.ui.dialog.CollectSuccessDialog
import com.melrera.goujinbao.ui.dialog.JumpMapDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.activity_packagedetails.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PackageDetailsAct : BaseActivity() {
    lateinit var mainViewModel: MainViewModel
    lateinit var mapDialog: JumpMapDialog
    lateinit var customGuideAdapter: CustomGuideAdapter
    lateinit var packageCommentAdapter: PackageCommentAdapter
    lateinit var successDialog: CollectSuccessDialog
    lateinit var cancelDialog: CollectCancelDialog
    /**
     * Id of the package on screen; it starts from the intent, is replaced on each tab selection
     * and is sent by the details, favorite, comment and order requests.
     */
    var package_id = ""
    /**
     * Merchant branch id from the latest response, used for the shop page and comment page; it
     * stays empty until the first response.
     */
    var id = ""
    /**
     * 0 until the first response is handled, then 1; it keeps the tabs from being built twice and
     * makes the tab listener ignore selections made during setup.
     */
    var first = 0
    /**
     * 1-based index of the tab whose shop id matches package_id, counted once during setup.
     */
    var position = 0
    /**
     * Fallback destination for the map apps until setData stores the response's coordinates.
     */
    var longitude: String = "114.171661"
    var latitude: String = "22.745256"
    var phoneNumber:String =""
    /**
     * Images handed to the picture viewer; setData appends to it, so a tab switch clears it first.
     */
    var pic_list: ArrayList<String> = ArrayList()
    var tab_list: ArrayList<PackageDetailsEntity.Shop> = ArrayList()
    var request = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // With no extra, getStringExtra gives null and toString() turns it into the text "null",
        // which is then sent as the package id.
        package_id = intent.getStringExtra("package_id").toString()
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        mainViewModel.packageDetailsData?.observe(this) { packageDetailsEntity ->
            run {
                LogUtils.d("-------->", packageDetailsEntity.data)
                id = packageDetailsEntity.data.data.merchant_branch_id
                    // Only the first response builds the tabs; later responses come from tab
                    // switches and reuse the same tabs.
                    if (first == 0) {
                        for (shop in packageDetailsEntity.data.list){
                            tab_list.add(shop)
                        }
                        for (shop in tab_list) {
                            tab_package_Select.addTab(tab_package_Select.newTab().setText(shop.name))
                        }
                        // Counts up to the matching shop; with ids [a, b, c] and package_id b,
                        // position ends at 2 and tab index 1 is selected. With no match it ends at
                        // tab_list.size, so the last tab is chosen.
                        for (shop in tab_list) {
                            position++
                            if (package_id == shop.id) {
                                break
                            }
                        }
                        // Posted so the selection happens after the tabs are attached; the
                        // runnable runs after this observer has set first to 1.
                        tab_package_Select.post { tab_package_Select.getTabAt(position - 1)!!.select() }

                    }
                setData(packageDetailsEntity.data)
                rl_bottom.visibility = View.VISIBLE
                _progress.visibility = View.GONE
                first = 1
            }
        }
        // Any message other than the cancel text is treated as a successful favorite, so the heart
        // state follows the server's reply, not the click.
        mainViewModel.collectionData?.observe(this) {
            if (it.message == "取消成功") {
                cancelDialog.show()
                // Each confirmation dialog closes itself after 800 ms.
                mainViewModel.viewModelScope.launch {
                    delay(800)
                    cancelDialog.dismiss()
                }
                collection.isSelected = false
            } else {
                successDialog.show()
                mainViewModel.viewModelScope.launch {
                    delay(800)
                    successDialog.dismiss()
                }
                collection.isSelected = true
            }
            LogUtils.d("是什么", it)
        }
        requestOtherPackage()
    }

    private fun setData(packageDetailsEntity: PackageDetailsEntity) {
        val comment = packageDetailsEntity.data.comment
        val json = Gson().toJson(comment)
        // The comment field is turned back into JSON to learn its shape: an array (such as an
        // empty list) means no comment yet, an object means one comment.
        if (json.startsWith("[")) {
            tv_all_comment2.text = "就等你了，快来说说吧！"
            tv_all_comment2.gravity = Gravity.LEFT
            tv_all_comment2.setPadding(26, 0, 0, 0)
            tv_all_comment2.setCompoundDrawables(null, null, null, null)
            tv_all_comment2.visibility = View.VISIBLE
        } else {
            // The object is parsed again as a single Comment and shown as a one-item list.
            val packageComment =  Gson().fromJson<Any>(
                json,
                object : TypeToken<PackageDetailsEntity.Comment>() {}.type)  as PackageDetailsEntity.Comment
            packageCommentAdapter.setList(listOf(packageComment))
            LogUtils.d("commentlist",packageComment)
        }
        longitude = packageDetailsEntity.data.lng
        latitude = packageDetailsEntity.data.lat
        LogUtils.d("当前数据------>",json)
        pic_list.addAll(packageDetailsEntity.data.images)
        phoneNumber = packageDetailsEntity.data.service_phone
        // Expects at least one image; an empty list throws IndexOutOfBoundsException.
        Glide.with(this).load(packageDetailsEntity.data.images[0])
            .into(package_commodity_pic)
        tv_package_money.text = "￥" + packageDetailsEntity.data.price
        tv_commodity_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_commodity_original_price.text = "￥" + packageDetailsEntity.data.remark_price
        tv_package_name.text = packageDetailsEntity.data.name
        tv_package_describe.text = Html.fromHtml(packageDetailsEntity.data.describe)
        val ten = BigDecimal(10)
        val packageMoney = BigDecimal(packageDetailsEntity.data.price)
        val referPrice = BigDecimal(packageDetailsEntity.data.remark_price)
        //除法运用divide 四舍五入三个参数; a zero original price counts as no discount
        val ratio = if (referPrice.signum() == 0) BigDecimal.ONE else packageMoney.divide(referPrice, 2, RoundingMode.HALF_UP)
        val discount = ratio.multiply(ten)
        val roundedDiscount = discount.setScale(1, BigDecimal.ROUND_HALF_UP)
        val actualDiscount = roundedDiscount.toDouble().toString()
        tv_Discount.text = actualDiscount + "折"
        customGuideAdapter.setList(packageDetailsEntity.data.custom)
        Glide.with(this).load(packageDetailsEntity.data.merchant_branch_pic)
            .into(Shop_icon)
        tv_Shopname.text = packageDetailsEntity.data.merchant_branch_name
        tv_Numberof_comment.text = packageDetailsEntity.data.address
        tv_introduce.text =
            "营业时间：" + packageDetailsEntity.data.open_time + " | " + "人均：￥" + packageDetailsEntity.data.average
        val meters = BigDecimal(packageDetailsEntity.data.distance)
        val thousand = BigDecimal(1000)
        // Dividing by 1000 always ends in a finite decimal, so divide without a scale cannot throw
        // here.
        val km = meters.divide(thousand)
        val roundedKm = km.setScale(2, BigDecimal.ROUND_HALF_UP)
        val distance = roundedKm.toDouble().toString()
        tv_Goto_the_store.text = "去门店" + distance + "km"
        // Sets the favorite icon from the server's flag on every load, including after a tab
        // switch.
        if (packageDetailsEntity.data.favorite) {
            collection.isSelected = true
        } else {
            collection.isSelected = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_packagedetails
    }

    override fun initView() {
        tv_title.text = "套餐详情"
        mapDialog = JumpMapDialog(this)
        customGuideAdapter = CustomGuideAdapter()
        packageCommentAdapter = PackageCommentAdapter()
        //自定义导览
        custom_guide.layoutManager =
            WrapContentLinearLayoutManager(this, (RecyclerView.VERTICAL), false)
        custom_guide.adapter = customGuideAdapter
        recyclerview_comment.layoutManager =
            WrapContentLinearLayoutManager(this, (RecyclerView.VERTICAL), false)
        recyclerview_comment.adapter = packageCommentAdapter
        successDialog = CollectSuccessDialog(this)
        cancelDialog = CollectCancelDialog(this)
        tab_package_Select.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                //当 Tab 被选中时回调
                if (first == 1) {
                    //存放购买套餐id，唯一性
                    package_id = tab_list[tab!!.position].id
                    package_NestedScrollView.smoothScrollTo(0, 0)//滚动置顶
                    // The old images and comment are cleared before the new package loads.
                    pic_list.clear()
                    packageCommentAdapter.setList(null)
                    requestOtherPackage()
                }
                LogUtils.d("点的是什么:", tab?.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //当 Tab 没有被选中时回调
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                //当 Tab 被重新选中时回调
            }
        })
    }

    /**
     * Sends the package id along with the device location kept in MainActivity; the result returns
     * through the packageDetailsData observer in initData.
     */
    private fun requestOtherPackage() {
        val map: HashMap<String, String> =
            hashMapOf()
        map["role"] = "user"
        map["package_id"] = package_id
        map["longitude"] = MainActivity.longitude.toString()
        map["latitude"] = MainActivity.latitude.toString()
        mainViewModel.getPackageDetails(map)
    }

    override fun initListener() {
        // Opens the comment list for this package, passing the package id, type 0 and the branch
        // id through LoginUtils.isLogin.
        tv_all_comment.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", package_id)
            bundle.putInt("type", 0)
            bundle.putString("shop_id", id)
            LoginUtils.isLogin(
                this,
                CommentDetailsAct::class.java,
                bundle
            ) }
        collection.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("notlogin","1")
            // A stored login value of "" or the text "null" counts as logged out; then
            // LoginUtils.login is called with the notlogin flag instead of sending the favorite
            // request.
            val loginData = PageStorageUtils.getloginData()
            // Nothing happens unless ClickUtils.isFastClick returns true.
            if(ClickUtils.isFastClick()) {
                if (loginData != "" && loginData != "null") {
                    Collect()
                } else {
                    LoginUtils.login(
                        this,
                        bundle)
                }
            }
        }
        image_back.setOnClickListener {
            finish()
        }
        ll_go_shop.setOnClickListener {
            val bundle = Bundle()
            // Uses the branch id from the last response; before any response it is empty.
            bundle.putString("id", id)
            UIHelperUtils.jump(this, ShopDetailsAct::class.java, bundle)
        }
        tv_Goto_the_store.setOnClickListener {
            goMap()
        }
        tv_Contact_merchants.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + "${phoneNumber}")
            intent.data = data
            startActivity(intent)
        }
        package_commodity_pic.setOnClickListener {
            val intent = Intent(this,ViewPictureAct::class.java)
            // Passes every image gathered by setData for the current package.
            intent.putStringArrayListExtra("pic", pic_list);
            startActivity(intent)}
        //套餐立即购买
        tv_pay.setOnClickListener{
            if (ClickUtils.isFastClick()) {
                val bundle = Bundle()
                bundle.putString("package_id", package_id)
                LoginUtils.isLogin(
                    this,
                    PlaceOrderAct::class.java,
                    bundle)
            }
        }
    }

    //=====================地图跳转=======================
    private fun goMap() {
        // The listener is set again each time the dialog opens; each choice closes the dialog
        // afterwards.
        mapDialog.show()
        mapDialog.setOnSelClickListener(object : JumpMapDialog.OnSelClickListener {
            override fun onGaodeMap() {
                // When the map app is missing, the user gets a toast and the dialog closes without
                // starting anything.
                if (!SystemCallUtils.isInstalled(context, "com.autonavi.minimap")) {
                    ToastUtils.showShort("请先安装高德地图客户端")
                    mapDialog.dismiss()
                    return
                }
                // Route planning to the package's latitude and longitude.
                startActivity(Intent().apply {
                    action = Intent.ACTION_VIEW
                    data =
                        Uri.parse("amapuri://route/plan/?dlat=$latitude&dlon=$longitude&dev=0&t=0")
                })
                mapDialog.dismiss()
            }

            override fun onBaiduMap() {
                if (!SystemCallUtils.isInstalled(context, "com.baidu.BaiduMap")) {
                    ToastUtils.showShort("请先安装百度地图客户端")
                    mapDialog.dismiss()
                    return
                }
                val intent = Intent()
                // Driving directions to the stored coordinates, labelled with the address shown on
                // screen, with this app's package name as the source.
                intent.data =
                    Uri.parse("baidumap://map/direction?" +
                            "destination=latlng:$latitude,$longitude|name:${tv_Numberof_comment.text}" +  // 终点
                            "&mode=driving" +  // 导航路线方式
                            "&src=$packageName"
                )
                startActivity(intent)
                mapDialog.dismiss()
            }
        })
    }

//    套餐收藏页面以及取消收藏
    private fun Collect() {
        // The same request is sent for favoriting and unfavoriting; the reply's message decides
        // which dialog the collectionData observer shows.
        val hashMap = hashMapOf<String, String>()
        hashMap["role"] = "user"
        hashMap["package_id"] = package_id
        mainViewModel.collect_orCancel(hashMap)
    }

    override fun onDestroy() {
        // The 800 ms dismiss outlives this screen; dismissed now, it finds nothing left to close.
        successDialog.dismiss()
        cancelDialog.dismiss()
        super.onDestroy()
    }
}
