/*
 * Runs the order screen for a coupon bought from balance: it shows the coupon passed in the
 * intent, asks the view model for the user's purchase limit, lets the user change the quantity,
 * creates the order once, then pays through WeChat or Alipay. initData registers the observers and
 * then requests the limit. The limit response unlocks the buttons. A pay tap either creates the
 * order or reuses it, and both paths open PayDialog, whose choice sets pay_type before OrderPay.
 * The couponPay observer reads pay_type to route the response to wxPay or payV2. Alipay results
 * come back through mHandler and WeChat results through EventBus, and both end in payComplete or
 * finish.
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

import androidx.lifecycle.ViewModelProvider

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.CreateIndustryPaymentEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.CouponOrderDetailsAct
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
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
 * 余额提供
 * 商品下单
 */
class PlaceBalanceCouponAct : BaseActivity() {
    /**
     * Becomes true only when the server limit is nonzero. Until the limit response arrives, the
     * minus, plus and pay buttons only show the restriction toast.
     */
    private var isAvailableforPurchase: Boolean = false
    lateinit var viewModel:OrderPackageViewModel
    /**
     * Server limit on quantity. The pay button refuses when number exceeds it, e.g. a limit of 3
     * with number 4, but the plus button never caps number.
     */
    private var Quantity_that_can_be_ordered=0
    /**
     * Coupon taken from the intent in initData; click handlers and requests dereference it with
     * !!.
     */
    var data:ShopDetailEntity.Coupon? = null
    /**
     * Selected quantity. It starts at 1 and the minus button never takes it below 1.
     */
    var number=1
    lateinit var payDialog: PayDialog
    /**
     * Set once the create-order response arrives, so later pay taps reopen PayDialog for the same
     * order instead of creating another.
     */
    var create=false
    /**
     * Id of the created order. It is sent as "id" by OrderPay and handed to CouponOrderDetailsAct
     * by payComplete.
     */
    var coupon_id=""
    /**
     * "wx" or "ali", written by the PayDialog callbacks just before OrderPay; any value other than
     * "wx" makes the couponPay observer take the Alipay branch.
     */
    var pay_type=""
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy; WeChat result events reach onEventMainThread
        // only while the activity is registered.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy();
        // After this, an Alipay result still running on its thread is dropped, because payV2 sends
        // through mHandler?.
        mHandler?.let {
            mHandler=null
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_place_balancecoupon_order
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="提交订单"

        payDialog= PayDialog(this)
    }

    override fun initData() {
        viewModel=ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Fires when the order is created. The loosely typed payload is serialized to JSON and
        // parsed back to read it as CreateIndustryPaymentEntity.
        viewModel.balanceCouponData?.observe(this,{
            val str=Gson().toJson(it.data)
            val entity=Gson().fromJson<CreateIndustryPaymentEntity>(str,object :TypeToken<CreateIndustryPaymentEntity>(){}.type)
            LogUtils.d("数据----------》",entity.toString())
            create=true
            coupon_id= entity.id.toString()
            payDialog.show()
            // The listener is set again each time the dialog opens; it makes the same two choices
            // as the pay-button path.
            payDialog.setOnSelClickListener(object :PayDialog.OnSelClickListener{
                override fun onWxpay() {
                    pay_type="wx"
                    payDialog.dismiss()
                    OrderPay("wechat_app")
                }

                override fun onAlipay() {
                    pay_type="ali"
                    payDialog.dismiss()
                    OrderPay("alipay_app")
                }

            })

            LogUtils.d("创建余额订单成功--------->",it.data)

        })
        // Payment parameters from the server. For "wx" the payload is mapped onto WxPayEntity;
        // otherwise it is treated as a list whose first element's string is the Alipay order
        // string.
        viewModel.couponPay?.observe(this,{
            LogUtils.d("调起支付成功------->")
            val data=it.data
            if (pay_type=="wx"){
                val str=Gson().toJson(data)
                val entity=Gson().fromJson<WxPayEntity>(str,object :TypeToken<WxPayEntity>(){}.type)
                wxPay(entity)
                LogUtils.d("微信------>",str)

            }else{
                // Throws if the payload is not an ArrayList, and list[0] throws on an empty list.
                var list=data as ArrayList<*>
                val str=list[0].toString()
                payV2(str)
                LogUtils.d("支付宝----->",str)

            }

        })

        // The item and the bottom bar are shown and the progress view is hidden whatever limit
        // comes back.
        viewModel.balanceAvailableforPurchaseData?.observe(this, {
            findViewById<View>(R.id.item_PlaceBalance).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_PlaceBalance_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id._progress).visibility = View.GONE
            //商品限购数量
            Quantity_that_can_be_ordered=it.data.max_number
            // A limit of 0 leaves isAvailableforPurchase false, so every button keeps showing the
            // restriction toast.
            if (Quantity_that_can_be_ordered==0){
                ToastUtils.showShort("商品限购,您无购买权限")
            }else{
                isAvailableforPurchase=true
            }
            LogUtils.d("余额可提供购买",it.data.max_number)

        })


