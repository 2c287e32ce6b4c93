/*
 * Lets the user spend a stored balance at one shop branch, with the whole flow running through a
 * few shared fields. initData reads the balance item from the intent, shows it and subscribes to
 * the view model's usage result. createOrder checks the typed amount against the locally held
 * balance before asking the view model to record the usage. Each usage result opens a QR code
 * dialog and a websocket keyed by the returned usage log id. A socket message with code 200 or 500
 * closes the dialog and jumps to the success or failure screen. The fields data, shopBalance,
 * use_money, qrCodeDialog and wsBaseManager carry state between these steps.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem
import com.melrera.goujinbao.entity.ShopBalancePaymentQrCodeEntity
import com.melrera.goujinbao.entity.ShopBalanceUsageEntity
import com.melrera.goujinbao.entity.SkReceiveMessageEntity
import com.melrera.goujinbao.entity.SkSendMessageEntity
import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.socket.WsManager
import com.melrera.goujinbao.socket.WsStatusListener
import com.melrera.goujinbao.ui.dialog.ShopBalancePaymentQrCodeDialog
import com.melrera.goujinbao.utils.CashierInputFilter
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.MyGsonUtils
import com.melrera.goujinbao.utils.NumberUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Response

import okio.ByteString

import org.greenrobot.eventbus.EventBus

class ShopVoucherUseAct : BaseActivity() {
    /**
     * Assigned only inside the usage observer, before bindOrderSocket runs, so the socket
     * callbacks that read it find it set.
     */
    lateinit var qrCodeDialog: ShopBalancePaymentQrCodeDialog

    var data: MyShopBalanceEntityItem? = null
    /**
     * Local copy of the balance, used as the upper limit in createOrder and reduced after each
     * confirmed payment.
     */
    var shopBalance: Double = 0.0

    override fun getLayoutId(): Int = R.layout.activity_shop_voucheruse
    lateinit var viewModel: OrderPackageViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
            .init()
    }

    override fun initData() {
        // The extras and the "VoucherBalance" entry must be present and of this type, or the
        // screen throws on open.
        val data = intent.extras!!.getSerializable("VoucherBalance") as MyShopBalanceEntityItem
        this.data = data
        setdata(data)
        viewModel= ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Each usage result builds a new dialog and connects a socket. The Gson round trip turns
        // the untyped payload in it.data into a ShopBalanceUsageEntity.
        viewModel.balanceUsageData?.observe(this, Observer {
           var usage:ShopBalanceUsageEntity= Gson().fromJson(Gson().toJson(it.data),object : TypeToken<ShopBalanceUsageEntity>(){}.type)
            // The amount shown on the QR code is read again from the input at this moment, not
            // from use_money.
            val shopBalancePaymentQrCodeEntity= ShopBalancePaymentQrCodeEntity(this.data!!.merchant_branch_name,findViewById<EditText>(R.id.edit_shop_balance_usage_input).text.trim().toString(),usage.usage_log_id.toString())
            val args = Bundle()
            args.putSerializable("qrcode", shopBalancePaymentQrCodeEntity)
             qrCodeDialog = ShopBalancePaymentQrCodeDialog(this ,shopBalancePaymentQrCodeEntity )

            // Stopping and nulling the manager on dismiss matters because bindOrderSocket reuses
            // an existing manager, whose listener still holds the order number it was built with.
            qrCodeDialog.setOnDismissListener {
                // 断开 Websocket 连接
                when (wsBaseManager) {
                    null -> {}
                    else -> {
                        wsBaseManager?.stopConnect()
                        wsBaseManager = null
                    }
                }
            }
            qrCodeDialog.show()
            LogUtils.d("使用余额成功--------->", usage)
            bindOrderSocket(usage.usage_log_id.toString())
        })
    }

    private fun setdata(data: MyShopBalanceEntityItem) {
        // The balance arrives as text and is parsed here, so "12.50" becomes 12.5.
        shopBalance = data.balance.toDouble();
        GlideUtils.displayImageNet(findViewById(R.id.shop_logo), data.pic)
        findViewById<TextView>(R.id.tv_shop_trade).text = "付款店铺：" + data.merchant_branch_name
        findViewById<TextView>(R.id.tv_AvailableBalance).text =
            "￥" + NumberUtils.amountConversion(data.balance.toDouble())
        // The progress view is hidden and the pay bar shown only once the data is filled in.
        findViewById<View>(R.id._progress).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_shop_balance_usage_bottom).visibility = View.VISIBLE
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "付款"
        // Replaces any filters from the layout with the cashier filter alone.
        findViewById<EditText>(R.id.edit_shop_balance_usage_input).filters =
            arrayOf<InputFilter>(CashierInputFilter())
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.clear_edit_shop_balance_usage_input).setOnClickListener {
            findViewById<EditText>(R.id.edit_shop_balance_usage_input).setText("")
            findViewById<ImageView>(R.id.clear_edit_shop_balance_usage_input).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_shop_balance_usage_pay).setOnClickListener {
            // createOrder runs only when ClickUtils.isFastClicks() returns true.
            if (ClickUtils.isFastClicks()) {
                createOrder()
            }
        }
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish();
        }
        findViewById<EditText>(R.id.edit_shop_balance_usage_input).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The clear button is visible only while the input holds at least one character.
            override fun afterTextChanged(s: Editable) {
                if (s.length==0){
                    findViewById<ImageView>(R.id.clear_edit_shop_balance_usage_input).visibility=View.GONE
                }
                else{
                    findViewById<ImageView>(R.id.clear_edit_shop_balance_usage_input).visibility=View.VISIBLE
                }
            }

        })
    }
    /**
     * Kept as a field because orderVerificationSuccess subtracts it from shopBalance after the
     * server confirms, long after createOrder returns.
     */
    var use_money=0.0
    private fun createOrder() {
        // Input made only of spaces counts as empty once trimmed.
        if (findViewById<EditText>(R.id.edit_shop_balance_usage_input).text.trim().length==0){
            ToastUtils.showShort("请输入金额")
            return
        }
        use_money=  findViewById<EditText>(R.id.edit_shop_balance_usage_input).text.trim().toString().toDouble()
        // Rejects both zero and negative amounts.
        if (use_money<=0){
            ToastUtils.showShort("输入金额不能小于0")
            return
        }
        // An amount equal to the balance is allowed, so 10.0 against a balance of 10.0 passes.
        if (use_money>shopBalance){
            ToastUtils.showShort("余额不足!")
            return
        }
        val map=HashMap<String,String>()
        map["role"]="user"
        // The request carries the role, the branch id and the amount. The result comes back
        // through viewModel.balanceUsageData, not as a return value.
        map["merchant_branch_id"]=data!!.merchant_branch_id
        map["use_money"]=use_money.toString()
        LogUtils.d("请求的数据",map.toString())
        viewModel.shopBalanceUsage(map)
    }

    private var wsBaseManager: WsManager? = null
    /**
     * 绑定wsListener
     */
    private fun bindOrderSocket(orderNo: String) {
        // A manager is built only when none exists. An existing one keeps its listener and the
        // order number that listener captured.
        if (wsBaseManager == null) {

            wsBaseManager = WsManager.Builder(baseContext)
                .client(
                    OkHttpClient().newBuilder()
                        .pingInterval(10, TimeUnit.SECONDS) // 设置心跳，否则无法保持长连接获取推送
                        .retryOnConnectionFailure(true)
                        .build()
                ).needReconnect(true)
                .wsUrl(RetrofitClient.wsUrl("wss://ws.voucher-host.example:9502/"))
                .build()


            // One listener handles the handshake, the result messages and reconnects for this
            // order.
            wsBaseManager!!.setWsStatusListener(object : WsStatusListener() {
                override fun onOpen(response: Response) {
                    super.onOpen(response)
                    LogUtils.d("socket:", "onOpen")
                    // The subscription names the order type and number, so the server can route
                    // this order's result to the socket.
                    val uid: JsonObject = JsonObject()
                    uid.addProperty("order_type", "balance")
                    uid.addProperty("order_no", orderNo)
                    // The signature input joins the three parts with dashes. For order number 42
                    // it is "balance-42-usage", which is then MD5-hashed and sent lowercase.
                    val sign: String =
                        String.format("%s-%s-%s", "balance", orderNo, "usage")
                    val md5_sign: String = EncryptUtils.encryptMD5ToString(sign)
                    val socket =
                        SkSendMessageEntity(0, "usage", md5_sign.lowercase(), uid)
                    LogUtils.d("socket sendMessage:$socket")
                    wsBaseManager!!.sendMessage(Gson().toJson(socket))
                }

                override fun onMessage(text: String) {
                    super.onMessage(text)
                    LogUtils.d("socket", "onMessage text:$text")
                    try {
                        val entity: SkReceiveMessageEntity = Gson().fromJson(
                            text,
                            object : TypeToken<SkReceiveMessageEntity>() {}.type
                        )
                        LogUtils.d("socket:", "onMessage$entity")
                        // Only codes 200 and 500 act. Any other code is only logged. A parse
                        // error, or a missing or non-string use_at, lands in the catch and is only
                        // logged.
                        if (entity.code == 200) {
                            // The socket is stopped before the success screen opens, so no further
                            // results are handled for this order.
                            wsBaseManager!!.stopConnect()

                            val useTime = MyGsonUtils.toMap(entity.data)["use_at"] as String
                            orderVerificationSuccess(useTime)
                        } else if (entity.code == 500) {
                            orderVerificationFail(entity.message)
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
                    // After a reconnect, only the bare order number is sent, not the signed JSON
                    // subscription from onOpen.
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
        // Runs on every call, both for a newly built manager and for one that is reused.
        wsBaseManager!!.startConnect()
    }

    /**
     * 订单支付成功回调
     */
    internal fun orderVerificationSuccess(useTime: String) {
        // Dismissing the dialog also fires its dismiss listener, which stops the socket and clears
        // wsBaseManager.
        if(qrCodeDialog.isShowing){
            qrCodeDialog.dismiss()
        }
        // Clears the input so the next payment starts empty. Its text watcher then hides the clear
        // button.
        findViewById<EditText>(R.id.edit_shop_balance_usage_input).text.clear()
        // Balance 100.0 minus a payment of 25.5 leaves 74.5 on screen, without fetching the
        // balance again.
        shopBalance=shopBalance-use_money
        findViewById<TextView>(R.id.tv_AvailableBalance).text =
            "￥" + NumberUtils.amountConversion(shopBalance)
        val bundle = Bundle()
        bundle.putString("merchantName", data!!.merchant_branch_name)
        // Total and paid amounts are both the used balance, and the count is fixed at 1 for this
        // kind of payment.
        bundle.putDouble("totalAmount", use_money)
        bundle.putDouble("paymentAount", use_money)
        bundle.putInt("commodityCount", 1)
        bundle.putString("useTime", useTime)
        UIHelperUtils.jump(this@ShopVoucherUseAct, OrderVerificationSuccessAct::class.java, bundle)
    }

    /**
     * 订单支付失败回调
     */
    internal fun orderVerificationFail(errorMessage: String) {
        // Closing the dialog here also disconnects the socket through its dismiss listener, before
        // the failure screen opens.
        if(qrCodeDialog.isShowing){
            qrCodeDialog.dismiss()
        }
        val bundle = Bundle()
        bundle.putString("errorMessage", errorMessage)
        UIHelperUtils.jump(this@ShopVoucherUseAct, OrderVerificationFailAct::class.java, bundle)
    }
    override fun onDestroy() {
        // Unregisters this activity from the default EventBus.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Closes a socket that is still open because its dialog was never dismissed before the
        // screen was destroyed.
        if (wsBaseManager != null) {
            wsBaseManager!!.stopConnect()
            wsBaseManager = null
        }

    }
}
