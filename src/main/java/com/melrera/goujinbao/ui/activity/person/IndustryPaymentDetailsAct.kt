/*
 * Shows one industry-payment order, identified by the "id" extra, and keeps it current by
 * reloading it from PersonViewModel on every resume. The reload reaches setData through a LiveData
 * observer. setData draws the screen for the order's state_order, starts a 30-minute payment
 * countdown for unpaid orders and opens a websocket for orders waiting to be verified, so the
 * server can push the verification result. Payment responses observed from OrderPackageViewModel
 * go to the WeChat or Alipay SDK, and Alipay results come back through a main-thread Handler that
 * triggers another reload. onPause tears down the timer and the socket, and the next load
 * re-creates whichever one the state still needs.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.IndustryPaymentOrderDetailsEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.SkReceiveMessageEntity
import com.melrera.goujinbao.entity.SkSendMessageEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.network.RetrofitClient

import com.melrera.goujinbao.socket.WsManager
import com.melrera.goujinbao.socket.WsStatusListener
import com.melrera.goujinbao.ui.activity.CommentPageAct
import com.melrera.goujinbao.ui.activity.OrderVerificationFailAct
import com.melrera.goujinbao.ui.activity.OrderVerificationSuccessAct
import com.melrera.goujinbao.ui.activity.PaymentDetailsAct
import com.melrera.goujinbao.ui.activity.ShopDetailsAct
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.MyGsonUtils
import com.melrera.goujinbao.utils.NumberUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Response

import okio.ByteString

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Requires an "id" extra. initData asserts that intent.extras is non-null, so launching without
 * any extras throws before anything is observed.
 */
class IndustryPaymentDetailsAct : BaseActivity() {
    lateinit var mainViewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel
    lateinit var payDialog: PayDialog
    /**
     * Order id sent as "id" in every request map and passed as "order_id" to the refund, comment
     * and reapply screens.
     */
    var id = ""
    /**
     * Compared with "wx" in the payment observer. Any other value, including this empty default,
     * takes the Alipay branch.
     */
    private var pay_type = ""
    /**
     * Most recently loaded details; null until the first response. The shop-row click and the
     * socket success handler both assert it non-null.
     */
    var orderData: IndustryPaymentOrderDetailsEntity? = null

    private var api: IWXAPI? = null

    /**
     * Runs only while the order is unpaid. startCounting and setData cancel it, and onPause and
     * onDestroy clear it.
     */
    private var orderTimer: CountDownTimer? = null //订单倒计时器

    /**
     * Seconds left to pay. onTick decrements it itself rather than reading the timer's remaining
     * milliseconds.
     */
    private var orderCountdown = 0L //订单倒计时时长 //订单状态（如果未支付 剩余时间） 秒钟为单位
    /**
     * Non-null only while the order is in state "1"; setData for any other state, onPause and
     * onDestroy all stop it and set it to null.
     */
    internal var wsBaseManager: WsManager? = null  //websocket管理类
    var scale = 0f
    var padding = 0

    override fun initData() {
        scale = resources.displayMetrics.density
        // Converts 10dp to whole pixels with rounding. For example, density 3.0 gives 10 * 3.0 +
        // 0.5 = 30.5, which truncates to 30.
        padding = (10 * scale + 0.5f).toInt() //设置文字前的icon与文字的padding值。padding为0表示文字与icon之间无间隔

        val bundle = intent.extras
        // getString returns a nullable String, and toString on a null value gives the text "null",
        // so a missing key is not caught here.
        id = bundle!!.getString("id").toString()
        //init model
        mainViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Receives the server's payment parameters. Their shape depends on the method: a WeChat
        // payload is read as an object, while anything else is read as a list whose first element
        // is the Alipay order string.
        orderviewModel.payIndustryPaymentData?.let {
            it.observe(this) { it ->
                LogUtils.d("调起支付接口成功------->")
                var data = it.data
                if (pay_type == "wx") {
                    // Serialising the loosely typed data back to JSON and parsing it again turns
                    // it into a typed WxPayEntity for wxPay.
                    var s = Gson().toJson(data)
                    var info = Gson().fromJson<WxPayEntity>(
                        s,
                        object : TypeToken<WxPayEntity>() {}.type
                    )
                    wxPay(info)
                    LogUtils.d("微信------>", s)
                } else {
                    // The cast and the index assume a non-empty list; an empty list throws
                    // IndexOutOfBoundsException.
                    var s = (data as ArrayList<*>)[0].toString()
                    payV2(s)
                    LogUtils.d("支付宝----->", s)
                }
            }
        }
        // Every details response replaces orderData before setData runs, so click handlers and
        // socket callbacks see the same order the screen shows.
        mainViewModel.industryPaymentDetailsData?.let {
            it.observe(this) { it ->
                var data: IndustryPaymentOrderDetailsEntity = it.data as IndustryPaymentOrderDetailsEntity
                orderData = data
                LogUtils.d("----------->", data)
                setData(data)
            }
        }
        // A successful cancel is followed by a reload, so setData redraws the screen with the
        // state the server now reports.
        mainViewModel.cancelIndustryPaymentData?.observe(this) {
            getOrderDetails()
        }
        // Registers with WeChat during init, so api exists before any wxPay call asserts it.
        regToWx()
    }

