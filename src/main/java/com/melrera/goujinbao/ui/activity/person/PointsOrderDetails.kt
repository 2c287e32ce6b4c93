/*
 * Shows an order's details and handles the results of two payment channels. payV2 runs the
 * blocking Alipay PayTask on a new thread and posts the result map to mHandler, which turns it
 * into a PayResult on the main thread. wxPay builds a PayReq from a WxPayEntity and sends it
 * through the IWXAPI that regToWx creates in initData. The WeChat result comes back as a MsgEvent
 * through EventBus. On either channel, success shows a toast, while failure shows a toast and
 * closes the screen. The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("NAME_SHADOWING")
class PointsOrderDetails : BaseActivity() {
    /**
     * Stays null until regToWx runs; wxPay uses !!, so initData must run before any WeChat
     * payment.
     */
    private var api :IWXAPI?= null
    lateinit var payDialog : PayDialog
    var number = 1
    var coupon_id :String = ""
    private var pay_type :String = ""
    private var pay_order_id = ""
    override fun getLayoutId() : Int {
        return R.layout.activity_pointorderdetails
    }
    lateinit var viewModel : OrderPackageViewModel
    private val SDK_PAY_FLAG = 1
    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * This lets handleMessage show toasts and call finish even though payV2 sends from a worker
     * thread.
     */
    private var mHandler : Handler? = object : Handler() {
        override fun handleMessage(msg : Message) {
            if (msg.what == SDK_PAY_FLAG) {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                val resultInfo : String = payResult.result
                // 同步返回需要验证的信息
                val resultStatus : String = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    ToastUtils.showShort("支付成功")
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    ToastUtils.showShort("支付失败")
                    finish()
                }
            }
        }
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        regToWx()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"
        payDialog = PayDialog(this)
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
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
    }
    private fun regToWx() {
        // The third argument turns on signature checking. registerApp must run before sendReq can
        // start a payment.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true) // 初始化微信api
        api?.apply {
            registerApp(ConstantsUrlUtils.wx_appid) // 注册appId
        }
    }

    /**
     * 支付宝支付业务
     * @param orderInfo
     */
    fun payV2(orderInfo : String) {
        // PayTask.payV2 blocks until the user leaves the Alipay flow, so it runs on its own
        // thread; passing true lets the SDK show its loading UI.
        val runnable = Runnable {
            val alipay = PayTask(this@PointsOrderDetails)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // After onDestroy sets mHandler to null, a result that arrives late is dropped here
            // and not delivered.
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * 微信支付
     */
    private fun wxPay(wx_data : WxPayEntity) {
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = wx_data.partnerid
        request.prepayId = wx_data.prepayid
        request.nonceStr = wx_data.noncestr
        // PayReq takes the timestamp as a string, so the numeric value from the entity is
        // converted.
        request.timeStamp = wx_data.timestamp.toString()
        request.packageValue = wx_data.`package`
        request.sign = wx_data.sign
        request.extData = "app data" // optional
        api!!.sendReq(request)

    }

    /**
     * 订阅 微信Api调起支付，根据EventBus 接收处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event : MsgEvent?) {
        if (event != null) {
            val msg : String = event.msg
            // Only the two exact strings below are handled; any other message is ignored, and a
            // null event is skipped above.
            when (msg) {
                "EVENT_WECHAT_PAY_SUCCESS" -> {
                    LogUtils.e("----->EventBus 微信支付成功")
                    ToastUtils.showShort("微信支付成功")
                }
                "EVENT_WECHAT_PAY_FAIL" -> {
                    LogUtils.e("----->EventBus 微信支付不成功")
                    ToastUtils.showShort("微信支付失败")
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering first stops further WeChat events. Nulling mHandler afterward makes any
        // pending Alipay result go nowhere.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) {
            mHandler = null
        }
    }
}
