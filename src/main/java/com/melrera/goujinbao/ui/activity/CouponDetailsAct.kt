/*
 * Shows one coupon's details and its first branch store, and offers buying it, calling the store
 * and routing there in a map app. initData reads id, address and type from the extras, observes
 * OrderPackageViewModel.coupondetail and requests the details with role and id. Each result goes
 * to setData, which fills the views and keeps the branch's phone number and coordinates in fields.
 * The click handlers in initListener and goMap read those fields later, so until the first result
 * arrives they still hold empty strings. A type of "3" shows the refund notice and sends the
 * purchase to PlaceBalanceCouponAct instead of PlaceCouponAct.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponDetailsEntity
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.adapter.CustomXuZhiAdapter
import com.melrera.goujinbao.ui.dialog.JumpMapDialog
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.gyf.immersionbar.ImmersionBar

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

class CouponDetailsAct : BaseActivity() {
    var id = ""
    var type = ""
    var address = ""
    var shop_id = ""
    /**
     * Set only for type "3", from the "data" extra, and forwarded unchanged to
     * PlaceBalanceCouponAct.
     */
    var data: ShopDetailEntity.Coupon? = null
    lateinit var viewModel: OrderPackageViewModel
    lateinit var customXuZhiAdapter: CustomXuZhiAdapter
    /**
     * Filled from the first branch in setData; read by the dial button and the map intents.
     */
    var phoneNumber = ""
    var latitude = ""
    var longitude = ""
    lateinit var mapDialog:JumpMapDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupondetails
    }

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Concatenating with "" turns a missing extra into the text "null" rather than a null
            // value.
            id = "" + bundle.getString("id")
            address = "" + bundle.getString("address")
            type = "" + bundle.getString("type")
            if (type == "3") {
                // For type "3" the "data" extra must hold a ShopDetailEntity.Coupon; if it is
                // missing, this non-null cast throws.
                data = bundle.getSerializable("data") as ShopDetailEntity.Coupon
            }
            // The "address" extra is shown as a distance, placed between the prefix text and "km".
            findViewById<TextView>(R.id.tv_Goto_the_store).setText("去门店" + address + "km")
        }
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        viewModel.coupondetail?.observe(this
        ) { entity: BaseEntity<CouponDetailsEntity> ->
            setData(entity.data!!)
            findViewById<View>(R.id._progress).visibility = View.GONE
        }
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["id"] = id
        viewModel.couponDetails(map)
    }

    /**
     * Expects at least one entry in branchs; only the first one supplies shop id, phone,
     * coordinates, picture, name and address.
     */
    private fun setData(data: CouponDetailsEntity) {
        if (type == "3") {
            findViewById<LinearLayout>(R.id.ll_refund_illustrate).visibility = View.VISIBLE
        }
        shop_id = data.branchs.get(0).id
        phoneNumber = data.branchs.get(0).mobile
        latitude = data.branchs.get(0).lat
        longitude = data.branchs.get(0).lng
        findViewById<TextView>(R.id.tv_couponname).setText(data.name)
        val ten = BigDecimal(10)
        val reduction = BigDecimal(data.reduction)
        // Discount in tenths: purchase_price divided by reduction, rounded to two places, times
        // ten, then rounded to one place. For purchase_price 80 and reduction 100: 0.80 × 10 =
        // 8.00, shown as "8.0折". A reduction of zero makes divide throw ArithmeticException.
        val discount = BigDecimal(data.purchase_price).divide(reduction, 2, RoundingMode.HALF_UP).multiply(ten)
            .setScale(1, RoundingMode.HALF_UP).toDouble()
        findViewById<TextView>(R.id.tv_Discount).setText(discount.toString() + "折")
        findViewById<TextView>(R.id.tv_money).setText("￥" + data.purchase_price)
        GlideUtils.displayImageNet(
            findViewById<ImageView>(R.id.Shop_icon),
            data.branchs.get(0).pic
        )
        findViewById<TextView>(R.id.tv_Shopname).setText(data.branchs.get(0).name)
        findViewById<TextView>(R.id.tv_Numberof_comment).setText(data.branchs.get(0).address)
        val distance = BigDecimal(data.branchs.get(0).distance)
        val thousand = BigDecimal(1000)
        val distanceKm = distance.divide(thousand).setScale(2, RoundingMode.HALF_UP).toDouble().toString()
        customXuZhiAdapter.setList(data.custom)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("优惠券详情")
        customXuZhiAdapter = CustomXuZhiAdapter()
        // Created once and reused; goMap attaches a new listener each time it shows the dialog.
        mapDialog = JumpMapDialog(this)
        findViewById<RecyclerView>(R.id.custom_xuzhi_recyclerview).layoutManager = WrapContentLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.custom_xuzhi_recyclerview).adapter = customXuZhiAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_go_refund_illustrate).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title",  "余额储值券退款协议")
            bundle.putString("url", ConstantsUrlUtils.balanceRefundAgreementUrl)
            UIHelperUtils.jump(this, WebAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // Balance coupons pass the whole coupon object from the extras; other types pass only
            // the coupon id, and LoginUtils.isLogin is given the target activity and bundle.
            if (type == "3") {
                val bundle = Bundle()
                bundle.putSerializable("data", data as Serializable)
                LoginUtils.isLogin(this, PlaceBalanceCouponAct::class.java, bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("coupon_id", id)
                LoginUtils.isLogin(this, PlaceCouponAct::class.java, bundle)
            }
        }

        findViewById<TextView>(R.id.tv_Goto_the_store).setOnClickListener{
            goMap()
        }


        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        // 点击事件
        findViewById<TextView>(R.id.tv_Contact_merchants)
            .setOnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; phoneNumber is empty until the details have loaded.
                val intent = Intent(Intent.ACTION_DIAL)
                val uri = Uri.parse("tel:$phoneNumber")
                intent.data = uri
                startActivity(intent)
            }


    }
    /**
     * Each option first checks that the matching map app package is installed; if it is not, a
     * toast is shown and the dialog closed, otherwise the app is started with a route to the
     * stored latitude and longitude.
     */
    private fun goMap() {
        mapDialog.show()
        mapDialog.setOnSelClickListener(object : JumpMapDialog.OnSelClickListener {
            override fun onGaodeMap() {
                if (!SystemCallUtils.isInstalled(context, "com.autonavi.minimap")) {
                    ToastUtils.showShort("请先安装高德地图客户端")
                    mapDialog.dismiss()
                    return
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    // Amap route-planning URI with the store's coordinates as the destination; the
                    // other query values are passed as they stand.
                    intent.data =
                        Uri.parse("amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude + "&dev=0&t=0")
                    startActivity(intent)
                }
                mapDialog.dismiss()
            }

            override fun onBaiduMap() {
                if (!SystemCallUtils.isInstalled(context, "com.baidu.BaiduMap")) {
                    ToastUtils.showShort("请先安装百度地图客户端")
                    mapDialog.dismiss()
                    return
                } else {
                    val intent = Intent()
                    // Baidu Maps direction URI: destination coordinates, with the store address
                    // shown on screen as its label, driving mode, and this app's package name as
                    // src.
                    intent.data =
                        Uri.parse("baidumap://map/direction?" + "destination=latlng:" + latitude + "," + longitude + "|name:" + findViewById<TextView>(R.id.tv_Numberof_comment).getText() + "&mode=driving&" + "src=" + packageName)
                    startActivity(intent)
                    mapDialog.dismiss()
                }
            }
        })

    }
}
