/*
 * Runs the order screen for one package, from loading its details through order creation and
 * payment by WeChat or Alipay. initData attaches observers to the view model's LiveData and then
 * asks for the package details. Tapping pay creates an order, and that observer stores order_id
 * and opens PayDialog. Choosing a method sets pay_type and requests payment data, which the
 * orderPay observer sends to wxPay or payV2 according to pay_type. Alipay results return through
 * mHandler, and WeChat results arrive as EventBus events; every outcome of either path ends in
 * payComplete, which opens the order details and closes this screen.
 */
package com.melrera.goujinbao.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.PackageTransferValueEntity
import com.melrera.goujinbao.entity.PlaceOrderEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.OrderDetailsAct
import com.melrera.goujinbao.ui.adapter.PlaceOrderAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_placeorder.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//商品下单界面
class PlaceOrderAct : BaseActivity() {


    lateinit var viewModel: OrderPackageViewModel
    lateinit var placeOrderAdapter: PlaceOrderAdapter
    /**
     * Set by the orderDetails observer; the quantity handlers read it with !!, so they depend on
     * the details having arrived.
     */
    var data: PlaceOrderEntity? = null
    var placeorder_list: MutableList<PlaceOrderEntity> = mutableListOf()
    var package_id = ""
    /**
     * Quantity sent as num; the minus handler stops at 1, and the plus handler has no upper limit.
     */
    var number = 1
    /**
     * Either "wx" or "ali", set before OrderPay so the orderPay observer knows which response
     * shape to parse.
     */
    var pay_type = ""
    lateinit var payDialog: PayDialog
    /**
     * Created in regToWx during initData; wxPay dereferences it with !!.
     */
    private var api: IWXAPI? = null

    /**
     * Relies on order_id having been set by the createOrder observer. It passes the current
     * coordinates with the order id to the details screen.
     */
    private fun  payComplete(){
        val packageTransferValueEntity = PackageTransferValueEntity(
            MainActivity.longitude.toString(),
            MainActivity.latitude.toString(),order_id.toString()
        )
        val bundle = Bundle()
        bundle.putSerializable("packageData", packageTransferValueEntity)
        UIHelperUtils.jump(context, OrderDetailsAct::class.java, bundle)
        // Finishing removes this screen, so leaving the details screen does not return to a paid
        // order form.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .fitsSystemWindows(true) .statusBarDarkFont(true, 0.2f).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_placeorder
    }

    override fun initData() {
        viewModel = ViewModelProvider(this)[OrderPackageViewModel::class.java]
        // The item view and bottom bar become visible, and the progress view is hidden, only once
        // details arrive; the count text starts at one item to match number's initial value.
        viewModel.orderDetails?.observe(this, Observer {
            data = it.data
            tv_num.text = "共1件,"
            tv_money.text = "￥" + data!!.price
            GlideUtils.displayImageNet(store_package_pic, data!!.pic)
            tv_packagename.text = data!!.name
            tv_concessionalrate.text = data!!.price
            item_place_order.visibility = View.VISIBLE
            rl_bottom.visibility = View.VISIBLE
            _progress.visibility = View.GONE
        })
        viewModel.createOrder?.observe(this, Observer {
            // The first list element is the numeric order id, truncated to Int, so 125.0 becomes
            // 125.
            order_id = (it.data as ArrayList<Double>?)!![0].toInt()
            LogUtils.d("是什么2-------->", order_id)
            payDialog.show()
            // The listener is replaced on each created order, so payment always uses the latest
            // order_id.
            payDialog.setOnSelClickListener(object : PayDialog.OnSelClickListener {
                override fun onWxpay() {
                    pay_type = "wx"
                    payDialog.dismiss()
                    OrderPay("wechat_app")
                }

                override fun onAlipay() {
                    pay_type = "ali"
                    payDialog.dismiss()
                    OrderPay("alipay_app")
                }
            })
            LogUtils.d("----->", it.data)
        })
        viewModel.orderPay?.observe(this, Observer {
            LogUtils.d("支付成功------->")
            val data = it.data
            // The untyped WeChat data is turned back into JSON and parsed into WxPayEntity to get
            // typed fields; the Alipay branch instead takes the first list element as the order
            // string.
            if (pay_type=="wx"){
                val toJson = Gson().toJson(data)
                val wxPayEntity: WxPayEntity =
                    Gson().fromJson(toJson, object : TypeToken<WxPayEntity?>() {}.type)
                wxPay(wxPayEntity)
                LogUtils.d("微信------>", toJson)
            }else{
                val orderInfo = (data as ArrayList<*>)[0].toString()
                payV2(orderInfo)
                LogUtils.d("支付宝----->", orderInfo)
            }
        })
        val bundle = intent.extras
        package_id = bundle?.getString("package_id").toString()

        val map = HashMap<String, String>()
        map["role"] = "user"
        map["package_id"] = package_id
        // Sent only after all three observers are attached, so no response is emitted before its
        // observer exists.
        viewModel.orderDetails(map)
        regToWx()
    }
    private val SDK_PAY_FLAG = 1
    private var order_id: Int=0

