/*
 * Shows an order's payable amounts with a 30-minute countdown, then pays it through WeChat or
 * Alipay. initData fetches the order details. Their observer either leaves at once for an order
 * not in state "0" or fills in the amounts and starts the timer. The pay button sends the chosen
 * method to the server, and the reply is handed to the WeChat API or to a background Alipay task.
 * Alipay results arrive through mHandler, WeChat results through EventBus, and a timeout through
 * the timer, and each of them ends in payComplete.
 */
package com.melrera.goujinbao.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.IndustryPaymentOrderDetailsEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.IndustryPaymentDetailsAct
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.NumberUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_payment_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/// 支付确定页面
class PaymentDetailsAct : BaseActivity() {
    lateinit var mainViewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel

    /**
     * Message.what tag that lets mHandler recognise the Alipay result posted from the payment
     * thread.
     */
    private val SDK_PAY_FLAG = 1

    var order_id: String = ""
    /**
     * Method string sent to the server; it starts as WeChat and changes only when the radio group
     * selects rb_wechat or rb_alipay.
     */
    private var pay_type: String = "wechat_app"
    /**
     * Set in regToWx during initData; wxPay dereferences it with !!, so it must exist before any
     * payment reply arrives.
     */
    private var api: IWXAPI? = null
    private var orderTimer: CountDownTimer? = null
    /**
     * Seconds left to pay; setData sets it and the timer decrements it once per tick.
     */
    private var orderCountdown: Long = 0

    override fun initView() {
        tv_title.text = "支付详情"
    }

    override fun initData() {
        // The intent must carry extras or this throws; the id is later sent as "id" to the detail
        // and payment requests and to the next screen.
        order_id = intent.extras!!.getString("order_id", "")

        mainViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)

        mainViewModel.industryPaymentDetailsData?.observe(this) {
            val entity = it.data
            LogUtils.d("----------->", entity)
            setData(entity)
        }


        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // The response's shape tells the method sent in OrderPay, even if the radio has changed
        // since: WeChat answers its prepay fields, Alipay a list.
        orderviewModel.payIndustryPaymentData?.observe(this, {
            val orderBackEntity = it.data
            LogUtils.d("支付成功------->", orderBackEntity)
            if (orderBackEntity !is List<*>) {
                val orderEntity: String =
                    Gson().toJson(orderBackEntity)
                val wxPayEntity: WxPayEntity =
                    Gson().fromJson<WxPayEntity>(orderEntity, object : TypeToken<WxPayEntity?>() {}.getType())
                wxPay(wxPayEntity)
                LogUtils.d("微信------>", orderEntity)
            } else {
                // The first element is the order string handed to the Alipay task.
                val orderMap = orderBackEntity as ArrayList<String?>
                val orderEntity: String = orderMap[0].toString()
                payV2(orderEntity)
                LogUtils.d("支付宝----->", orderEntity)
            }
        })

