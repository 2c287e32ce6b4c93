/*
 * Shows one coupon or stored-value order, fetched by the id passed in the "coupon_id" extra, and
 * lets the user pay, cancel, or open the refund screens. initData attaches LiveData observers, and
 * each onResume calls getCouponOrderData; the details observer then hands the entity to setData,
 * which fills the views for its state_order. Paying runs through PayDialog, then pay_type, then
 * OrderPay, then the couponPay observer, which picks wxPay or payV2 by pay_type. Alipay results
 * come back through mHandler and WeChat results through EventBus, and a successful payment
 * refetches the order, as a confirmed cancel does. setData depends on the lateinit drawables and
 * adapter that initView creates.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.CouponOrderDetailEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.adapter.CouponOrderAdapter
import com.melrera.goujinbao.ui.adapter.ViewPagerFragmentAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.ui.fragment.QrCodeFragment
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.SystemCallUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_couponorder_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的-优惠券订单详情
 */
class CouponOrderDetailsAct : BaseActivity() {

    /**
     * Order id sent as "order_id" when fetching details and as "id" when paying or cancelling.
     */
    var coupon_id: String = ""
    lateinit var viewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel
    lateinit var orderAdapter: CouponOrderAdapter
    /**
     * Status icon for pending, cancelled, to-be-used and refunding orders; order_status2 is used
     * only for completed ones.
     */
    lateinit var order_status1: Drawable
    lateinit var order_status2: Drawable
    /**
     * Set to "wx" or "ali" by the pay dialog. The couponPay observer reads it, and any value other
     * than "wx" takes the Alipay branch.
     */
    internal var pay_type: String = ""
    lateinit var payDialog: PayDialog

    /**
     * Message tag for Alipay results posted from the payment thread to mHandler.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Created in regToWx; wxPay dereferences it with !!, so payment must come after initData.
     */
    private var api: IWXAPI? = null
    var scale: Float = 0f
    var padding = 0
    /**
     * Stays 0 until the dot row has been built once. setData runs on every refresh, and without
     * this guard each refresh would append another set of dots.
     */
    var first = 0
    /**
     * Index of the currently enabled dot; it starts at 0, matching the first dot enabled after
     * initDots.
     */
    var selectedDot = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for WeChat payment result events and unregistered in onDestroy.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int = R.layout.activity_couponorder_details


    override fun initData() {
        scale = this.resources.displayMetrics.density
        // Converts 10dp to pixels with rounding, e.g. density 3.0 gives 10 * 3 + 0.5 = 30.5, so
        // 30px.
        padding = (10 * scale + 0.5f).toInt()

        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)

        //支付
        orderviewModel.couponPay?.observe(this, Observer {
            LogUtils.d("调起支付成功------->")
            var data = it.data

            if (pay_type == "wx") {
                // A JSON round trip turns whatever generic structure data holds into a typed
                // WxPayEntity.
                var str = Gson().toJson(data)
                var wxPayEntity =
                    Gson().fromJson<WxPayEntity>(str, object : TypeToken<WxPayEntity>() {}.type)

                wxPay(wxPayEntity)
                LogUtils.d("微信------>", str)
            } else {
                // Expects a list whose first element is the Alipay order string. Any other type
                // throws ClassCastException, and an empty list throws an index error.
                var str: String = (data as ArrayList<*>)[0].toString()
                payV2(str)
                LogUtils.d("支付宝----->", str)
            }
        })

        //优惠券详情
        viewModel.couponOrderDetailsData?.observe(this, Observer {
            LogUtils.d("优惠券详情 -------->", (it.data as CouponOrderDetailEntity).toString())

            setData(it.data as CouponOrderDetailEntity)

        })

        //取消优惠券订单
        viewModel.cancelCouponOrderData?.observe(this, Observer {
            LogUtils.d("取消订单成功-------->")
            getCouponOrderData()

        })