    //支付宝支付
    fun payV2(orderInfo: String) {
        // PayTask.payV2 waits for the Alipay flow to finish, so it runs on a new thread; its
        // result map is posted to the main thread with SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay = PayTask(this@PlaceOrderAct)
            //调用获取支付结果信息方法，将orderInfo传入方法
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            //向主线程发消息
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
    /**
     * Created while the activity is being constructed, so it uses the main thread's Looper, and
     * handleMessage runs on the UI thread.
     */
    private var mHandler: Handler? = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @SuppressWarnings("unchecked") val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo: String = payResult.result
                    //获取结果码
                    val resultStatus = payResult.resultStatus

                    //9000代表支付成功，其他都为失败
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功")
                    } else {
                        ToastUtils.showShort("支付失败")
                    }
                    // Runs on both success and failure, so the user always lands on the order
                    // details.
                    payComplete()
                }
                else -> {}
            }
        }
    }
    /**
     * 拉起微信支付
     */
    private fun wxPay(wxPayEntity: WxPayEntity) {
        val req = PayReq()
        // The app id comes from constants; every other field comes from the server's prepay
        // response, and the numeric timestamp is sent as a string.
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = wxPayEntity.partnerid
        req.prepayId = wxPayEntity.prepayid
        req.nonceStr = wxPayEntity.noncestr
        req.timeStamp = wxPayEntity.timestamp.toString()
        req.packageValue = wxPayEntity.`package`
        req.sign = wxPayEntity.sign
        req.extData = "app data"
        // The payment outcome does not return here directly; it arrives as a MsgEvent handled by
        // onEventMainThread.
        api!!.sendReq(req)
    }
    //发起订单支付
    fun OrderPay(type: String) {
        val map = HashMap<String, String>()
        map["role"] = "user"
        // Uses the id stored by the latest createOrder response.
        map["id"] = order_id.toString()
        map["method"] = type
        viewModel.orderPay(map)
    }

    private fun regToWx() {
        // Registration must happen before wxPay calls sendReq; initData does it once per screen.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    override fun initView() {
        tv_title.text = "填写订单"
        // Created here because the createOrder observer shows this dialog and sets its listener.
        payDialog = PayDialog(this)
    }

    private fun createOrder() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["package_id"] = package_id
        map["num"] = number.toString()
        // A note is sent only when it is non-blank after trimming, and then in trimmed form.
        if (edit_content.text.trim().toString().isNotEmpty()) {
            map["user_note"] = edit_content.text.trim().toString()
        }
        viewModel.createOrder(map)
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        tv_package_pay.setOnClickListener {
            if (ClickUtils.isFastClicks()) {
                createOrder()

            }
        }
        package_image_reduce.setOnClickListener {
            // The total is recomputed as price times quantity with BigDecimal to avoid
            // floating-point rounding; price "9.90" and number 3 give ￥29.70.
            if (number != 1) {
                number--
                tv_Rush_to_buy.text = "$number"
                tv_num.text = "共$number" + "件,"
                val price = BigDecimal(data!!.price)
                val multiply = price.multiply(BigDecimal(number))
                tv_money.text = "￥" + multiply.toString()
            }
        }
        package_image_plus.setOnClickListener {
            // Same recalculation as the minus button, with no cap on the quantity.
            number++
            tv_Rush_to_buy.text = "$number"
            tv_num.text = "共$number" + "件,"
            val price = BigDecimal(data!!.price)
            val multiply = price.multiply(BigDecimal(number))
            tv_money.text = "￥" + multiply.toString()
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgEvent: MsgEvent?) {
        if(msgEvent!=null) {
            val msg = msgEvent.msg
            // Only these two messages are acted on; any other message is ignored, and both cases
            // end in payComplete.
            if (msg == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            } else if (msg == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                payComplete()
            }

        }
    }

    override fun onDestroy() {
        //微信回调使用
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        //取消 Handler回调消息
        mHandler?.run {
            // Clearing queued messages and nulling the handler makes a late Alipay result drop at
            // mHandler?.sendMessage instead of calling payComplete after destruction.
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
        }
    }
}
