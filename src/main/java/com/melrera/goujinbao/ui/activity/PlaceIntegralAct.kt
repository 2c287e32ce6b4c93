/*
 * Shows the order-submission page for a points exchange and finishes the page once an Alipay or
 * WeChat payment succeeds or fails. On startup it gets the view model, shows the page sections
 * after a short delay, and registers the WeChat API. Alipay runs on a worker thread and sends its
 * result back through mHandler. WeChat results arrive as EventBus messages in onEventMainThread.
 * The EventBus registration made in onCreate is undone in onDestroy, and mHandler is cleared there
 * too.
 */
package com.melrera.goujinbao.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.MyAddressAct
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/// 积分兑换 订单提交页面
class PlaceIntegralAct : BaseActivity() {

    /**
     * Built in initView, so it must not be read before initView runs.
     */
    lateinit var payDialog: PayDialog

    lateinit var viewModel: OrderPackageViewModel
    var number: Int = 1
    var coupon_id: String = ""
    private var pay_type: String = ""
    /**
     * The value payComplete puts into its bundle under the key "coupon_id".
     */
    private var order_id: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_place_integral_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this registration, onEventMainThread never receives the WeChat pay results, so a
        // WeChat payment would leave the page open.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // Must be set before setData, because setData launches its coroutine in this view model's
        // scope.
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        setData()
        // This has to run before wxPay, which dereferences api with !! and would throw while api
        // is still null.
        regToWx()
    }

    private fun setData() {
        viewModel.viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the view changes after this
            // one-second wait are made on the UI thread. The coroutine is cancelled if the view
            // model is cleared first.
            delay(1000)
            findViewById<View>(R.id._progress).visibility = View.GONE
            // 地址
            findViewById<TextView>(R.id.tv_add_address).visibility = View.VISIBLE
            // 商品列表
            findViewById<View>(R.id.commodity).visibility = View.VISIBLE
            // 积分明细
            findViewById<LinearLayout>(R.id.ll_points).visibility = View.VISIBLE
            // 支付按钮
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "提交订单"
        payDialog = PayDialog(this)
    }

    override fun initListener() {
        // 地址
        findViewById<TextView>(R.id.tv_add_address).setOnClickListener {
           UIHelperUtils.jump(this, MyAddressAct::class.java)
        }
        // 返回
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // 提交订单
        findViewById<TextView>(R.id.tv_commodity_pay).setOnClickListener {
            ClickUtils.isFastClick()
        }
    }


    // 微信支付
    private var api: IWXAPI? = null
    private fun regToWx() {
        // The third argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true);
        //将该app注册到微信
        api?.registerApp(ConstantsUrlUtils.wx_appid);
    }

    // 支付完成
    private fun payComplete() {
        val bundle = Bundle()
        bundle.putString("coupon_id", order_id)
        finish()
    }

    // 支付宝支付
    private val SDK_PAY_FLAG = 1
    /**
     * PayTask.payV2 blocks until the user finishes in Alipay, so it runs on its own thread. Its
     * result map is wrapped in a Message tagged SDK_PAY_FLAG and handed to mHandler for the main
     * thread.
     */
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // Once onDestroy has cleared mHandler, this safe call drops the result silently
            // instead of touching a finished activity.
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private var mHandler: Handler? = @SuppressLint("HandlerLeak")
    /**
     * A Handler built without an explicit Looper binds to the constructing thread's looper, which
     * is the main thread while the activity is being created.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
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
    }

    // 微信支付
    private fun wxPay(wx_data: WxPayEntity) {
        // Every field except appId comes from the server-supplied WxPayEntity. The numeric
        // timestamp is turned into the string form PayReq expects.
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = wx_data.partnerid
        request.prepayId = wx_data.prepayid
        request.nonceStr = wx_data.noncestr
        request.timeStamp = wx_data.timestamp.toString()
        request.packageValue = wx_data.`package`
        request.sign = wx_data.sign
        request.extData = "app data"
        api!!.sendReq(request)
    }

    /**
     * Delivered on the main thread, so the toasts and finish can run directly. A null event, or
     * any message other than the two WeChat strings, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            val msg = event.msg
            if (msg == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            } else if (msg == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here stops EventBus from keeping a reference to the destroyed activity and
        // from delivering events to it.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) {
            mHandler = null
        }
    }


}