    override fun getLayoutId(): Int = R.layout.activity_industrypayments_orderdetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call at the start of onDestroy.
        EventBus.getDefault().register(this) //EventBus注册
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume re-arms the timer or socket that onPause stopped. It also
        // picks up changes made on the refund, comment or reapply screens.
        getOrderDetails()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"
        payDialog = PayDialog(this)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        //复制订单编号
        findViewById<TextView>(R.id.tv_copy_Industrypayment).setOnClickListener {
            // Copies the order number that setData wrote into the order-number view, trimmed of
            // surrounding whitespace.
            SystemCallUtils.copy(
                this, findViewById<TextView>(R.id.Industrypayment_order_number).text.trim()
                    .toString()
            )
        }
        //取消申请
        findViewById<TextView>(R.id.tv_cancel_apply).setOnClickListener {
            showClearDialog()
        }
        //退款详情
        findViewById<TextView>(R.id.tv_refund_details).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", id)
            bundle.putString("order_type", "industry")
            // order_type "industry" tells the shared refund screen which kind of order the id
            // belongs to.
            UIHelperUtils.jump(
                context,
                RefundDetailsAct::class.java,
                bundle
            )
        }
        //评价
        findViewById<TextView>(R.id.tv_go_comment).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", id)
            UIHelperUtils.jump(this, CommentPageAct::class.java, bundle)
        }
        //申请退款
        findViewById<TextView>(R.id.tv_apply_for_refund).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", id)
            bundle.putString("order_type", "industry")
            UIHelperUtils.jump(
                this,
                ApplyforrefundAct::class.java,
                bundle
            )
        }
        //重新申请
        findViewById<TextView>(R.id.tv_reapply).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", id)
            // Started with request code 1. onActivityResult reloads on RESULT_OK whatever the
            // request code was.
            UIHelperUtils.jump(
                this, PaymentDetailsAct::class.java, bundle, 1
            )
        }
        //核销商家
        findViewById<RelativeLayout>(R.id.rl_order_Writeoff_shop).setOnClickListener {
            val bundle = Bundle()
            // Asserts that the details have loaded; branch_id identifies the shop to open.
            bundle.putString("id", orderData!!.branch_id)
            UIHelperUtils.jump(
                this, ShopDetailsAct::class.java, bundle
            )
        }

    }

    /**
     * Switches the status badge, the payment status and amount text, and the status panel between
     * two styles. States "0" and "1" pass true (white text on theme backgrounds), while "2", "-1"
     * and "4" pass false (common text colour on grey backgrounds).
     */
    private fun setVerificationStatus(isAvailable: Boolean) {
        if (isAvailable) {//有效的核销码
            findViewById<TextView>(R.id.tv_order_industrypayment_status).setTextColor(
                ContextCompat.getColor(this, R.color.public_text_white)
            )
            findViewById<TextView>(R.id.tv_payment_status).setTextColor(
                ContextCompat.getColor(this, R.color.public_text_white)
            )
            findViewById<TextView>(R.id.tv_payment_amount).setTextColor(
                ContextCompat.getColor(this, R.color.public_text_white)
            )
            findViewById<TextView>(R.id.tv_order_industrypayment_status)
                .setBackgroundResource(R.drawable.shape_theme_light_tbradius8)
            findViewById<LinearLayout>(R.id.ll_oreder_verification_status)
                .setBackgroundResource(R.drawable.shape_theme_radius8)
        } else { //无效的核销码
            findViewById<TextView>(R.id.tv_order_industrypayment_status).setTextColor(
                ContextCompat.getColor(this, R.color.public_common_text)
            )
            findViewById<TextView>(R.id.tv_payment_status).setTextColor(
                ContextCompat.getColor(this, R.color.public_common_text)
            )
            findViewById<TextView>(R.id.tv_payment_amount).setTextColor(
                ContextCompat.getColor(this, R.color.public_common_text)
            )
            findViewById<TextView>(R.id.tv_order_industrypayment_status)
                .setBackgroundResource(R.drawable.shape_d9_radius8)
            findViewById<LinearLayout>(R.id.ll_oreder_verification_status)
                .setBackgroundResource(R.drawable.shape_f1_radius8)
        }
    }

    /**
     * Draws the screen for one response. A branch per state_order sets the icon, the bottom
     * buttons and the payment line, then fields shared by all states are filled in, then the
     * countdown and socket are started or stopped. Each branch changes only the views it names;
     * any other view keeps the visibility the layout or an earlier call gave it.
     */
    private fun setData(data: IndustryPaymentOrderDetailsEntity) {
        var orderstatus: String = ""
        val state = data.state_order
        // Hidden first on every call; only the refunded case of "-1" shows it again.
        findViewById<TextView>(R.id.tv_refund_tips).visibility = View.GONE
        when (state) {
            "0" -> { //未支付
                setVerificationStatus(true)
                findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_wait_payment)
                findViewById<TextView>(R.id.tv_order_industrypayment_status).setCompoundDrawablePadding(
                    padding
                )
                findViewById<LinearLayout>(R.id.ll_apply_button).visibility =
                    View.VISIBLE //底部操作区布局容器
                findViewById<TextView>(R.id.tv_reapply).visibility = View.VISIBLE //重新申请
                findViewById<TextView>(R.id.tv_cancel_apply).visibility = View.VISIBLE //取消申请
                findViewById<TextView>(R.id.tv_payment_status).text = "等待支付"
                // Left blank here; once startCounting runs, its ticks fill this line with the
                // countdown text.
                findViewById<TextView>(R.id.tv_payment_amount).text = ""
                orderstatus = "待支付"
            }

            "1" -> { //待核销（使用）
                setVerificationStatus(true)
                findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_wait_use)
                findViewById<TextView>(R.id.tv_order_industrypayment_status).setCompoundDrawablePadding(
                    padding
                )
                findViewById<LinearLayout>(R.id.ll_apply_button).visibility = View.VISIBLE // 底部操作区布局容器
                findViewById<TextView>(R.id.tv_apply_for_refund).visibility = View.VISIBLE // 申请退款
                findViewById<TextView>(R.id.tv_cancel_apply).visibility = View.GONE
                findViewById<TextView>(R.id.tv_reapply).visibility = View.GONE
                findViewById<TextView>(R.id.tv_refund_details).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payment_status).text = "支付成功"
                findViewById<TextView>(R.id.tv_payment_amount).text =
                    "￥" + NumberUtils.amountConversion(data.pay_price.toDouble()) //实付金额
                //显示二维码布局
                findViewById<LinearLayout>(R.id.ll_IndustryPayment_Write_off_code).visibility =
                    View.VISIBLE
                LogUtils.d("二维码data--------->", data.order_no)
                findViewById<TextView>(R.id.tv_coupon_code).text = data.order_no
                findViewById<TextView>(R.id.tv_industrypayment_Usable_num).text =
                    "请把核销码交给商家核销"
                findViewById<LinearLayout>(R.id.ll_isshow).visibility = View.GONE
                val image = findViewById<ImageView>(R.id.coupon_Write_off_code)
                // The merchant scans this code. It holds the base URL plus "industry?" followed by
                // the AES256Util encoding of "order_no=<number>", drawn black on white at 180 by
                // 180 pixels.
                val qrCodeBitmap = GlideUtils.createQRCodeBitmap(
                    RetrofitClient.BASE_URL + "industry?" +
                            AES256Util.encode("order_no=${data.order_no}"),
                    180, 180,
                    "UTF-8", "H", "1",
                    Color.BLACK, Color.WHITE
                )
                // Asserts that the QR bitmap was created before handing it to Glide.
                GlideUtils.loadQrCode(image, qrCodeBitmap!!)
                orderstatus = "待核销"
            }

            "2" -> { //已核销（使用）
                setVerificationStatus(false)
                findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_used)
                findViewById<TextView>(R.id.tv_industrypayment_Usable_num).text =
                    "已使用"
                findViewById<LinearLayout>(R.id.ll_isshow).visibility = View.GONE
                findViewById<TextView>(R.id.tv_coupon_code).text = data.order_no
                findViewById<LinearLayout>(R.id.ll_IndustryPayment_Write_off_code).visibility =
                    View.VISIBLE
                // A fixed image replaces the QR code once the order has been used.
                findViewById<ImageView>(R.id.coupon_Write_off_code).setImageResource(R.mipmap.written_off)
                findViewById<TextView>(R.id.tv_payment_status).text = "支付成功"
                findViewById<TextView>(R.id.tv_payment_amount).text =
                    "￥" + NumberUtils.amountConversion(data.pay_price.toDouble()) //实付金额
                findViewById<LinearLayout>(R.id.rl_order_Writeoff_quantity_time).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_apply_button).visibility =
                    View.GONE // 底部操作区布局容器隐藏
                orderstatus = "已核销"
            }

            "-1" -> { //已取消 //已退款
                setVerificationStatus(false)
                findViewById<LinearLayout>(R.id.ll_IndustryPayment_Write_off_code).visibility =
                    View.GONE
                // Within "-1", is_refund "2" marks a refunded order; every other value is shown as
                // cancelled.
                if (data.is_refund.equals("2")) {
                    findViewById<LinearLayout>(R.id.ll_IndustryPayment_Write_off_code).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.tv_refund_details).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_apply_button).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_payment_status).text = "实付金额"
                    findViewById<TextView>(R.id.tv_payment_amount).text =
                        "￥" + NumberUtils.amountConversion(data.pay_price.toDouble()) //实付金额
                    findViewById<TextView>(R.id.tv_refund_tips).visibility = View.VISIBLE
                    //展示图标
                    findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_refunded)
                    orderstatus = "已退款"
                } else {
                    findViewById<LinearLayout>(R.id.ll_apply_button).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_payment_status).text = "超时未支付"
                    // With no price to show, the amount line carries the message instead.
                    findViewById<TextView>(R.id.tv_payment_amount).text = "需要请重新下单"
                    //展示图标
                    findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_canceled)
                    orderstatus = "已取消"
                }
            }

            "4" -> { //退款中
                setVerificationStatus(false)
                findViewById<ImageView>(R.id.iv_order_status).setImageResource(R.mipmap.order_status_refunding)
                findViewById<TextView>(R.id.tv_payment_status).text = "实付金额"
                findViewById<TextView>(R.id.tv_payment_amount).text =
                    "￥" + NumberUtils.amountConversion(data.pay_price.toDouble())//实付金额

                findViewById<LinearLayout>(R.id.ll_apply_button).visibility = View.VISIBLE //底部操作区布局容器
                findViewById<TextView>(R.id.tv_refund_details).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_go_comment).visibility = View.GONE
                findViewById<TextView>(R.id.tv_apply_for_refund).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel_apply).visibility = View.GONE
                findViewById<TextView>(R.id.tv_reapply).visibility = View.GONE

                // The QR image is swapped for an unavailable marker, though the order number is
                // still shown next to it.
                findViewById<ImageView>(R.id.coupon_Write_off_code).setImageResource(R.mipmap.qrcode_unavailable)
                LogUtils.d("二维码data--------->", data.order_no)
                findViewById<TextView>(R.id.tv_coupon_code).text = data.order_no
                findViewById<TextView>(R.id.tv_industrypayment_Usable_num).text =
                    "退款中不能使用"
                findViewById<LinearLayout>(R.id.ll_isshow).visibility = View.GONE
                orderstatus = "退款中"
            }

            else -> {
            }
        }
        // Balance, purchase price and paid amount are shown as the raw strings from the server,
        // prefixed with ¥, without going through NumberUtils.
        findViewById<TextView>(R.id.tv_StoreBalancedeDuction).text =
            "￥" + data.balance_pay //店内余额抵扣
        findViewById<TextView>(R.id.tv_order_industrypayment_status).text = orderstatus //订单状态
        findViewById<TextView>(R.id.tv_industry_type).text = data.industry_name.toString() //行业分类
        findViewById<TextView>(R.id.tv_industry_discount).text =
            data.industry_discount + "折" //行业折扣
        findViewById<TextView>(R.id.tv_create_time).text =
            DateUtils.timestampToDateTime(data.create_at.toLong()) //下单时间
        findViewById<TextView>(R.id.tv_Paymentamount).text =
            "￥" + data.purchase_price //支付金额

        //店内余额是否存在 大于0显示
        if (data.balance_pay.toDouble() > 0) {
            // This row is only ever made visible here, when balance_pay parses to more than zero.
            findViewById<LinearLayout>(R.id.rl_shop_deduction).visibility = View.VISIBLE
        }
        //当merchant_branch_name不为null显示商家店铺布局
        if (data.merchant_branch_name != null) {
            // Shown only when the response names a branch; pic and open_time fill its image and
            // hours.
            findViewById<RelativeLayout>(R.id.rl_order_Writeoff_shop).visibility = View.VISIBLE //显示商铺信息
            val iv = findViewById<ImageView>(R.id.iv_shop)
            GlideUtils.displayImageNet(iv, data.pic) //加载商铺图片
            findViewById<TextView>(R.id.tv_shop_name).text = data.merchant_branch_name //商铺名
            findViewById<TextView>(R.id.tv_shop_hours).text = "营业时间:\n${data.open_time}"
        }

        //支付时间
        if (data.pay_at != null) {
            // pay_at and the other timestamps are passed as seconds to
            // DateUtils.timestampToDateTime.
            findViewById<LinearLayout>(R.id.rl_paytime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_payment_time).text =
                DateUtils.timestampToDateTime(data.pay_at.toLong())
        } else {
            findViewById<LinearLayout>(R.id.rl_paytime).visibility = View.GONE
        }

        //核销时间
        if (data.use_at != null) {
            //找到该布局里所有控件，使其显示出来
            findViewById<LinearLayout>(R.id.rl_order_Writeoff_quantity_time).visibility =
                View.VISIBLE
            // A use time also reveals the shop row, so a verified order shows where it was used.
            findViewById<RelativeLayout>(R.id.rl_order_Writeoff_shop).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_Written_off_quantity_time).text =
                DateUtils.timestampToDateTime(data.use_at.toLong())
        }

        //行业折扣优惠
        findViewById<TextView>(R.id.tv_IndustryDeduction).text =
            "￥" + NumberUtils.amountConversion(getIndustryDiscount(data))
        findViewById<TextView>(R.id.tv_Paidin_amount).text = "￥" + data.pay_price
        findViewById<TextView>(R.id.Industrypayment_order_number).text = data.order_no
        // The first completed load hides the progress view and reveals the content.
        findViewById<View>(R.id._progress).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nestScrollView).visibility = View.VISIBLE

        //判断订单状态 待支付时显示倒计时，已支付等其它状态时不显示倒计时
        if (state == "0") {
            // create_at is in seconds and the window is 30 minutes. For example, create_at
            // 1,000,000 and a current time of 1,000,600 give 1,000,000 + 1,800 - 1,000,600 = 1,200
            // seconds left. At zero or below no timer starts and the amount line stays blank.
            orderCountdown = (data.create_at.toLong() + 30 * 60
                    - System.currentTimeMillis() / 1000)
            if (orderCountdown > 0) {
                startCounting()
            }
        } else {
            // Any other state stops a countdown left over from an earlier unpaid load.
            orderTimer?.cancel()
            orderTimer = null
        }

        //判断订单状态 待核销时建立连接 且不是待核销时关闭socket连接
        if (state == "1") { //待核销
            // Every load in state "1" calls startConnect, but the manager and its listener are
            // built only when none exists.
            bindOrderSocket(data.order_no)
        } else {
            if (wsBaseManager != null && wsBaseManager!!.isWsConnected) {
                wsBaseManager!!.stopConnect()
            }
            wsBaseManager = null
        }

    }

    /**
     * The discount base is purchase_price minus balance_pay, and the discount is the base minus
     * the base times industry_discount / 10. For example, purchase 100, balance 20 and discount
     * "8.5" give a base of 80 and a payment of 80 × 0.85 = 68, so the discount is 12. A base of
     * zero or below returns 0.
     */
    private fun getIndustryDiscount(data: IndustryPaymentOrderDetailsEntity): Double {
        var discountTotal = BigDecimal(0)
        // The price passes through Double, so this BigDecimal holds the double's binary value
        // rather than the decimal text.
        val purchasePrice = BigDecimal(data.purchase_price.toDouble())
        val industryDiscount = BigDecimal(data.industry_discount)
        // Dividing by 10 always gives a terminating decimal, so divide without a rounding mode
        // does not throw. A non-numeric industry_discount would already have thrown in the
        // constructor above.
        val percent = industryDiscount.divide(BigDecimal(10))
        val storeBalanceDeduction = data.balance_pay.toDouble()

        var discountBase = purchasePrice
        //是否余额抵扣
        if (storeBalanceDeduction > 0) discountBase =
            discountBase.subtract(BigDecimal(storeBalanceDeduction))
        if (discountBase.toDouble() > 0) {
            val actualPay = discountBase.multiply(percent)
            discountTotal = discountBase.subtract(actualPay)
        }
        return discountTotal.toDouble()
    }

    //秒钟倒计时
    private fun startCounting() {
        LogUtils.d("${orderCountdown}\u540E\u8BA2\u5355\u5C06\u5173\u95ED")
        if (orderTimer != null) {
            orderTimer!!.cancel()
            orderTimer = null
        }
        orderTimer =
            object : CountDownTimer(orderCountdown * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // CountDownTimer calls onTick as soon as it starts, so 1,200 seconds first
                    // displays 1,199, which is 19 minutes 59 seconds ("00:19:59"). The hours field
                    // is fixed at 00 because the window never exceeds 30 minutes.
                    orderCountdown--
                    val minutes = (orderCountdown / 60)
                    val seconds = (orderCountdown - 60 * minutes)
                    findViewById<TextView>(R.id.tv_payment_amount).text =
                        String.format("00:%02d:%02d 后订单将关闭", minutes, seconds)
                }

                override fun onFinish() {
                    LogUtils.d("\u5012\u8BA1\u65F6\u7ED3\u675F \u8BA2\u5355\u8D85\u65F6\uFF01")
                    //刷新订单详情
                    orderTimer = null
                    getOrderDetails()
                }
            }
        orderTimer!!.start()
    }

    private fun bindOrderSocket(orderNo: String) {
        if (wsBaseManager == null) {
            // Built once for each stretch of state "1". OkHttp pings every 10 seconds and retries
            // failed connections, and the manager is asked to reconnect.
            wsBaseManager = WsManager.Builder(baseContext)
                .client(
                    OkHttpClient().newBuilder()
                        .pingInterval(
                            10,
                            TimeUnit.SECONDS
                        )
                        .retryOnConnectionFailure(true)
                        .build()
                ).needReconnect(true)
                .wsUrl(RetrofitClient.wsUrl("wss://api.example:9502/"))
                .build()
            wsBaseManager?.setWsStatusListener(object : WsStatusListener() {
                override fun onOpen(response: Response) {
                    super.onOpen(response)
                    LogUtils.d("socket:", "onOpen")
                    // The opening message subscribes to usage events for this order. Its sign is
                    // the lowercase hex MD5 of "industry-<orderNo>-usage"; for example, order "A1"
                    // is signed over "industry-A1-usage".
                    val data = JsonObject().apply {
                        addProperty("order_type", "industry")
                        addProperty("order_no", orderNo)
                    }
                    val md5 = EncryptUtils.encryptMD5ToString("%s-%s-%s".format("industry", orderNo, "usage"))
                    //小写
                    val sign = md5.lowercase(Locale.getDefault())
                    val message = SkSendMessageEntity(
                        code = 0,  //操作码
                        message_type = "usage",
                        sign = sign,
                        data = data
                    )
                    LogUtils.d("socket sendMessage:$message")
                    wsBaseManager!!.sendMessage(Gson().toJson(message))
                }

                override fun onMessage(text: String) {
                    super.onMessage(text)
                    LogUtils.d("socket", "onMessage text:$text")
                    try {
                        val info = Gson().fromJson<SkReceiveMessageEntity>(
                            text, object : TypeToken<SkReceiveMessageEntity>() {}.type
                        )
                        LogUtils.d("socket:", "onMessage$info")
                        // Code 200 means the order was used: the socket stops, use_at and
                        // merchant_branch are copied into orderData, and the success screen opens.
                        // Code 500 opens the failure screen with the server message. Other codes
                        // are ignored.
                        if (info.code == 200) {
                            wsBaseManager!!.stopConnect()
                            val res = MyGsonUtils.toMap(info.data)
                            // A missing key gives null, and casting null to String throws; the
                            // catch below logs that and swallows it like any parse error.
                            val useAt = res["use_at"] as String
                            val merchantBranchName = res["merchant_branch"] as String
                            //更新本地核销时间及商户信息
                            orderData!!.use_at = useAt
                            orderData!!.merchant_branch_name = merchantBranchName
                            orderVerificationSuccess()
                        } else if (info.code == 500) {
                            orderVerificationFail(info.message)
                        }
                    } catch (e: Exception) {
                        LogUtils.d("socket", "error:" + e.message)
                    }
                }

                override fun onMessage(bytes: ByteString) {
                    super.onMessage(bytes)
                }

                override fun onReconnect() {
                    super.onReconnect()
                    LogUtils.d("socket:", "onReconnect")
                    // After a reconnect, the bare order number is sent as the text frame, not the
                    // signed JSON that onOpen sends.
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

                override fun onFailure(t: Throwable?, response: Response?) {
                    LogUtils.d("socket:", "onFailure:" + t?.message)
                    super.onFailure(t, response)
                }
            })
        }
        wsBaseManager!!.startConnect()
    }

    //订单核销成功
    internal fun orderVerificationSuccess() {
        val bundle = Bundle() //创建一个捆绑数据包
        //传商户 计算实付 商品数量 业态折扣
        bundle.putString("merchantName", orderData!!.merchant_branch_name)
        // purchase_price, pay_price and balance_pay are parsed here, so non-numeric strings throw
        // NumberFormatException.
        bundle.putDouble("totalAmount", orderData!!.purchase_price.toDouble())
        bundle.putDouble("paymentAount", orderData!!.pay_price.toDouble())
        //余额抵扣
        bundle.putDouble("balanceDeductionAmount", orderData!!.balance_pay.toDouble())
        bundle.putDouble("industryDiscountAmount", getIndustryDiscount(orderData!!))
        bundle.putInt("commodityCount", 1)
        //核销时间
        bundle.putString("useTime", orderData!!.use_at)
        UIHelperUtils.jump(this, OrderVerificationSuccessAct::class.java, bundle) //跳转到指定页面
    }

    //订单核销失败
    internal fun orderVerificationFail(errorMessage: String?) {
        val bundle = Bundle() //创建一个捆绑数据包
        bundle.putString("errorMessage", errorMessage)
        // errorMessage is the server's message and may be null.
        UIHelperUtils.jump(this, OrderVerificationFailAct::class.java, bundle) //跳转到指定页面
    }

    //取消订单提示
    private fun showClearDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage("是否取消该订单")
        dialog.setCancelable(true)
        dialog.setPositiveButton("确定") { _: DialogInterface?, _: Int ->
            cancelOrder()
        }
        dialog.setNegativeButton("取消", null)
        dialog.show()
    }

    //获取订单
    private fun getOrderDetails() {
        // The response does not come back here: it arrives through the industryPaymentDetailsData
        // observer set up in initData, which stores it and calls setData.
        val params = java.util.HashMap<String, String>()
        params["role"] = "user"
        params["id"] = id
        mainViewModel.industryPaymentOrderDetails(params)
    }

    //取消订单方法
    private fun cancelOrder() {
        // The outcome arrives through the cancelIndustryPaymentData observer, which then reloads
        // the details.
        val params = java.util.HashMap<String, String>()
        params["role"] = "user"
        params["id"] = id
        mainViewModel.cancelIndustryPaymentOrder(params)
    }

    //订单支付
    private fun OrderPay(type: String) {
        val params = java.util.HashMap<String, String>()
        params["role"] = "user"
        params["id"] = id
        // The payment parameters arrive through the payIndustryPaymentData observer, which
        // branches on pay_type.
        params["method"] = type //支付类型：wx=微信，ali=支付宝
        orderviewModel.payIndustryPayment(params)
    }

    //支付宝支付
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // mHandler is set to null in onDestroy, so a result that arrives after that point is
            // dropped.
            mHandler?.sendMessage(msg)
        }
        val thread = Thread(payRunnable)
        thread.start()
    }

    /**
     * Message code that tells mHandler a message carries an Alipay result.
     */
    private val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = @SuppressLint("HandlerLeak")
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper and handleMessage may touch views.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(msg.obj as Map<String, String>)
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                val resultInfo = payResult.result// 同步返回需要验证的信息
                // Only resultStatus "9000" counts as success: it shows a toast and reloads. Any
                // other status only shows the failure toast, and the order state shown still comes
                // from the server on the next load.
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    ToastUtils.showShort("支付成功")
                    //刷新列表
                    getOrderDetails()
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }

    //微信支付
    private fun wxPay(info: WxPayEntity) {
        // Copies the server's prepay fields into a PayReq and hands it to the WeChat app. appId
        // comes from ConstantsUrlUtils, not from the response. The timestamp is converted to text
        // because PayReq takes strings.
        val request = PayReq()
        request.appId = ConstantsUrlUtils.wx_appid
        request.partnerId = info.partnerid
        request.prepayId = info.prepayid
        request.nonceStr = info.noncestr
        request.timeStamp = info.timestamp.toString()
        request.packageValue = info.`package`
        request.sign = info.sign
        request.extData = "app data" // optional
        // Nothing here waits for WeChat's answer. On return to this screen, onResume reloads the
        // order and shows its current state.
        api!!.sendReq(request) //向微信终端发送数据
    }

    /**
     * 微信注册
     */
    private fun regToWx() {
        //通过WXAPIFactory工厂，获取wxapi的IWXAPI实例
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true) //为应用注册微信
        //将该app注册到微信
        if (api != null) {
            // createWXAPI is called with signature checking on, and registration uses the same app
            // id that wxPay later puts in each request.
            api!!.registerApp(ConstantsUrlUtils.wx_appid) //申请
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event == null) {
            return
        }
        val msg = event.msg
    }

    override fun onPause() {
        // Stopping the timer and socket here leaves no callback writing to views while the screen
        // is paused. The onResume reload brings them back if the state still needs them.
        super.onPause()
        //关闭订单倒计时，重新返回时再执行
        if (orderTimer != null) {
            orderTimer!!.cancel()
            orderTimer = null
        }

        if (wsBaseManager != null) {
            wsBaseManager!!.stopConnect()
            wsBaseManager = null
        }
    }

    override fun onDestroy() {
        // Unregistered before the other cleanup so no event is delivered to a destroyed screen.
        EventBus.getDefault().unregister(this) //反注册EventBus
        super.onDestroy()
        // Repeats the pause cleanup in case anything was started after the last onPause.
        if (orderTimer != null) {
            orderTimer!!.cancel()
            orderTimer = null
        }

        if (wsBaseManager != null) {
            wsBaseManager!!.stopConnect()
            wsBaseManager = null
        }

        // Dropping the handler means an Alipay result that arrives late is discarded rather than
        // reloading a destroyed screen.
        mHandler = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the details; other result codes do nothing.
        when (resultCode) {
            RESULT_OK -> {
                getOrderDetails()
            }

            else -> {
            }
        }
    }

}
