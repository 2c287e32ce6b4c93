/*
 * Runs a coupon purchase screen. Entering the screen adds one coupon on the server, and every
 * later quantity change refetches the total price and the coupon detail that fill the views.
 * Submitting creates an order and stores its id in order_id. A pay dialog then sets pay_type and
 * requests payment parameters, which the couponPay observer routes by pay_type. WeChat results
 * come back through EventBus and Alipay results through mHandler; success opens the order details
 * and failure finishes the screen.
 */
package com.melrera.goujinbao.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponsListEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.CouponOrderDetailsAct
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlaceCouponAct : BaseActivity() {

    lateinit var viewModel: OrderPackageViewModel
    lateinit var payDialog: PayDialog
    /**
     * Mirrors the quantity from the latest detail response, so the reduce button's check sees the
     * server's value rather than a local count.
     */
    var number = 1
    /**
     * Read from the intent extras in initData and sent as the id in the add, subtract, detail and
     * delete requests.
     */
    var coupon_id = ""
    /**
     * Set by the dialog choice before CouponsPay runs, because the couponPay observer reads it to
     * decide how to interpret the response.
     */
    private var pay_type=""
    /**
     * Filled by the createCouponOrderData observer; used as the payment id and later handed to the
     * details screen.
     */
    private var order_id=""
    /**
     * Tags messages posted by payV2 so handleMessage ignores any others.
     */
    private val SDK_PAY_FLAG = 1
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be registered for onEventMainThread to receive WeChat results; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f).init()
    }
    override fun initData() {
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        viewModel.totalCouponPriceData?.observe(this, Observer {
            findViewById<TextView>(R.id.tv_money).text = "￥" + it.data
            LogUtils.d("------->优惠券总价",it.data)
        })
        // Only the first item of the list is shown; its arrival reveals the content and bottom bar
        // and hides the progress view.
        viewModel.coupondetailListData?.observe(this, Observer {
            val data = it.data
            setData(data[0])
            findViewById<View>(R.id.item_place_coupon).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id._progress).visibility = View.GONE
        })
        // Add and subtract both refresh price and detail, so the shown quantity always comes from
        // the server response.
        viewModel.couponAddData?.observe(this, Observer {
            LogUtils.d("优惠券库存", it.toString())
            getCouponData()
            getCouponList()
        })
        viewModel.couponSubData?.observe(this, Observer {
            getCouponData()
            getCouponList()
        })
        // The delete result is only logged, because the screen has already finished by the time it
        // can arrive.
        viewModel.delcouponData?.observe(this, Observer {
            LogUtils.d("清空优惠券信息成功--------->")
        })
        viewModel.createCouponOrderData?.observe(this, Observer {
            // The order id arrives as a number whose text has a fraction, e.g. "123.0" becomes
            // "123", and "1.0E7" becomes "10000000".
            order_id= it.data.toString().toDouble().toLong().toString()
            LogUtils.d("创建优惠券订单成功---------->",order_id)
            // The listener is set again on each created order; either choice dismisses the dialog
            // before requesting payment.
            payDialog.show()
            payDialog.setOnSelClickListener(object :PayDialog.OnSelClickListener{
                override fun onWxpay() {
                    pay_type="wx"
                    payDialog.dismiss()
                    CouponsPay("wechat_app")
                }
                override fun onAlipay() {
                    pay_type="ali"
                    payDialog.dismiss()
                    CouponsPay("alipay_app")
                }
            })
        })
        viewModel.couponPay?.observe(this, Observer {
            LogUtils.d("调起支付成功------->")
            var data = it.data
            if (pay_type=="wx"){
                // The response data is a generic parsed object, so it is serialized back to JSON
                // and parsed again into WxPayEntity.
                var json=Gson().toJson(data)
                val wxpay =
                    Gson().fromJson<WxPayEntity>(json, object : TypeToken<WxPayEntity>() {}.type)
                wxPay(wxpay)
                LogUtils.d("微信------>",json)
            }else{
                // For Alipay the data is read as a list, and the text of its first element is used
                // as the order string.
                var orderInfo=(data as java.util.ArrayList<*>)[0].toString()
                payV2(orderInfo)
                LogUtils.d("支付宝----->",orderInfo)
            }
        })
        val bundle = intent.extras
        // If the extra is absent, calling toString on the null result gives the text "null".
        coupon_id = bundle?.getString("coupon_id").toString()
        // The initial add means opening the screen starts with one coupon, and its observer then
        // loads the price and detail.
        add_SubCoupon(1)
        regToWx()
    }
    private fun regToWx() {
        // Must run before wxPay, which dereferences api with !!.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }
    private fun setData(data: CouponsListEntity.CouponsListEntityItem) {
        number = data.quantity
        findViewById<TextView>(R.id.tv_coupon_Rush_to_buys).text = number.toString()
        findViewById<TextView>(R.id.tv_coupon_num).text = "共${number}件,"
        findViewById<TextView>(R.id.tv_couponname).text = "￥" + data.basic.merchant_ratio
        findViewById<TextView>(R.id.couponname).text = data.basic.name
        findViewById<TextView>(R.id.tv_coupon_money).text = "￥" + data.price
    }
    private fun payComplete() {
        val bundle = Bundle()
        // The details screen receives the order id under the key "coupon_id".
        bundle.putString("coupon_id", order_id)
        UIHelperUtils.jump(context, CouponOrderDetailsAct::class.java, bundle)
        finish()
    }
    /**
     * type is "wechat_app" or "alipay_app", matching the dialog choice.
     */
    fun CouponsPay(type: String){
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["id"] = order_id
        hashMap["method"] = type
        viewModel.couponPay(hashMap)
    }
    fun payV2(orderInfo: String) {
        // PayTask.payV2 blocks until the payment ends, so it runs on a new thread and hands the
        // result map to the main thread through mHandler.
        object : Thread() {
            override fun run() {
                val alipay = PayTask(this@PlaceCouponAct)
                val result = alipay.payV2(orderInfo, true)
                Log.i("msp", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler?.sendMessage(msg)
            }
        }.start()
    }
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // The status is compared as text; only "9000" leads to payComplete, and any other
                // status finishes the screen without opening details.
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultStatus = payResult.getResultStatus()
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showShort("支付成功")
                    payComplete()
                } else {
                    ToastUtils.showShort("支付失败")
                    finish()
                }
            }
        }
    }

    private fun wxPay(wxpay: WxPayEntity) {
        val req = PayReq()
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = wxpay.partnerid //商户号
        req.prepayId = wxpay.prepayid //预支付交易会话ID
        req.nonceStr = wxpay.noncestr //随机字符串
        req.timeStamp = wxpay.timestamp.toString() //时间戳
        req.packageValue = wxpay.`package` //扩展字段
        req.sign = wxpay.sign //签名
        req.extData = "app data"
        // api is assigned in regToWx during initData, before any order can be paid.
        api!!.sendReq(req)
    }
    private fun getCouponData() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        viewModel.totalCouponPrice(hashMap)
    }
    private fun getCouponList() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["id"] = coupon_id
        viewModel.couponDetailsList(hashMap)
    }
    /**
     * An index of 0 decrements; any other value increments.
     */
    private fun add_SubCoupon(index: Int) {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["id"] = coupon_id
        if (index == 0) {
            viewModel.couponSub(hashMap)
        } else {
            viewModel.couponAdd(hashMap)
        }
    }
    private fun delCouponData() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["id"] = coupon_id
        viewModel.delCoupon(hashMap)
    }
    /**
     * The request carries only role and, when the trimmed text is non-empty, the user's note.
     */
    private fun createCoupon() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        if (findViewById<EditText>(R.id.edit_coupon_content).text.trim().toString().isNotEmpty()) {
            hashMap["user_note"] = findViewById<EditText>(R.id.edit_coupon_content).text.trim().toString()
        }
        viewModel.createCouponOrder(hashMap)
    }
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "提交订单"
        payDialog= PayDialog(this)
    }
    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            // Clears the pending coupon before leaving, in the same way as the hardware back key.
            delCouponData()
            finish()
        }
        //提交订单
        findViewById<TextView>(R.id.tv_coupon_pay).setOnClickListener {
            //添加点击限定，防止短时间内频繁点击
            if (ClickUtils.isFastClick()) {
                createCoupon()
            }
        }
        findViewById<ImageView>(R.id.coupon_image_reduce).setOnClickListener {
            // Keeps the quantity from going below one, since number reflects the server's latest
            // count.
            if (number != 1) {
                add_SubCoupon(0)
            }
        }
        findViewById<ImageView>(R.id.coupon_image_plus).setOnClickListener {
            add_SubCoupon(1)
        }
    }

    /**
     * Delivered on the main thread, so the handler can show toasts and finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            // Only these two message texts are acted on; any other event is ignored.
            if (event.getMsg() == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            } else if (event.getMsg() == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clears the pending coupon on the back key before the screen closes.
            delCouponData()
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Once it is null, a payV2 thread that is still running skips sendMessage because of its
        // safe call.
        if (mHandler != null) {
            mHandler = null
        }
    }

    override fun getLayoutId() = R.layout.activity_place_coupon_order
}
