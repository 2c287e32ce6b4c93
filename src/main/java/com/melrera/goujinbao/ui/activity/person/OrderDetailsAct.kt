/*
 * Shows one package order: it loads the order's details from the server, renders them by order
 * state, and offers the action that fits that state (pay again, cancel, refund, comment or show
 * the redemption code). Details are requested with the intent's PackageTransferValueEntity on
 * every resume, and after cancelling, paying, or the unpaid countdown running out; each response
 * reaches setData through the PersonViewModel observer and is kept in packageData. Payment goes
 * through OrderPackageViewModel, and then to either the WeChat SDK or an Alipay PayTask, chosen by
 * pay_type. Alipay results come back through mHandler and WeChat results through EventBus
 * MsgEvents. While an order waits for redemption, a WsManager socket listens for the redemption
 * result and opens a success or failure screen; onPause stops both this socket and the countdown
 * timer.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.PackageTransferValueEntity
import com.melrera.goujinbao.entity.SkReceiveMessageEntity
import com.melrera.goujinbao.entity.SkSendMessageEntity
import com.melrera.goujinbao.entity.UserPackageDetailsEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.network.RetrofitClient

import com.melrera.goujinbao.socket.SocketMessageService
import com.melrera.goujinbao.socket.WsManager
import com.melrera.goujinbao.socket.WsStatusListener
import com.melrera.goujinbao.ui.activity.CommentPageAct
import com.melrera.goujinbao.ui.activity.OrderVerificationFailAct
import com.melrera.goujinbao.ui.activity.OrderVerificationSuccessAct
import com.melrera.goujinbao.ui.activity.ShopDetailsAct
import com.melrera.goujinbao.ui.adapter.PackageDetailsAdapter
import com.melrera.goujinbao.ui.adapter.RefundProgressAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.MyGsonUtils
import com.melrera.goujinbao.utils.NumberUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_orderdetails.*

import okhttp3.OkHttpClient
import okhttp3.Response

import okio.ByteString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailsAct : BaseActivity() {
    var padding = 0
    lateinit var payDialog: PayDialog
    lateinit var orderviewModel: OrderPackageViewModel
    lateinit var mainViewModel: PersonViewModel
    private var api: IWXAPI? = null
    /**
     * Built only by bindOrderSocket while the order is in state "1"; setData for any other state,
     * onPause and onDestroy stop it and set it back to null.
     */
    internal var wsBaseManager: WsManager? = null
    lateinit var refundProgressAdapter: RefundProgressAdapter
    lateinit var refundPackageAdapter: PackageDetailsAdapter
    /**
     * Copied from data.package_id in initData. It is sent as "id" to pay, as "package_order_id" to
     * cancel, and as "order_id" to the refund and comment screens.
     */
    var package_order_id = ""
    /**
     * Latest details returned by the server; null until the first response. The merchant-name
     * click and the socket success path dereference it with !!.
     */
    var packageData: UserPackageDetailsEntity? = null
    /**
     * Order passed in the intent extra "packageData"; every refresh of the details uses its
     * package_id.
     */
    var data: PackageTransferValueEntity? = null
    /**
     * Seconds left before an unpaid order closes; set in setData and decreased by one on every
     * timer tick.
     */
    private var orderCountdown: Long = 0
    private var orderTimer: CountDownTimer? = null //倒计时器
    private var connection: ServiceConnection? = null
    private var mSocketBinder: SocketMessageService.SocketBinder? = null
    /**
     * Set by the pay dialog before OrderPay is called, because the orderPay observer reads it to
     * decide how to parse the response; any value other than "wx" takes the Alipay path.
     */
    internal var pay_type = ""  //ali wx
    var scale = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed for onEventMainThread to receive WeChat payment results;
        // onDestroy unregisters.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_orderdetails
    }

    override fun initData() {
        scale = resources.displayMetrics.density
        // Converts 10 dp to pixels with rounding, e.g. density 3.0 gives 10 * 3.0 + 0.5 = 30.5,
        // which truncates to 30.
        padding = (10 * scale + 0.5f).toInt()
        val bundle = intent.extras
        // Throws if the intent has no extras or the extra is not a PackageTransferValueEntity.
        data = bundle!!.getSerializable("packageData") as PackageTransferValueEntity
        mainViewModel = ViewModelProvider(this)[PersonViewModel::class.java]
        orderviewModel = ViewModelProvider(this)[OrderPackageViewModel::class.java]
        // The safe call means no observer is attached if the LiveData is null.
        orderviewModel.orderPay?.observe(this) { t ->
            LogUtils.d("调起支付接口成功------->")
            val data = t.data
            if (pay_type == "wx") {
                //微信
                val jsonStr = Gson().toJson(data)
                val weChat: WxPayEntity = Gson().fromJson(
                    jsonStr,
                    object : TypeToken<WxPayEntity?>() {}.type
                )
                wxPay(weChat)
                LogUtils.d("微信------>", jsonStr)
            } else {
                //支付宝
                val orderInfo = (data as java.util.ArrayList<*>?)!![0].toString()
                payV2(orderInfo)
                LogUtils.d("支付宝----->", orderInfo)
            }
        }
        mainViewModel.userPackageDetailsData?.observe(this) { t ->
            val packageEntity = t.data as UserPackageDetailsEntity
            packageData = packageEntity
            setData(packageEntity)

        }
        // The cancel response body is ignored; the details are fetched again so the screen shows
        // the order's new state.
        mainViewModel.cancelPackageData?.observe(this) {
            getPackageDetails(data!!)
        }
        package_order_id = data!!.package_id

        //注册到微信
        regToWx()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up changes made on the refund, comment or payment
        // screens; setData then restarts the timer or socket that onPause stopped.
        getPackageDetails(data!!)
    }

    /*取消订单确认**/
    private fun showClearDialog() {
        // The positive button sends the cancel request. The negative button has no listener, so it
        // only closes the dialog.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "确定"
        ) { dialog, which -> cancelPackage() }
        builder.setNegativeButton(
            "取消", null
        )
        builder.show()
    }

    /**
     * A Handler created here is bound to the main looper, so Alipay results posted from the
     * payment thread are handled on the UI thread. onDestroy sets it to null, and payV2's safe
     * call then drops late results.
     */
    private val SDK_PAY_FLAG = 1
    private var mHandler: Handler? = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // obj is the result map that payV2 posted with this what value.
                    @Suppress("UNCHECKED_CAST") val payResult = PayResult(msg.obj as Map<String, String>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功")
                        // Reloading after success lets setData move the screen out of the unpaid
                        // state.
                        getPackageDetails(data!!)
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showShort("支付失败")
                    }
                }
            }
        }
    }

    /**
     * PayTask.payV2 blocks until the payment finishes, so it runs on a new thread, and the result
     * map is handed to mHandler under SDK_PAY_FLAG.
     */
    fun payV2(orderInfo: String?) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@OrderDetailsAct)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler?.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Fills a PayReq from the server's prepay fields and the configured app id. sendReq returns no
     * payment result; the outcome arrives later as a MsgEvent in onEventMainThread.
     */
    private fun wxPay(weChat: WxPayEntity) {
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = weChat.partnerid
        request.prepayId = weChat.prepayid
        request.nonceStr = weChat.noncestr
        request.timeStamp = weChat.timestamp.toString()
        request.packageValue = weChat.`package`
        request.sign = weChat.sign
        request.extData = "app data" // optional
        api!!.sendReq(request)
    }

    /**
     * type is the server's payment method string; pay_type must already be set, because the
     * orderPay observer reads it when the response arrives.
     */
    internal fun OrderPay(type: String) {
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        maps["id"] = package_order_id
        maps["method"] = type //wechat_app    alipay_app
        orderviewModel.orderPay(maps)
    }

    private fun regToWx() {
        // Creates and registers the WeChat API client with the configured app id; wxPay uses it.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * true gives white status texts on the theme backgrounds (used for unpaid, awaiting redemption
     * and partly used); false gives the common text colour on the grey backgrounds (used for
     * redeemed, refunding, refunded and cancelled).
     */
    private fun setVerificationStatus(isAvailable: Boolean) {
        if (!isAvailable) {
            tv_order_status.setTextColor(ContextCompat.getColor(this, R.color.public_common_text))
            tv_payment_status.setTextColor(ContextCompat.getColor(this, R.color.public_common_text))
            tv_payment_amount.setTextColor(ContextCompat.getColor(this, R.color.public_common_text))
            tv_order_status.setBackgroundResource(R.drawable.shape_d9_radius8)
            ll_oreder_verification_status.setBackgroundResource(R.drawable.shape_f1_radius8)
        } else {
            tv_order_status.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.public_text_white
                )
            )
            tv_payment_status.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.public_text_white
                )
            )
            tv_payment_amount.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.public_text_white
                )
            )
            tv_order_status.setBackgroundResource(R.drawable.shape_theme_light_tbradius8)
            ll_oreder_verification_status.setBackgroundResource(R.drawable.shape_theme_radius8)
        }
    }

    /**
     * Renders one details response. refundPackageAdapter must already exist from initView. Views
     * that a state branch does not touch keep whatever visibility an earlier call gave them.
     */
    private fun setData(data: UserPackageDetailsEntity) {
        refundPackageAdapter.setList(listOf(data))
        order_number.text = data.order_no
        tv_Merchant_name.text = data.merchant_branch_name
        GlideUtils.displayImageNet(shop_icon, data.merchant_branch_pic)
        tv_create_time.text = DateUtils.timestampToDateTime(data.create_at.toLong())
        // Example: remark_price 50 and purchase_num 2 give a total of 100; with pay_price 0 the
        // paid amount falls back to purchase_price 40 * 2 = 80, so the discount shown is 100 - 80
        // = 20.
        var actualAmount = data.remark_price.toDouble() * data.purchase_num.toInt()
        var actualPay = data.pay_price.toDouble()
        if (actualPay == 0.0) {
            actualPay = data.purchase_price.toDouble() * data.purchase_num.toInt()
        }

        tv_total_amount.text = "￥" + NumberUtils.amountConversion(actualAmount)
        tv_Paidin_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
        tv_payment_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
        tv_discount_amount.text = "￥" + NumberUtils.amountConversion((actualAmount - actualPay))

        // This method only makes the pay-type and pay-time rows visible; an empty pay_type leaves
        // them as they were.
        if (data.pay_type.isNotEmpty()) {
            ll_order_paytype.visibility = View.VISIBLE
            rl_order_pay_time.visibility = View.VISIBLE
            tv_pay_type.text = data.pay_type
            tv_pay_time.text = DateUtils.timestampToDateTime(data.pay_at.toLong())
        }
        val status: String
        // state_order selects the label, icon, buttons and code area; an unmatched value only
        // clears the status label.
        when (data.state_order) {
            "0" -> {
                status = "待支付"
                setVerificationStatus(true)
                iv_order_status.setImageResource(R.mipmap.order_status_wait_payment)
                ll_apply_button.visibility = View.VISIBLE
                tv_reapply.visibility = View.VISIBLE
                tv_cancel_apply.visibility = View.VISIBLE
                tv_payment_status.text = "等待支付"
                // Left empty because startCounting writes the remaining time into this view.
                tv_payment_amount.text = ""
            }
            "1" -> {
                status = "待核销"
                setVerificationStatus(true)
                iv_order_status.setImageResource(R.mipmap.order_status_wait_use)
                ll_apply_button.visibility = View.VISIBLE
                tv_apply_for_refund.visibility = View.VISIBLE
                tv_cancel_apply.visibility = View.GONE
                tv_reapply.visibility = View.GONE
                tv_refund_details.visibility = View.GONE
                tv_payment_status.text = "支付成功"
                tv_payment_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
                ll_Write_off_code.visibility = View.VISIBLE
                tv_coupon_code.text = data.order_no
                tv_package_Usable_num.text = "请把核销码交给商家核销"
                // The QR content is BASE_URL + "package?" followed by the AES256Util-encoded
                // "order_no=<order_no>", drawn as a 180x180 bitmap. The !! throws if the bitmap
                // cannot be created.
                GlideUtils.loadQrCode(
                    coupon_Write_off_code,
                    GlideUtils.createQRCodeBitmap(
                        RetrofitClient.BASE_URL + "package?" + AES256Util.encode("order_no=" + data.order_no),
                        180,
                        180,
                        "UTF-8",
                        "H",
                        "1",
                        Color.BLACK,
                        Color.WHITE
                    )!!
                )
            }
            "2" -> {
                status = "已核销"

                // The comment button shows only while is_comment is "0"; otherwise the whole
                // button row is hidden.
                if (data.is_comment == "0") {
                    ll_apply_button.visibility = View.VISIBLE
                    tv_go_comment.visibility = View.VISIBLE
                } else {
                    ll_apply_button.visibility = View.GONE
                    tv_go_comment.visibility = View.GONE
                }

                tv_apply_for_refund.visibility = View.GONE
                tv_cancel_apply.visibility = View.GONE
                tv_reapply.visibility = View.GONE
                tv_refund_details.visibility = View.GONE
                rl_order_Writeoff_quantity_time.visibility = View.VISIBLE
                tv_Written_off_quantity_time.text = DateUtils.timestampToDateTime(data.max_use_time.toLong())
                tv_package_Usable_num.text = "已使用"
                iv_order_status.setImageResource(R.mipmap.order_status_used)
                tv_coupon_code.text = data.order_no
                ll_Write_off_code.visibility = View.VISIBLE
                coupon_Write_off_code.setImageResource(R.mipmap.written_off)
                tv_payment_status.text = "支付成功"
                tv_payment_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
                setVerificationStatus(false)
            }
            "3" -> {
                tv_payment_status.text = "支付成功"
                tv_payment_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
                setVerificationStatus(true)
                ll_apply_button.visibility = View.VISIBLE
                tv_apply_for_refund.visibility = View.VISIBLE
                tv_cancel_apply.visibility = View.GONE
                tv_reapply.visibility = View.GONE
                tv_refund_details.visibility = View.GONE
                // A purchase_num of "0" hides the code and uses the used icon; otherwise the QR
                // code is shown with the redeemable and redeemed counts.
                if (data.purchase_num == "0") {
                    ll_Write_off_code.visibility = View.GONE
                    iv_order_status.setImageResource(R.mipmap.order_status_used)
                } else {
                    iv_order_status.setImageResource(R.mipmap.order_status_wait_use)
                    ll_Write_off_code.visibility = View.VISIBLE
                    LogUtils.d("二维码data--------->", data!!.order_no)
                    tv_coupon_code.text = data.order_no
                    tv_package_Usable_num.text = "本单可核销" + data.purchase_num + "次,已核销" + data.use_num + "次"
                    GlideUtils.loadQrCode(
                        coupon_Write_off_code,
                        GlideUtils.createQRCodeBitmap(
                            RetrofitClient.BASE_URL + "package?" + AES256Util.encode("order_no=" + data.order_no),
                            180,
                            180,
                            "UTF-8",
                            "H",
                            "1",
                            Color.BLACK,
                            Color.WHITE
                        )!!
                    )
                }
                // The label is assigned after the branch's view updates because both sub-cases
                // share it.
                status = "部分使用"
            }
            "4" -> {
                status = "退款中"
                iv_order_status.setImageResource(R.mipmap.order_status_refunded)
                tv_payment_status.text = "实付金额"
                tv_payment_amount.text = "￥" + NumberUtils.amountConversion(actualPay)
                setVerificationStatus(false)
                ll_apply_button.visibility = View.VISIBLE
                tv_refund_details.visibility = View.VISIBLE
                tv_go_comment.visibility = View.GONE
                tv_apply_for_refund.visibility = View.GONE
                tv_cancel_apply.visibility = View.GONE
                tv_reapply.visibility = View.GONE
                // The code image is replaced, but ll_Write_off_code visibility is not changed
                // here.
                coupon_Write_off_code.setImageResource(R.mipmap.qrcode_unavailable)
            }
            "-1" -> {
                setVerificationStatus(false)
                ll_Write_off_code.visibility = View.GONE
                // Only is_refund "2" counts as refunded; every other value is shown as cancelled
                // for not being paid in time.
                if (data.is_refund == "2") {
                    status = "已退款"
                    iv_order_status.setImageResource(R.mipmap.order_status_refunded)
                    tv_refund_details.visibility = View.VISIBLE
                    ll_apply_button.visibility = View.VISIBLE
                    tv_payment_status.text = "实付金额"
                } else {
                    status = "已取消"
                    ll_apply_button.visibility = View.GONE
                    tv_payment_status.text = "超时未支付"
                    tv_payment_amount.text = "需要请重新下单"
                    iv_order_status.setImageResource(R.mipmap.order_status_canceled)
                }

            }
            else -> {
                status = ""
            }
        }
        tv_order_status.text = status
        // The spinner gives way to the content once the first response has been rendered.
        _progress.visibility = View.GONE
        nestScrollView.visibility = View.VISIBLE

        if (data.state_order == "0") {
            // create_at is in seconds and the payment window is 30 minutes. Example: create_at
            // 1000 and a current time of 1600 s give 1000 + 1800 - 1600 = 1200 seconds left.
            orderCountdown =
                data.create_at.toLong() + 30 * 60 - System.currentTimeMillis() / 1000
            // If the window has already passed, no timer starts and the screen shows the unpaid
            // state until a later fetch changes it.
            if (orderCountdown > 0) {
                startCounting()
            }
        } else {
            orderTimer?.cancel()
            orderTimer = null
        }

        // Only an order awaiting redemption listens on the socket; for any other state an existing
        // manager is stopped (if connected) and discarded.
        if (data.state_order == "1") {
            bindOrderSocket(data.order_no)
        } else {
            if (wsBaseManager != null) {
                if (wsBaseManager?.isWsConnected!!) {
                    wsBaseManager?.stopConnect()
                }
            }
            wsBaseManager = null
        }
    }

    /**
     * Cancelling first keeps at most one timer running, since setData can run many times.
     */
    private fun startCounting() {
        LogUtils.d("倒计时：" + orderCountdown)

        orderTimer?.cancel()
        orderTimer = null

        // Runs for orderCountdown seconds in one-second ticks. Each tick decreases the field
        // instead of using counter; e.g. 1200 becomes 1199, shown as 19 min 59 s, "00:19:59".
        orderTimer = object : CountDownTimer(orderCountdown * 1000, 1000) {
            override fun onTick(counter: Long) {
                orderCountdown--
                val mins = orderCountdown / 60
                val seconds = orderCountdown - mins * 60
                tv_payment_amount.text =
                    String.format("00:%02d:%02d 后订单将关闭", mins, seconds)
            }

            // When the timer ends, the details are reloaded so the screen shows whatever state the
            // server then reports.
            override fun onFinish() {
                LogUtils.d("倒计时结束 订单超时！")
                orderTimer = null
                getPackageDetails(data!!)
            }
        }

        orderTimer!!.start()
    }

    private fun bindOrderSocket(orderNo: String) {

        // The manager and its listener are built once per connection. Later calls only restart the
        // existing manager, so orderNo stays fixed to the order the manager was built for.
        if (wsBaseManager == null) {

            // The client pings every 10 seconds and retries failed connections, and the manager is
            // built with needReconnect(true).
            wsBaseManager = WsManager.Builder(baseContext)
                .client(
                    OkHttpClient().newBuilder()
                        .pingInterval(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                )
                .needReconnect(true)
                .wsUrl(RetrofitClient.wsUrl("wss://ws.app-server.example:9502/"))
                .build()
            wsBaseManager!!.setWsStatusListener(object : WsStatusListener() {
                override fun onOpen(response: Response) {
                    super.onOpen(response)
                    LogUtils.d("socket:", "onOpen")
                    // On open, a "usage" message for this order is sent. Its key is the lower-case
                    // MD5 hex of "package-<orderNo>-usage", and the detail JSON carries order_type
                    // "package" and the order number.
                    val detail = JsonObject()
                    detail.addProperty("order_type", "package")
                    detail.addProperty("order_no", orderNo)
                    val sendEntity = SkSendMessageEntity(
                        0,
                        "usage",
                        EncryptUtils.encryptMD5ToString("package-$orderNo-usage").toLowerCase(),
                        detail
                    )
                    wsBaseManager!!.sendMessage(
                        Gson().toJson(sendEntity)
                    )

                }

                override fun onMessage(text: String) {
                    super.onMessage(text)
                    LogUtils.d("socket", "onMessage text:$text")
                    try {
                        val responseEntity = Gson().fromJson<SkReceiveMessageEntity>(
                            text,
                            object : TypeToken<SkReceiveMessageEntity>() {}.type
                        )

                        LogUtils.d("socket:", "onMessage$responseEntity")

                        // Code 200 stops the socket, stores use_at in packageData and opens the
                        // success screen; code 500 opens the failure screen with the message. Any
                        // other code is ignored.
                        if (responseEntity.code == 200) {
                            //核销成功
                            wsBaseManager!!.stopConnect()
                            val mapData = MyGsonUtils.toMap(responseEntity.data)
                            LogUtils.d("socket:", "mapData$mapData")
                            // A missing or non-string use_at, or a null packageData, throws here
                            // and is only logged by the catch below.
                            packageData!!.use_time = mapData["use_at"] as String
                            orderVerificationSuccess()
                        } else if (responseEntity.code == 500) {
                            //"异常信息"
                            orderVerificationFail(responseEntity.message)
                        }

                    } catch (e: Exception) {
                        LogUtils.d("socket", "error:" + e.message)
                    }

                }

                override fun onMessage(bytes: ByteString) {
                    super.onMessage(bytes)
                }

                // On reconnect, only the bare order number text is sent, not the JSON message from
                // onOpen.
                override fun onReconnect() {
                    super.onReconnect()
                    LogUtils.d("socket:", "onReconnect")
                    wsBaseManager!!.sendMessage(orderNo)
                }

                override fun onClosing(code: Int, reason: String) {
                    LogUtils.d("socket:", "onClosing:$reason")
                    super.onClosing(code, reason)
                }

                override fun onClosed(code: Int, reason: String) {
                    LogUtils.d("socket:", "onClosed:$reason")
                    super.onClosed(code, reason)
                }

                override fun onFailure(t: Throwable, response: Response?) {
                    LogUtils.d("socket:", "onFailure:" + t.message)
                    super.onFailure(t, response)
                }
            })
        }
        wsBaseManager!!.startConnect()
    }

    /**
     * The amounts are recomputed the same way as in setData. Both totalAmount and paymentAount
     * carry the paid amount, and the discount is the listed total minus it.
     */
    internal fun orderVerificationSuccess() {
        var actualAmount = packageData!!.remark_price.toDouble() * packageData!!.purchase_num.toInt()
        var actualPay = packageData!!.pay_price.toDouble()
        if (actualPay == 0.0) {
            actualPay = packageData!!.purchase_price.toDouble() * packageData!!.purchase_num.toInt()
        }
        val bundle = Bundle()
        bundle.putString("merchantName", packageData!!.merchant_branch_name)
        bundle.putString("commodityName", packageData!!.name)
        bundle.putDouble("totalAmount", actualPay)
        bundle.putDouble("packageOriginalPrice", packageData!!.remark_price.toDouble())
        bundle.putDouble("paymentAount", actualPay)
        bundle.putDouble("industryDiscountAmount", actualAmount - actualPay)
        bundle.putInt("commodityCount", packageData!!.purchase_num.toInt())
        bundle.putString("useTime", packageData!!.use_time)
        UIHelperUtils.jump(this, OrderVerificationSuccessAct::class.java, bundle)
    }

    /**
     * The server's message is forwarded as is and may be null.
     */
    internal fun orderVerificationFail(errorMessage: String?) {
        val bundle = Bundle()
        bundle.putString("errorMessage", errorMessage)
        UIHelperUtils.jump(this, OrderVerificationFailAct::class.java, bundle)
    }

    /*获取去详情**/
    private fun getPackageDetails(data: PackageTransferValueEntity) {
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        maps["id"] = data.package_id
        mainViewModel.getUserPackageDetails(maps)
    }

    /*取消订单**/
    private fun cancelPackage() {
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        maps["package_order_id"] = package_order_id
        mainViewModel.cancelPackage(maps)
    }

    /**
     * The adapters created here must exist before setData runs.
     */
    override fun initView() {
        tv_title.text = "订单详情"
        payDialog = PayDialog(this)
        refundProgressAdapter = RefundProgressAdapter()
        refundPackageAdapter = PackageDetailsAdapter()
        // Nested scrolling is turned off on both lists so they scroll with the outer scroll view.
        recyclerview_package.isNestedScrollingEnabled = false
        recyclerview_package.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerview_package.adapter = refundPackageAdapter

        Refund_process_recyclerview.isNestedScrollingEnabled = false

    }

    override fun initListener() {
        // Both copy buttons copy the trimmed text currently shown in the matching view.
        tv_coupon_copy_code.setOnClickListener {
            SystemCallUtils.copy(
                this,
                tv_coupon_code.text.trim().toString()
            )
        }
        image_back.setOnClickListener { finish() }
        tv_copy_order.setOnClickListener {
            SystemCallUtils.copy(
                this,
                order_number.text.trim().toString()
            )
        }
        tv_cancel_apply.setOnClickListener { showClearDialog() }
        // The refund-details and apply-for-refund screens both receive the order id and the
        // "package" order type.
        tv_refund_details.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", package_order_id)
            bundle.putString("order_type", "package")
            UIHelperUtils.jump(getContext(), RefundDetailsAct::class.java, bundle)
        }
        tv_go_comment.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", package_order_id)
            UIHelperUtils.jump(this, CommentPageAct::class.java, bundle)
        }
        tv_apply_for_refund.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", package_order_id)
            bundle.putString("order_type", "package")
            UIHelperUtils.jump(this, ApplyforrefundAct::class.java, bundle)
        }
        tv_reapply.setOnClickListener {
            // The listener is set again on every click. Each choice records pay_type before
            // requesting payment with the matching method string.
            payDialog.show()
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
        }
        // Throws if tapped before any details have loaded, since packageData is dereferenced with
        // !!.
        tv_Merchant_name.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", packageData!!.merchant_branch_id)
            LoginUtils.isLogin(this, ShopDetailsAct::class.java, bundle)
        }
    }

    // This method will be called when a MsgEvent is posted (in the UI thread for Toast)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            val msg = event.msg
            // Only these two message strings are handled; success reloads the details, and any
            // other event is ignored.
            if (msg == "EVENT_WECHAT_PAY_SUCCESS") {
                //微信支付成功
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                getPackageDetails(data!!)
            } else if (msg == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
            }
        }
    }

    /**
     * Stopping the timer and socket here keeps them from running in the background; the onResume
     * fetch restarts whichever one the order state needs.
     */
    override fun onPause() {
        super.onPause()
        orderTimer?.cancel()
        orderTimer = null

        // The manager is stopped and dropped, connected or still reconnecting; onResume's setData
        // builds it again.
        if (wsBaseManager != null) {
            wsBaseManager?.stopConnect()
            wsBaseManager = null
        }
    }

    override fun onDestroy() {
        // Unregistering here stops WeChat payment events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        orderTimer?.cancel()
        orderTimer = null

        if (connection != null) {
            unbindService(connection!!)
        }

        if (wsBaseManager != null) {
            wsBaseManager?.stopConnect()
            wsBaseManager = null
        }
        // Clearing the handler makes a late Alipay result a no-op through payV2's safe call.
        mHandler = null
    }
}
