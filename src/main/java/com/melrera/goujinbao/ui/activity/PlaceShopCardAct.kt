/*
 * Shows one membership card taken from the launching intent, lets the user change the quantity,
 * creates an order for it and then pays for that order with WeChat or Alipay. initData reads the
 * card and sets up two view-model observers: the first receives the new order number and opens the
 * payment dialog, and the second receives the payment parameters for the chosen method. Alipay
 * runs on a worker thread and posts its result back through mHandler, while the WeChat result
 * arrives as an EventBus message, and each outcome ends the activity. Payment depends on
 * order_number and pay_type set in the earlier steps, so an order must be created before payment
 * is requested.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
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
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 会员卡购生成订单
 */
class PlaceShopCardAct : BaseActivity() {

    lateinit var viewModel: OrderPackageViewModel
    /**
     * Card read from the intent extras in initData; setData, the quantity buttons and createOrder
     * all dereference it.
     */
    var card_data: ShopDetailEntity.Branch_cardItem? = null
    /**
     * Quantity to buy, starting at 1; the minus button never lowers it below 1.
     */
    var number = 1
    var _id = ""
    /**
     * Set to "wx" or "ali" when a method is picked in the dialog, so the payment observer knows
     * how to read the server reply.
     */
    var pay_type = ""
    /**
     * Filled from the order-creation reply and sent back with the payment request.
     */
    private var order_number = ""
    lateinit var payDialog: PayDialog
    /**
     * Message code that tags Alipay results posted to mHandler.
     */
    private val SDK_PAY_FLAG = 1
    private var api: IWXAPI? = null
    /**
     * Created without a Looper argument, so it is bound to the thread building the activity and
     * handles the Alipay outcome there, where toasts and finish can run.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                @Suppress("UNCHECKED_CAST")
                val resultMap = msg.obj as Map<String?, String?>
                @Suppress("deprecation")
                val payResult = PayResult(resultMap)
                @Suppress("deprecation")
                val resultInfo = payResult.result // 同步返回需要验证的信息
                @Suppress("deprecation")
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


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy so the WeChat payment event reaches this
        // screen.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }


    override fun initData() {

        val bundle = intent.extras
        // The card arrives as a Serializable under the key "card".
        card_data =
            bundle?.getSerializable("card") as ShopDetailEntity.Branch_cardItem
        setData(card_data!!)

        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // The order-creation reply carries a list whose first element is taken as the order
        // number.
        viewModel.shopcardOrderData?.let {
            it.observe(this, Observer {
                LogUtils.d("创建订单成功", it.data.toString())
                order_number = (it.data as ArrayList<*>)[0] as String
                payDialog.show()
                // The listener is set again on every reply, and each choice records pay_type
                // before requesting payment so the second observer can parse the result.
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
                LogUtils.d("是什么2-------->", order_number)
            })
        }

        viewModel.payshopcardOrderData?.let {
            it.observe(this, Observer {

                val data = it.data
                // WeChat replies with an object, turned into WxPayEntity by serialising it to JSON
                // and parsing that back; Alipay replies with a list whose first element is the
                // order string passed to payV2.
                if (pay_type == "wx") {
                    val orderInfo = Gson().toJson(data)
                    var wxPayEntity: WxPayEntity =
                        Gson().fromJson(orderInfo, object : TypeToken<WxPayEntity>() {}.type)
                    wxPay(wxPayEntity)
                    LogUtils.d("微信------>", orderInfo)
                } else {
                    val orderInfo = (data as ArrayList<*>)[0].toString()
                    payV2(orderInfo)
                    LogUtils.d("支付宝----->", orderInfo)
                }
        })
    }
    // The WeChat API object must exist before wxPay runs, because wxPay dereferences it.
    regToWx()
}

/**
 * Fills the card views with the price of a single unit, then hides the progress view and shows the
 * order item and bottom bar.
 */
private fun setData(card_data: ShopDetailEntity.Branch_cardItem) {
    GlideUtils.displayImageNet(findViewById(R.id.shop_card_pic), card_data.pic_url)
    findViewById<TextView>(R.id.tv_packagename).text = card_data.card_name
    findViewById<TextView>(R.id.tv_concessionalrate).text = "￥" + card_data.price
    findViewById<TextView>(R.id.tv_shopcard_num).text = "共" + number + "件,"
    findViewById<TextView>(R.id.tv_shopcard_money).text = "￥" + card_data.price
    findViewById<View>(R.id._progress).visibility = View.GONE
    findViewById<View>(R.id.item_place_shopcard).visibility = View.VISIBLE
    findViewById<RelativeLayout>(R.id.rl_shopcard_bottom).visibility = View.VISIBLE
}

private fun regToWx() {
    api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
    api?.registerApp(ConstantsUrlUtils.wx_appid)
}


override fun initView() {
    findViewById<TextView>(R.id.tv_title).text = "提交订单"
    // Created here because the order-creation observer shows it.
    payDialog = PayDialog(this)
}

override fun initListener() {
    findViewById<ImageView>(R.id.image_back).setOnClickListener {
        finish()
    }
    // A created order triggers the first observer, which opens the payment dialog.
    findViewById<TextView>(R.id.tv_shopcard_pay).setOnClickListener {
        if (ClickUtils.isFastClick()) {
            createOrder()
        }
    }

    findViewById<ImageView>(R.id.shopcard_image_reduce).setOnClickListener {
        if (number != 1) {
            number--
            findViewById<TextView>(R.id.tv_Rush_to_buy).text = number.toString()
            findViewById<TextView>(R.id.tv_shopcard_num).text = "共" + number + "件,"
            // The total is the price times the quantity in BigDecimal; for example, 3 units at a
            // price of 10 display ￥30.
            val total: BigDecimal =
                BigDecimal(card_data!!.price).multiply(BigDecimal(number))
            findViewById<TextView>(R.id.tv_shopcard_money).text = "￥" + total
        }
    }

    // There is no upper limit on quantity here.
    findViewById<ImageView>(R.id.shopcard_image_plus).setOnClickListener {
        number++
        findViewById<TextView>(R.id.tv_Rush_to_buy).text = number.toString()
        findViewById<TextView>(R.id.tv_shopcard_num).text = "共" + number + "件,"
        val total: BigDecimal =
            BigDecimal(card_data!!.price).multiply(BigDecimal(number))
        findViewById<TextView>(R.id.tv_shopcard_money).text = "￥" + total
    }
}

override fun getLayoutId(): Int {
    return R.layout.activity_place_shopcard_order
}

/**
 * Sends the card id, quantity and trimmed note, and the reply arrives in the shopcardOrderData
 * observer.
 */
private fun createOrder() {
    val hashMap = HashMap<String, String>()
    hashMap["role"] = "user"
    hashMap["card_basic_id"] = card_data!!.id
    hashMap["purchase_num"] = number.toString()
    hashMap["order_note"] = findViewById<EditText>(R.id.edit_shopcard_content).text.trim().toString()
    viewModel.createShopCardOrder(hashMap)
}

/**
 * Requests payment parameters for the current order_number with method "wechat_app" or
 * "alipay_app", and the reply arrives in the payshopcardOrderData observer.
 */
fun OrderPay(type: String) {
    val hashMap = HashMap<String, String>()
    hashMap["role"] = "user"
    hashMap["order_number"] = order_number //订单id
    hashMap["method"] = type
    viewModel.payShopCardOrder(hashMap)
}

/**
 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result
 * map to mHandler for handling on the main thread.
 */
fun payV2(orderInfo: String) {
    val payRunnable = Runnable {
        val alipay = PayTask(this@PlaceShopCardAct)
        val result = alipay.payV2(orderInfo, true)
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
 * Copies the server's WeChat fields into a PayReq and sends it, and the outcome comes back as a
 * MsgEvent handled in onEventMainThread.
 */
private fun wxPay(wxPayEntity: WxPayEntity) {
    val req = PayReq()
    req.appId = ConstantsUrlUtils.wx_appid
    req.partnerId = wxPayEntity.partnerid
    req.prepayId = wxPayEntity.prepayid
    req.nonceStr = wxPayEntity.noncestr
    req.timeStamp = wxPayEntity.timestamp.toString()
    req.packageValue = wxPayEntity.`package`
    req.sign = wxPayEntity.sign
    req.extData = "app data"
    api!!.sendReq(req)
}

private fun payComplete() {
    finish()
}

@Subscribe(threadMode = ThreadMode.MAIN)
fun onEventMainThread(event: MsgEvent?) {
    if (event != null) {
        val msg: String = event.msg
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
    EventBus.getDefault().unregister(this)
    super.onDestroy()
    // Clearing mHandler means an Alipay result that arrives after destruction is dropped, since
    // payV2 sends through mHandler?.
    if (mHandler != null) {
        mHandler = null
    }
}
}