        val bundle = intent?.extras
        // If the extra is absent, calling toString on null yields the text "null", which is then
        // used as the id.
        coupon_id = bundle?.getString("coupon_id").toString()

        regToWx()
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so returning from the refund or payment screens shows the
        // current state.
        getCouponOrderData()
    }


    /**
     * Fills the fields shared by all orders, then shows or hides sections by state_order.
     * order_type "0" is a package purchase, and any other value is treated as stored value.
     */
    private fun setData(data: CouponOrderDetailEntity) {
        var list = ArrayList<CouponOrderDetailEntity>()

        tv_coupon_Merchant_name.text = data.merchant_name

        if (data.order_type == "0") {
            //购买优惠券
            tv_title.text = "订单详情"
            tv_pay_money.text = "已付金额：￥" + data.total_price

        } else {
            //储值
            tv_title.text = "余额详情"
            tv_pay_money.text = "付完款后金额直接储存到对应的店铺余额"
        }
        order_number.text = data.order_no
        //套餐
        tv_packageorder.text = data.kind
        // create_at and pay_at must be numeric strings; toLong throws NumberFormatException
        // otherwise.
        tv_ordertime.text = DateUtils.timestampToDateTime(data.create_at.toLong())
        tv_To_be_paid.text = "￥" + data.total_price

        // An empty pay_type means no payment was made, so the payment method, payment time and
        // write-off rows are hidden.
        if (data.pay_type == "") {
            rl_coupon_paytype.visibility = View.GONE
            rl_coupon_paytime.visibility = View.GONE
            rl_coupon_Writeoff.visibility = View.GONE

        }

        // The adapter gets the same entity purchase_num times, e.g. "3" gives three rows. With "0"
        // the loop never runs and the adapter keeps its previous list.
        for (i in 0 until data.purchase_num.toInt()) {
            list.add(data)
            orderAdapter.setList(list)


        }


        // "0" pending payment, "-1" cancelled or refunded, "1" to be used, "2" completed, "4"
        // refunding. Any other value leaves these views as they were, apart from the shared fields
        // above.
        when (data.state_order) {
            //待支付
            "0" -> {
                tv_order_status.text = "待支付"
                tv_order_status.setCompoundDrawables(order_status1, null, null, null)
                tv_order_status.compoundDrawablePadding = padding
                ll_couponorder_apply_button.visibility = View.VISIBLE
                tv_couponorder_reapply.visibility = View.VISIBLE
                tv_cancel_couponorder_apply.visibility = View.VISIBLE
            }
            //已取消
            "-1" -> {
                tv_order_status.text = "已取消"
                if (data.state_pay == "0") {
                    tv_order_status.text = "已取消"
                }
                // state_pay "1" marks a cancelled order that had been paid, so it reads as
                // refunded.
                if (data.state_pay == "1") {
                    tv_order_status.text = "已退款"
                }
                ll_coupon_Write_off_code.visibility = View.GONE
                tv_order_status.setCompoundDrawables(order_status1, null, null, null)
                tv_order_status.compoundDrawablePadding = padding
                ll_couponorder_apply_button.visibility = View.GONE
                tv_refund_coupon_details.visibility = View.GONE
                ll_tv_To_be_paid.visibility = View.GONE
                tv_To_be_paid.visibility = View.GONE
                tv_Apply_for_refund.visibility = View.GONE
                tv_couponorder_reapply.visibility = View.GONE
                tv_cancel_couponorder_apply.visibility = View.GONE
                if (data.pay_type == "") {
                    rl_coupon_paytype.visibility = View.GONE
                    rl_coupon_paytime.visibility = View.GONE
                    rl_coupon_Writeoff.visibility = View.GONE
                }
                // is_refund "2" brings back the button row showing only the refund-details link.
                if (data.is_refund == "2") {
                    ll_couponorder_apply_button.visibility = View.VISIBLE
                    tv_refund_coupon_details.visibility = View.VISIBLE
                    rl_coupon_paytime.visibility = View.GONE
                    rl_coupon_Writeoff.visibility = View.GONE
                }
            }
            //待使用
            "1" -> {
                var qrFragments = ArrayList<QrCodeFragment>()
                ll_couponorder_apply_button.visibility = View.VISIBLE
                tv_refund_coupon_details.visibility = View.GONE
                rl_coupon_Writeoff.visibility = View.GONE
                tv_Apply_for_refund.visibility = View.VISIBLE
                ll_coupon_Write_off_code.visibility = View.VISIBLE
                // Dots are built only for more than one code, and the first one is enabled to
                // match page 0. A single code hides the dot row.
                if (first == 0) {
                    if (data.coupon_no.size > 1) {
                        first = 1
                        initDots(
                            context,
                            data.coupon_no.size,
                            findViewById(R.id.ll_coupon_qrcode_addView)
                        )
                        findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).getChildAt(0)
                            .isEnabled = true
                    } else {
                        findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).visibility =
                            View.GONE
                    }
                }

                var num = 0
                // One QrCodeFragment per code, each given type 1 and its code entry. Used codes
                // (is_use "1") are counted, e.g. three codes with one used give num = 1.
                for (i in 0 until data.coupon_no.size) {
                    val bundle = Bundle()
                    bundle.putInt("type", 1)
                    bundle.putSerializable("coupon_no", data.coupon_no[i])
                    val qrCodeFragment = QrCodeFragment()
                    qrCodeFragment.arguments = bundle
                    qrFragments.add(qrCodeFragment)
                    if (data.coupon_no[i].is_use == "1") {
                        num = num + 1

                    }
                }

                // Keeps every code page alive. ViewPager2 accepts only 1 or more (or its default
                // constant) here, so this relies on coupon_no being non-empty.
                coupon_qrcode_viewpage2.offscreenPageLimit = data.coupon_no.size
                coupon_qrcode_viewpage2.adapter = ViewPagerFragmentAdapter(this, qrFragments)


                coupon_qrcode_viewpage2.registerOnPageChangeCallback(object :
                    ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        // The size check matches the dot setup; with one code no dots exist. E.g.
                        // moving from page 0 to 2 disables child 0, enables child 2 and sets
                        // selectedDot to 2.
                        if (data.coupon_no.size > 1) {
                            findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).getChildAt(
                                selectedDot
                            ).isEnabled =
                                false
                            findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).getChildAt(
                                position
                            ).isEnabled =
                                true
                            // selectedDot remembers the dot that is lit, so the next selection turns
                            // that one off before lighting the new position.
                            selectedDot = position
                        }
                        super.onPageSelected(position)
                    }

                })

                // Shows purchase_num as the total and the counted used codes as already written
                // off.
                tv_coupon_Usable_num.text =
                    "本单可核销套餐" + data.purchase_num +
                            ",已核销套餐" + num


                tv_order_status.text = "待使用"
                tv_order_status.setCompoundDrawables(order_status1, null, null, null)
                tv_order_status.compoundDrawablePadding = padding

                tv_coupons_pay_times.text = DateUtils.timestampToDateTime(data.pay_at.toLong())
                tv_coupons_Written_off_quantity.text = num.toString()


            }
            //已完成
            "2" -> {
                var qrFragments = ArrayList<QrCodeFragment>()
                tv_order_status.text = "已使用"

                // order_type "1" is stored value: there are no codes to show, and the "to use"
                // button opens the balance screen.
                if (data.order_type == "1") {
                    //储值
                    ll_coupon_Write_off_code.visibility = View.GONE
                    ll_couponorder_apply_button.visibility = View.VISIBLE
                    tv_to_use.visibility = View.VISIBLE
                    tv_coupons_pay_times.text = DateUtils.timestampToDateTime(data.pay_at.toLong())
                    rl_coupon_Writeoff.visibility = View.GONE
                } else {
                    //套餐
                    tv_coupons_pay_times.text = DateUtils.timestampToDateTime(data.pay_at.toLong())
                    tv_coupons_Written_off_quantity.text = "0"
                    ll_coupon_Write_off_code.visibility = View.GONE
                    var num = 0
                    // Same one-time dot setup as in the to-be-used branch.
                    if (first == 0) {
                        if (data.coupon_no.size > 1) {
                            first = 1
                            initDots(
                                context,
                                data.coupon_no.size,
                                findViewById(R.id.ll_coupon_qrcode_addView)
                            )
                            findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).getChildAt(0)
                                .isEnabled = true
                        } else {
                            findViewById<LinearLayout>(R.id.ll_coupon_qrcode_addView).visibility =
                                View.GONE
                        }
                    }
                    // Only the used-code count from this loop reaches the screen, as the
                    // written-off quantity.
                    for (i in 0 until data.coupon_no.size) {
                        val bundle = Bundle()
                        bundle.putInt("type", 1)
                        bundle.putSerializable("coupon_no", data.coupon_no[i])
                        val qrCodeFragment = QrCodeFragment()
                        qrCodeFragment.arguments = bundle
                        qrFragments.add(qrCodeFragment)
                        if (data.coupon_no[i].is_use == "1") {
                            num = num + 1

                        }
                    }
                    tv_coupons_Written_off_quantity.text = num.toString()

                    ll_couponorder_apply_button.visibility = View.GONE


                }
                tv_order_status.setCompoundDrawables(order_status2, null, null, null)
                tv_order_status.compoundDrawablePadding = padding
                tv_refund_coupon_details.visibility = View.GONE
            }
            "4" -> {
                // Refunding: counts used codes, shows the refund-details link, and hides the pay,
                // cancel and refund actions.
                var num = 0
                for (i in 0 until data.coupon_no.size) {
                    if (data.coupon_no[i].is_use == "1") {
                        num = num + 1

                    }
                }
                tv_order_status.text = "退款中"
                ll_coupon_Write_off_code.visibility = View.GONE
                tv_coupons_pay_times.text = DateUtils.timestampToDateTime(data.pay_at.toLong())
                tv_coupons_Written_off_quantity.text = num.toString()
                tv_order_status.setCompoundDrawables(order_status1, null, null, null)
                tv_order_status.compoundDrawablePadding = padding
                ll_couponorder_apply_button.visibility = View.VISIBLE
                tv_refund_coupon_details.visibility = View.VISIBLE
                tv_cancel_couponorder_apply.visibility = View.GONE
                tv_couponorder_reapply.visibility = View.GONE
                tv_Apply_for_refund.visibility = View.GONE
            }


        }
        // The progress view is swapped for the content once any order data has been applied.
        _progress.visibility = View.GONE
        nestScrollView.visibility = View.VISIBLE
    }

    /* 布局中小点的初始化 */
    fun initDots(context: Context, num: Int, linearLayout: LinearLayout) {
        for (i in 0 until num) {
            val point = View(context)
            point.setBackgroundResource(R.drawable.select_qrcode)
            point.isEnabled = false
            // 设置点的宽高
            val layoutParams = LinearLayout.LayoutParams(30, 30)
            if (i != 0) {
                // 设置点之间的间距
                layoutParams.leftMargin = 10
            }
            linearLayout.addView(point, layoutParams)

        }
    }

    /**
     * Registers the app id with the WeChat SDK, which must happen before wxPay's sendReq.
     */
    private fun regToWx() {
        //通过WXAPIFactory工厂获取IWXApI的示例
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        //将应用的appId注册到微信
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * Asks for the details as role "user". The result arrives asynchronously through
     * couponOrderDetailsData, which calls setData.
     */
    private fun getCouponOrderData() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["order_id"] = coupon_id
        viewModel.getCouponOrderDetails(map)
    }

    /**
     * Receives Alipay results on the thread that created the activity, since payV2 runs PayTask on
     * a worker thread. Status "9000" is treated as success and refetches the order; every other
     * status shows a failure toast.
     */
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtils.showShort("支付成功")
                        getCouponOrderData()
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showShort("支付失败")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map
     * is posted to mHandler tagged with SDK_PAY_FLAG. Once onDestroy has cleared mHandler, the ?.
     * call drops the result.
     */
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this)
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
     * Copies the server-signed fields into a PayReq and hands it to WeChat. The outcome is handled
     * later by onEventMainThread; timestamp is converted because PayReq takes strings.
     */
    private fun wxPay(entity: WxPayEntity) {
        val req = PayReq()
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = entity.partnerid
        req.prepayId = entity.prepayid
        req.nonceStr = entity.noncestr
        req.timeStamp = entity.timestamp.toString()
        req.packageValue = entity.`package`
        req.sign = entity.sign
        req.extData = "app data" // optional
        api!!.sendReq(req)
    }

    //订单支付
    internal fun OrderPay(type: String) {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["id"] = coupon_id
        map["method"] = type
        orderviewModel.couponPay(map)
    }

    /**
     * Loads the status icons and gives them bounds, because setCompoundDrawables draws with the
     * drawable's existing bounds. The !! throws if a resource cannot be loaded.
     */
    override fun initView() {
        order_status1 = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.canceled_icon, null
        )!!

        order_status2 = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.completed_icon, null
        )!!


        order_status1.setBounds(
            0, 0, order_status1.minimumWidth, order_status1.minimumHeight
        )

        order_status2.setBounds(
            0, 0, order_status2.minimumWidth, order_status2.minimumHeight
        )

        payDialog = PayDialog(this)

        orderAdapter = CouponOrderAdapter()

        // Nested scrolling is turned off so the list scrolls with the outer nestScrollView.
        recyclerview_coupon.isNestedScrollingEnabled = false
        recyclerview_coupon.layoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerview_coupon.adapter = orderAdapter
    }

    override fun initListener() {
        tv_to_use.setOnClickListener {
            LoginUtils.isLogin(
                this,
                MyVoucherBalanceAct::class.java,
                Bundle()
            )
        }
        //退款详情
        tv_refund_coupon_details.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", coupon_id)
            bundle.putString("order_type", "coupons")
            UIHelperUtils.jump(context, RefundDetailsAct::class.java, bundle)
        }

        image_back.setOnClickListener { finish() }

        tv_copy_2.setOnClickListener {
            // Copies the displayed order number, trimmed, to the clipboard.
            var str: String = order_number.text.trim().toString()
            SystemCallUtils.copy(this, str)

        }

        tv_cancel_couponorder_apply.setOnClickListener {
            showClearDialog()
        }

        tv_couponorder_reapply.setOnClickListener {
            // The dialog opens only when ClickUtils.isFastClicks returns true. Its selection
            // listener is set again on each opening.
            if (ClickUtils.isFastClicks()) {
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


        }

        //申请退款
        tv_Apply_for_refund.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", coupon_id)
            bundle.putString("order_type", "coupons")
            UIHelperUtils.jump(this, ApplyforrefundAct::class.java, bundle)
        }
    }


    /**
     * Handles WeChat payment outcome messages on the main thread. Success refetches the order;
     * other messages and a null event are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        event?.let {
            if (it.msg == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                getCouponOrderData()
            } else if (it.msg == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
            }
        }
    }

    /**
     * Unregisters from EventBus and clears mHandler, so an Alipay result posted afterwards is not
     * handled.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) mHandler = null
    }

    //取消订单
    private fun showClearDialog() {
        val builder = AlertDialog.Builder(this)
        //设置提示对话框
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        //设置确定按钮
        builder.setPositiveButton("确定") { _, _ -> cancelOrder() }
        //设置取消按钮
        builder.setNegativeButton("取消", null)
        //显示对话框
        builder.show()
    }

    /**
     * The response reaches the cancelCouponOrderData observer, which reloads the details.
     */
    private fun cancelOrder() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["id"] = coupon_id
        viewModel.cancelCouponOrder(map)
    }


}