        regToWx()
        getOrderDetails()
    }

    private fun getOrderDetails() {
        val params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["id"] = order_id


        mainViewModel.industryPaymentOrderDetails(params)
    }


    /**
     * The method sent is pay_type at click time; the server's reply lands in the
     * payIndustryPaymentData observer in initData.
     */
    private fun OrderPay(type: String) {
        val params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["id"] = order_id
        params["method"] = type

        orderviewModel.payIndustryPayment(params)
    }


    private fun setData(data: IndustryPaymentOrderDetailsEntity) {
        // Any state other than "0" is treated as no longer payable, so nothing is displayed and
        // the screen goes straight to payComplete.
        if (data.state_order!="0"){
            payComplete()
            return
        }
        tv_total_amount.text="￥"+ NumberUtils.amountConversion(data.purchase_price.toDouble())
        tv_payment_amount.text=NumberUtils.amountConversion(data.pay_price.toDouble())
        tv_industry_discount_amount.text="减￥"+NumberUtils.amountConversion(getIndustryDiscount(data))

        // The balance line keeps its layout default visibility unless some balance was used.
        if (data.balance_pay.toDouble()>0){
            tv_balance_deduction_amount.visibility=View.VISIBLE
            tv_balance_deduction_amount.text="减￥"+NumberUtils.amountConversion(data.balance_pay.toDouble())
        }

        _progress.visibility=View.GONE

        // The deadline is create_at plus 1800 seconds, compared in epoch seconds; an order created
        // 600 s ago gives 1200. A passed deadline gives zero or less, and CountDownTimer then
        // finishes at once, leading to payComplete.
        orderCountdown = (data.create_at.toLong()+30*60)-(System.currentTimeMillis()/1000)
        startCounting()
    }

    /**
     * The industry ratio is industry_discount / 10, applied to the price left after balance:
     * result = net − net × ratio. For example, a price of 100, a balance of 20 and an
     * industry_discount of 9 give net 80, ratio 0.9 and 80 − 72 = 8. A net price of zero or less
     * gives 0.
     */
    private fun getIndustryDiscount(data: IndustryPaymentOrderDetailsEntity):Double{
        var result= BigDecimal(0)
        var purchasePrice = BigDecimal(data.purchase_price.toDouble())
        var industryDiscount = BigDecimal(data.industry_discount)
        val ten=BigDecimal(10)
        var ratio = industryDiscount.divide(ten)
        var balanceDeduction=data.balance_pay.toDouble()

        if (balanceDeduction>0)
            purchasePrice=purchasePrice.subtract(BigDecimal(balanceDeduction))

        if (purchasePrice.toDouble()>0){
            var discounted = purchasePrice.multiply(ratio)
            result=purchasePrice.subtract(discounted)
        }

        return result.toDouble()
    }

    /**
     * 倒计时
     */
    private fun startCounting() {
        LogUtils.d("倒计时：$orderCountdown")
        // Drops any earlier timer so only one counts down and can call payComplete.
        orderTimer?.cancel()
        orderTimer = null
        orderTimer = object : CountDownTimer(1000 * orderCountdown, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The decrement happens before formatting, so 1200 seconds first shows 19:59 (1199
                // / 60 = 19, 1199 − 1140 = 59).
                orderCountdown -= 1
                val minute = orderCountdown / 60
                val second = orderCountdown - 60 * minute

                if (tv_payment_down_time.visibility == View.VISIBLE)
                    tv_payment_down_time.visibility = View.VISIBLE

                tv_payment_down_time.text = String.format( "交易剩余时间 %02d:%02d", minute, second);

            }

            override fun onFinish() {
                LogUtils.d("倒计时结束 订单超时！")
                if (tv_payment_down_time.visibility == View.VISIBLE)
                    tv_payment_down_time.visibility = View.INVISIBLE

                orderTimer = null

                payComplete()
            }
        }
        orderTimer?.start()
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and passes its
     * result map back through mHandler for UI work on the main thread.
     */
    fun payV2(orderInfo: String?) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@PaymentDetailsAct)
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and its toasts and finish run there.
     */
    private var mHandler: Handler? = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo: String = payResult.getResult()
                val resultStatus: String = payResult.getResultStatus()
                // Only status "9000" counts as success; any other status shows the failure toast,
                // and both paths still call payComplete.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showShort("支付成功")
                } else {
                    ToastUtils.showShort("支付失败")
                }
                payComplete()
            }
        }
    }

    /**
     * The request is built from the server's prepay fields, with appId taken from the app
     * constants rather than from the response. The outcome is handled in onEventMainThread.
     */
    private fun wxPay(entity: WxPayEntity) {
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = entity.partnerid
        request.prepayId = entity.prepayid
        request.nonceStr = entity.noncestr
        request.timeStamp = entity.timestamp.toString()
        request.packageValue = entity.`package`
        request.sign = entity.sign
        request.extData = "app data"
        api!!.sendReq(request)
    }

    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_payment_details
    }

    override fun initListener() {
        image_back.setOnClickListener {
            showCancelPaymentDialog()
        }

        btn_industrypayment_pay.setOnClickListener {
            if (ClickUtils.isFastClicks()){
                OrderPay(pay_type)
            }
        }

        // The group's checkedRadioButtonId is read; ids other than the two buttons leave pay_type
        // unchanged.
        rg_payment_type.setOnCheckedChangeListener{ radioGroup,checkedId->
            when(radioGroup.checkedRadioButtonId){
                R.id.rb_wechat->{
                    pay_type="wechat_app"
                }
                R.id.rb_alipay->{
                    pay_type="alipay_app"
                }
            }
        }
    }


    private fun showCancelPaymentDialog(){
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@PaymentDetailsAct)
        builder.setMessage("是否取消支付该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定") { _, _ ->
            cancelPayment()
        }
        builder.setNegativeButton("取消",null)
        builder.show()
    }

    /**
     * When started for a result, the activity finishes without setResult, so the caller gets the
     * default RESULT_CANCELED; otherwise the order's detail screen is opened first.
     */
    private fun cancelPayment(){
        if (callingActivity == null) {
            val bundle = Bundle()
            bundle.putString("id", order_id)
            UIHelperUtils.jump(
                this,
                IndustryPaymentDetailsAct::class.java,
                bundle
            )
        }
        finish()
    }

    /// 支付完成
    private fun payComplete(){
        // A caller gets RESULT_OK whether the payment succeeded, failed or timed out, so the
        // result code alone does not tell the outcome.
        if (callingActivity != null) {
            setResult(RESULT_OK)
        }else{
            val bundle = Bundle()
            bundle.putString("id", order_id)
            UIHelperUtils.jump(
                this,
                IndustryPaymentDetailsAct::class.java,
                bundle
            )
        }
        finish()
    }

    /**
     * Back press goes through the same confirmation as the toolbar back button instead of closing
     * directly.
     */
    override fun onBackPressed() {
        showCancelPaymentDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            val result = event.msg
            // Only these two message strings are acted on and other MsgEvents are ignored; both
            // end the screen through payComplete.
            if (result == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            }else if (result == "EVENT_WECHAT_PAY_FAIL"){
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                payComplete()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; without it, WeChat outcomes never reach
        // onEventMainThread.
        EventBus.getDefault().register(this)

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this); // 注销
        super.onDestroy()

        // Cancelling keeps a pending onFinish from calling payComplete after destruction.
        orderTimer?.cancel()
        orderTimer=null
        // Once mHandler is null, an Alipay thread still running sends no result.
        if (mHandler != null) {
            mHandler=null
        }
    }
}
