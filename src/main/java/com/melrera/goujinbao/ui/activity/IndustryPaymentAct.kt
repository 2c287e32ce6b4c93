/*
 * Checkout screen where the user enters an amount to pay either an industry (type 0) or a specific
 * shop (any other type). It shows the discounted price and, for shops, an optional shop-balance
 * deduction. Each edit and each balance toggle recomputes the displayed totals from the input
 * field, the discount in data and shopmoney. Pressing pay sends an order-creation request through
 * OrderPackageViewModel, whose observer stores the new order id in create_id and opens either a
 * payment step or the order details. Alipay results return through a Handler and WeChat results
 * through EventBus, and both end in payComplete.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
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
import com.melrera.goujinbao.entity.IndustryPaymentEntityItem
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.IndustryPaymentDetailsAct
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.CashierInputFilter
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.NumberUtils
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndustryPaymentAct : BaseActivity() {

    lateinit var payDialog: PayDialog

    /**
     * Tag for Message.what so handleMessage acts only on the Alipay results posted by payV2.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Created in regToWx; wxPay dereferences it with !!, so it needs initData to have run first.
     */
    private var api: IWXAPI? = null
    lateinit var viewModel: OrderPackageViewModel
    /**
     * Whether the user chose to deduct the shop balance; flipped by tapping tv_shop_surplus and
     * read by the amount helpers and by createOrder.
     */
    var isshop_surplus:Boolean = false
    var isdiscount:Boolean = false
    /**
     * 0 means paying an industry; any other value means paying a shop, which reveals the balance
     * views and adds merchant_branch_id and is_use_balance to the order request.
     */
    var type = 0
    var data: IndustryPaymentEntityItem? = null
    private var pay_type = ""
    /**
     * Order id from the creation response, passed on by payComplete, payOrder and OrderPay; empty
     * until that response arrives.
     */
    var create_id: String = ""
    var shopmoney:String = "0.0"
    /**
     * Set in createOrder before the request and read by the creation observer to decide whether a
     * shop payment still needs a payment step after the balance is applied.
     */
    var isPay:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration lets onEventMainThread receive WeChat payment results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)

        ImmersionBar.with(this)
            .statusBarColor(R.color.public_theme)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_industrypayment
    }

    override fun initData() {
        // Both extras are required: a missing bundle throws at the !!, and the cast fails if
        // "industryPayment" is absent or of another type.
        type = intent.extras!!.getInt("type")
        data = intent.extras!!.getSerializable("industryPayment") as IndustryPaymentEntityItem

        // The ViewModel and its observers are set up before setDatas, because for shops setDatas
        // calls getShopBalance, which uses the lateinit viewModel.
        viewModel = ViewModelProvider(this).get<OrderPackageViewModel>(OrderPackageViewModel::class.java)
        viewModel.createIndustryPaymentOrderData?.observe(this, Observer {
            LogUtils.d("行业支付订单------>",it.data)
            create_id = it.data.id.toString()
            // For a shop payment with the balance applied and isPay false, the balance covered the
            // whole amount, so the flow goes straight to payComplete; every other case goes to
            // payOrder.
            if (type == 1){
                if (isshop_surplus){

                    if (isPay){
                        payOrder()
                    }else{
                        payComplete()
                    }
                }else{
                    payOrder()
                }
            }else{
                payOrder()
            }
        })
        viewModel.payIndustryPaymentData?.observe(this, Observer {
            LogUtils.d("支付成功------->",it.data)
            // The response body is untyped: for "wx" it is round-tripped through Gson to get a
            // WxPayEntity, otherwise its first list element is used as the Alipay order string.
            if (pay_type.equals("wx")){

                val s = Gson().toJson(it.data)
                val entity = Gson().fromJson<WxPayEntity>(s, object :
                    TypeToken<WxPayEntity>() {
                }.type)
                wxPay(entity)
                LogUtils.d("微信------>",s)
            }else{

                val s = (it.data as ArrayList<*>)[0].toString()
                payV2(s)
                LogUtils.d("支付宝----->",s)
            }
        })
        viewModel.userShopBalanceData?.observe(this, Observer {
            LogUtils.d("店铺余额剩余------->",it.data)
            shopmoney = it.data.balance
            findViewById<TextView>(R.id.tv_shop_surplus).text = "店铺余额可抵扣￥"+shopmoney
        })

        setDatas(data!!,type)

        regToWx()

    }

    private fun regToWx() {
        // registerApp uses the same app id that wxPay later puts into each PayReq.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * Returns the amount saved by the discount, taken on what remains after the shop balance when
     * isshop_surplus is set. industry_discount is in tenths, so "8.5" gives ratio 0.85. Example:
     * input 100 with balance 30 applied leaves 70, and 70 − 59.5 gives a saving of 10.5; without
     * the balance it is 100 − 85 = 15. If the balance covers the input, the remainder is not
     * positive and the saving stays 0.
     */
    private fun getIndustryDiscount():Double{
        var money = BigDecimal(0)
        var pay = BigDecimal(findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString())//支付金额
        // Dividing a finite decimal by ten always terminates, so divide needs no rounding mode
        // here.
        var discount_price = BigDecimal(data!!.industry_discount).divide(BigDecimal(10))
        if (isshop_surplus){
             pay = pay.subtract(BigDecimal(shopmoney))
        }
        if (pay.toDouble()>0){
            val discounted = pay.multiply(discount_price)
            money = pay.subtract(discounted)
        }


        return money.toDouble()
    }

    /**
     * Amount still due when the balance is used: (input − balance) × ratio, rounded half-up to two
     * decimals and floored at 0. Example: input 100, balance 30, ratio 0.85 gives 59.5; input 20
     * with the same balance goes negative, so 0.
     */
    private fun getStorededuction_Discount():Double{
        var discount_price = BigDecimal(data!!.industry_discount).divide(BigDecimal(10))//折扣比
        var money = BigDecimal(findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString())
        var pay = money.subtract(BigDecimal(shopmoney)).multiply(discount_price).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        if (pay<=0.0){
            pay =0.0
        }

        return pay

    }

    /**
     * Amount due without the balance: input × ratio, unrounded; for example 100 × 0.85 = 85.
     */
    private fun getInputDiscount():Double{

        var discount_price = BigDecimal(data!!.industry_discount).divide(BigDecimal(10))//折扣比
        var money = BigDecimal(findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString())
        return money.multiply(discount_price).toDouble()

    }
    /**
     * Portion of the shop balance consumed: the smaller of balance and input, or 0 when the
     * balance is not applied. Example: balance 150 and input 100 give 150 − 50 = 100; balance 30
     * and input 100 give 30; equal values take the else branch and return the balance.
     */
    private fun getBalanceDeductionAmount():Double{
        var balanceDeductionAmount = BigDecimal(0)
        var shopsurplus = BigDecimal(shopmoney)//店铺剩余
        var pay = BigDecimal(findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString())
        if(isshop_surplus){
            if(shopsurplus.subtract(pay).toDouble()>0){
                balanceDeductionAmount = shopsurplus.subtract(shopsurplus.subtract(pay))
            }else{
                balanceDeductionAmount = shopsurplus
            }
        }

        return balanceDeductionAmount.toDouble()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "付款"

        payDialog = PayDialog(this)

        // CashierInputFilter governs what can be typed into the amount field.
        findViewById<EditText>(R.id.edit_IndustryPayment_input).setFilters(arrayOf(CashierInputFilter())) //设置过滤

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_industrypayment_pay).setOnClickListener {
            // ClickUtils.isFastClicks gates repeated taps before an order is created.
            if(ClickUtils.isFastClicks()){
                createOrder()
            }
        }
        findViewById<TextView>(R.id.tv_shop_surplus).setOnClickListener {
            // The selected state flips even with an empty field; the totals are then filled in by
            // the text watcher on the next edit.
            isshop_surplus = !isshop_surplus
            findViewById<TextView>(R.id.tv_shop_surplus).isSelected = isshop_surplus
            if (findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString().length==0){
                return@setOnClickListener
            }
            var money = 0.0
            if(isshop_surplus){
                money = getStorededuction_Discount()
            }else{
                money = getInputDiscount()
            }
            findViewById<TextView>(R.id.tv_payment_amount).text = "￥"+NumberUtils.amountConversion(money)
            findViewById<TextView>(R.id.tv_payment_amount2).text = "￥"+NumberUtils.amountConversion(money)
            findViewById<TextView>(R.id.tv_industry_discount_amount).text = "减￥"+ NumberUtils.amountConversion(getIndustryDiscount())
            //行业优惠
            findViewById<TextView>(R.id.tv_balance_deduction_amount).text = "减￥"+ NumberUtils.amountConversion(getBalanceDeductionAmount())
            //余额抵扣金额
        }
        findViewById<ImageView>(R.id.clear_number).setOnClickListener {
            findViewById<EditText>(R.id.edit_IndustryPayment_input).setText("")
            findViewById<ImageView>(R.id.clear_number).visibility = View.GONE
        }
        findViewById<EditText>(R.id.edit_IndustryPayment_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Empty input blanks every amount view and hides the clear button; otherwise the same
            // helpers as the balance toggle fill the totals, picking the balance or non-balance
            // amount due by isshop_surplus.
            override fun afterTextChanged(s: Editable) {

                if (s.length==0){
                    findViewById<ImageView>(R.id.clear_number).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_total_amount).text = ""
                    findViewById<TextView>(R.id.tv_industry_discount_amount).text = ""
                    findViewById<TextView>(R.id.tv_balance_deduction_amount).text = ""
                    findViewById<TextView>(R.id.tv_payment_amount).text = ""
                    findViewById<TextView>(R.id.tv_payment_amount2).text = ""
                }else{

                    val pay = s.trim().toString().toDouble()
                    findViewById<TextView>(R.id.tv_total_amount).text = "￥"+NumberUtils.amountConversion(pay)
                    //支付金额
                    var money = 0.0
                    if(isshop_surplus){
                        money = getStorededuction_Discount()
                    }else{
                        money = getInputDiscount()
                    }
                    findViewById<TextView>(R.id.tv_payment_amount).text = "￥"+NumberUtils.amountConversion(money)
                    findViewById<TextView>(R.id.tv_payment_amount2).text = "￥"+NumberUtils.amountConversion(money)
                    //实际支付金额
                    findViewById<TextView>(R.id.tv_industry_discount_amount).text = "减￥"+NumberUtils.amountConversion(getIndustryDiscount())
                    //行业优惠
                    findViewById<TextView>(R.id.tv_balance_deduction_amount).text = "减￥"+NumberUtils.amountConversion(getBalanceDeductionAmount())
                    //余额抵扣金额


                    findViewById<ImageView>(R.id.clear_number).visibility = View.VISIBLE
                }

            }
        })

    }

    private fun setDatas(data: IndustryPaymentEntityItem,type:Int){

        // Type 0 only labels the industry; any other type reveals the balance views and requests
        // the shop balance, whose observer later fills tv_shop_surplus.
        if (type==0){
            findViewById<TextView>(R.id.tv_trade).text = "付款行业:"+data.name
        }else{
            findViewById<TextView>(R.id.tv_shop_deduction_illustrate).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_balance_deduction_amount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_shop_surplus).visibility  = View.VISIBLE
            findViewById<TextView>(R.id.tv_shop_surplus_tips).visibility  = View.VISIBLE
            findViewById<TextView>(R.id.tv_shop_surplus).text = "店铺余额可抵扣￥"


            findViewById<TextView>(R.id.tv_trade).text = "付款店铺:"+data.name
            getShopBalance()
        }

        //折扣
        var discount = BigDecimal(data.industry_discount).multiply(BigDecimal(10))
        findViewById<TextView>(R.id.tv_discount).text = data.industry_discount+"折"

        findViewById<TextView>(R.id.tv_industry_deduction_illustrate).text = "·使用优惠券买单功能可享受"+data.industry_discount+"折，到店使用购劲爆扫码设备核销；"


        findViewById<TextView>(R.id.tv_discount).isSelected = true

        // The progress view is hidden and the pay bar shown once the item data is bound.
        findViewById<View>(R.id._progress).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_industrypayment_bottom).visibility  = View.VISIBLE
    }

    /**
     * 获取店铺剩余余额
     */
    private fun getShopBalance(){

        // The shop id comes from data; the reply arrives through userShopBalanceData and updates
        // shopmoney.
        val map = HashMap<String, String>()
        map.put("role","user")
        map.put("merchant_branch_id",data!!.id)

        viewModel.getShopBalance(map)

    }

    /**
     * Opens the order details for create_id and closes this screen; reached when the balance alone
     * settled a shop payment and after every Alipay or WeChat outcome, success or not.
     */
    private fun payComplete(){
        val bundle = Bundle()
        bundle.putString("id", create_id)
        UIHelperUtils.jump(this, IndustryPaymentDetailsAct::class.java, bundle)
        finish()
    }

    /**
     * 异步去支付
     */
    private var mHandler: Handler? = object : Handler() {
        // 子类必须重写此方法,接受数据
        override fun handleMessage(msg: Message) {
            // This Handler is created with the activity on the main thread, so the Alipay result
            // posted from payV2's worker thread is handled where toasts and navigation are
            // allowed.
            if (msg.what == SDK_PAY_FLAG) {

                val result = PayResult(msg.obj as Map<String, String>)
                // 同步返回需要验证的信息
                val resultInfo = result.result
                val resultStatus = result.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showShort("支付成功")
                } else {
                    ToastUtils.showShort("支付失败")
                }

                // Runs on success and failure alike, so the user always lands on the details
                // screen.
                payComplete()
            }
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 支付参数
     */
    fun payV2(orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread and posts
        // its result map to mHandler; once onDestroy has cleared mHandler, the result is dropped.
        val runnable =  Runnable{
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler?.sendMessage(msg)
        }
        // 在子线程中调用
        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * 微信支付 wxPay
     *
     * @param data
     */
    private fun wxPay(data: WxPayEntity) {
        // Built from the payment response fields; the app id comes from ConstantsUrlUtils and the
        // timestamp is converted to the string PayReq expects. The outcome arrives later as a
        // MsgEvent.
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = data.partnerid
        request.prepayId = data.prepayid
        request.nonceStr = data.noncestr
        request.timeStamp = data.timestamp.toString()
        request.packageValue = data.`package`
        request.sign = data.sign
        request.extData = "app data"

        api!!.sendReq(request)
    }

    /**
     * 创建订单
     */
    private fun createOrder(){

        // Empty input and values not above zero stop here with a toast; otherwise the text is
        // parsed as a Double.
        if (findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString().length==0){
            ToastUtils.showShort("请输入金额")
            return
        }
        if (findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString().toDouble()<=0.0){
            ToastUtils.showShort("输入金额不能小于零")
            return
        }
        val money = findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString().toDouble()
        // Reset on each attempt. Example: balance 30 and input 100 set isPay, so the observer goes
        // to payOrder; input 20 leaves it false and the flow ends at payComplete. The comparison
        // uses the raw input, not the discounted amount.
        isPay = false
        //使用店铺余额且金额超过余额时，仍需支付
        if (type == 1&&isshop_surplus&&money > shopmoney.toDouble()){
            isPay = true
        }


        val map = HashMap<String,String>()
        map.put("role", "user")
        // discount_price carries the saving from getIndustryDiscount, not the amount due.
        map.put("discount_price",NumberUtils.amountConversion(getIndustryDiscount()))
        // Type 0 names the target by industry_id; other types send merchant_branch_id with
        // is_use_balance "1" or "0".
        if (type == 0){
            map.put("industry_id",data!!.id)
        }

        map.put("money", findViewById<EditText>(R.id.edit_IndustryPayment_input).text.trim().toString())
        if (type != 0){
            map.put("merchant_branch_id",data!!.id)
            if (isshop_surplus){
                map.put("is_use_balance","1")
            }else{
                map.put("is_use_balance","0")
            }
        }

        LogUtils.d("请求的数据",map.toString())

        viewModel.createIndustryPaymentOrder(map)

    }

    /**
     * 跳转支付详情
     */
    private fun payOrder(){
        // Hands create_id to PaymentDetailsAct as "order_id" and closes this screen.
        val bundle = Bundle()
        bundle.putString("order_id", create_id)
        UIHelperUtils.jump(this, PaymentDetailsAct::class.java, bundle)
        finish()
    }

    /**
     * 支付请求
     */
    private fun OrderPay(type:String){

        // The reply is handled by the payIndustryPaymentData observer, which starts WeChat or
        // Alipay.
        val map = HashMap<String,String>()
        map.put("role","user")
        map.put("id",create_id)
        map.put("method",type)

        viewModel.payIndustryPayment(map)

    }

    /**
     * MAIN thread mode lets the handler show toasts and start activities; null events and other
     * messages are ignored, and both WeChat outcomes lead to payComplete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            val msg = event.msg
            if (msg.equals("EVENT_WECHAT_PAY_SUCCESS")) {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")

                payComplete()
            }else if (msg.equals("EVENT_WECHAT_PAY_FAIL")){
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                payComplete()
            }
        }
    }


    override fun onDestroy() {
        // Unregistering stops EventBus delivery to a destroyed activity; clearing mHandler turns a
        // late Alipay sendMessage into a no-op.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) {
            mHandler = null
        }


    }
}