        // Expects extras holding a Serializable under "data"; both the !! and the cast throw
        // otherwise.
        val bundle: Bundle = intent.extras!!
        val data: ShopDetailEntity.Coupon =
            bundle.getSerializable("data") as ShopDetailEntity.Coupon
        this.data=data
        setDatas(data)

        // Must run before any wxPay call, since wxPay dereferences api with !!.
        regToWx()

        // Runs after this.data is assigned, because the request reads data!!.id.
        getBalanceAvailableforPurchase()
    }

    private fun getBalanceAvailableforPurchase() {
        val  map=HashMap<String,String>()
        map.put("role","user")
        map.put("coupons_id",data!!.id)
        viewModel.getBalanceAvailableforPurchase(map)
    }

    /**
     * type is the method string sent to the server; the answer arrives in the couponPay observer.
     */
    fun OrderPay(type:String) {
        val  map=HashMap<String,String>()
        map.put("role","user")
        map.put("id",coupon_id)
        map.put("method",type)
        viewModel.couponPay(map)

    }

    private fun setDatas(data: ShopDetailEntity.Coupon) {
        // The first render uses number 1, so the total shown equals the unit purchase_price.
        findViewById<TextView>(R.id.tv_PlaceBalance_num).text = "共$number" + "件,"
        findViewById<TextView>(R.id.tv_PlaceBalance_money).text = "￥" + data.purchase_price
        findViewById<TextView>(R.id.couponname).text = data.name
        findViewById<TextView>(R.id.tv_coupon_money).text = "￥" + data.purchase_price
        findViewById<TextView>(R.id.tv_couponname).text = "￥" + data.reduction
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.coupon_image_reduce).setOnClickListener {
            if (!isAvailableforPurchase){
                ToastUtils.showShort("商品限购,您无购买权限")
                return@setOnClickListener
            }
            // Totals use BigDecimal for exact decimals. With price "9.90" and number 3, one tap
            // gives number 2 and a total of ￥19.80.
            if (number!=1){
                number--
                val multiply: BigDecimal = BigDecimal(data!!.purchase_price).multiply(BigDecimal(number))
                findViewById<TextView>(R.id.tv_coupon_Rush_to_buys).text=number.toString()
                findViewById<TextView>(R.id.tv_PlaceBalance_num).text = "共$number" + "件,"
                findViewById<TextView>(R.id.tv_PlaceBalance_money).text = "￥$multiply"
            }
        }

        findViewById<ImageView>(R.id.coupon_image_plus).setOnClickListener {
            if (!isAvailableforPurchase){
                ToastUtils.showShort("商品限购,您无购买权限")
                return@setOnClickListener
            }
            // Nothing limits the count here; the limit is checked only when paying.
            number++
            val multiply: BigDecimal = BigDecimal(data!!.purchase_price).multiply(BigDecimal(number))
            findViewById<TextView>(R.id.tv_coupon_Rush_to_buys).text=number.toString()
            findViewById<TextView>(R.id.tv_PlaceBalance_num).text = "共$number" + "件,"
            findViewById<TextView>(R.id.tv_PlaceBalance_money).text = "￥$multiply"

        }

        findViewById<TextView>(R.id.tv_balancecoupon_pay).setOnClickListener {

            if (!isAvailableforPurchase){
                ToastUtils.showShort("商品限购,您无购买权限")
                return@setOnClickListener
            }
            // The checks run in order: availability, then quantity against the limit, then create
            // or reuse the order.
            if (number>Quantity_that_can_be_ordered){
                ToastUtils.showShort("商品限购,您无购买权限")
                return@setOnClickListener
            }
            if (!create){
                createOrder()
            }else{
                payDialog.show()
                payDialog.setOnSelClickListener(object :PayDialog.OnSelClickListener{
                    override fun onWxpay() {
                        pay_type="wx"
                        payDialog.dismiss()
                        OrderPay("wechat_app")
                    }

                    override fun onAlipay() {
                        pay_type="ali"
                        payDialog.dismiss()
                        OrderPay("alipay_app")
                    }

                })
            }

        }


    }

    private fun createOrder() {
       val  map=HashMap<String,String>()
        map.put("role","user")
        map.put("coupons_id",data!!.id)
        // The note is trimmed and is sent only when something remains.
        if (findViewById<EditText>(R.id.edit_coupon_content).text.trim().toString().isNotEmpty()){
            map.put("user_note",findViewById<EditText>(R.id.edit_coupon_content).text.trim().toString())
        }
        // The quantity is fixed at creation. Once create is true, later quantity changes are not
        // sent with the payment.
        map.put("num",number.toString())
        viewModel.createBalanceCoupon(map)


    }

    fun payV2(orderInfo:String){
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // map goes back to the main thread through mHandler tagged SDK_PAY_FLAG.
        val payRunnable: Runnable = object : Runnable {
            override fun run() {
                val alipay = PayTask(this@PlaceBalanceCouponAct )
                val result: Map<String, String?> = alipay.payV2(orderInfo,true)
                Log.i("msp", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler?.sendMessage(msg)
            }
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private fun wxPay(entity: WxPayEntity) {
        // Builds the WeChat request from the server-signed fields plus the app id. The outcome
        // arrives later as a MsgEvent, not as a return value.
        val request: PayReq =PayReq()
        request.appId =ConstantsUrlUtils.wx_appid
        request.partnerId = entity.partnerid
        request.prepayId = entity.prepayid
        request.nonceStr = entity.noncestr
        // PayReq fields are strings, so the numeric timestamp is converted.
        request.timeStamp = entity.timestamp.toString()
        request.packageValue = entity.`package`
        request.sign = entity.sign
        request.extData = "app data"


        api!!.sendReq(request)

    }

    //支付成功页面
    private fun payComplete() {
        // Opens the order details with the created order id, then closes this screen.
        val bundle = Bundle()
        bundle.putString("coupon_id", this.coupon_id)
        UIHelperUtils.jump(this.getContext(), CouponOrderDetailsAct::class.java,bundle)
        finish()
    }
    private val SDK_PAY_FLAG = 1



    /**
     * Receives Alipay results posted from the payV2 thread; messages with other what values are
     * ignored.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {

            if (msg.what==SDK_PAY_FLAG){
                // Wraps the raw map in PayResult; the status is compared as a string.
                val result=PayResult(msg.obj as Map<String, String>)
                val resultStatus: String = result.getResultStatus()

                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功

                    ToastUtils.showShort("支付成功")
                    payComplete()

                } else {
                    // 判断resultStatus 不是9000则代表可能支付失败
                    ToastUtils.showShort("支付失败")
                    // Any other status closes the screen without opening the order details.
                    finish()

                }
            }
        }
    }

    private fun regToWx() {
        // Registers the app id with WeChat so that sendReq in wxPay can reach the WeChat app.
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }


    /** 订阅事件的方法，注意方法修饰符  */
    @Subscribe(threadMode = ThreadMode.MAIN) // ThreadMode.MAIN 表示接收事件的方法应该在主线程执行
    fun onEventMainThread(event: MsgEvent?) {
        // A null event is ignored, and so are messages other than the two matched below.
        if (event == null) {
            return
        }
        when {
            // Mirrors the Alipay success path: toast, then payComplete.
            event.msg == "EVENT_WECHAT_PAY_SUCCESS" -> {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            }
            event.msg == "EVENT_WECHAT_PAY_FAIL" -> {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
                finish()
            }
        }
    }
}
