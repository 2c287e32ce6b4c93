/*
 * Shows a list of points orders: a horizontal tab strip picks an order status, and a vertical list
 * sits inside a pull-to-refresh layout. Picking a tab or pulling to refresh resets the paging
 * state and empties the list. Payment can go through Alipay or WeChat. The Alipay result comes
 * back from a worker thread through a Handler, while the WeChat result arrives as an EventBus
 * message, and both success paths end in payComplete. The adapters are created in initView, so
 * initView has to run before initData uses them.
 */
package com.melrera.goujinbao.ui.activity.person

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.adapter.MyOrderTabAdapter
import com.melrera.goujinbao.ui.adapter.MyPointsListAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_mypointslist.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyPointsOrderListAct : BaseActivity() {
    lateinit var order_tab_adapter:MyOrderTabAdapter
    lateinit var myPointsListAdapter: MyPointsListAdapter
    lateinit var viewModel:PersonViewModel
    lateinit var orderviewModel:OrderPackageViewModel
    lateinit var payDialog:PayDialog
    /**
     * Paging state: page starts at 1, and the tab handler and the refresh handler both set it back
     * to 1.
     */
    var pageSize = 20
    var page = 1
    /**
     * Seven labels whose indexes 0 to 6 line up with the position-to-tab_type mapping in the tab
     * click handler.
     */
    var tab_list = mutableListOf<String>("全部","待支付","待使用","已使用","退款中","已取消","已退款")
    /**
     * Starts as "all", which matches the first tab in tab_list.
     */
    var tab_type = "all"
    var mycoupon_list : MutableList<MyCouponEntity.Data> = ArrayList()
    private var pay_order_id = ""
    private var pay_type = ""
    private var api: IWXAPI? = null
    private val SDK_PAY_FLAG = 1
    /**
     * The order that payComplete marks as paid; while it is null, a successful payment changes
     * nothing.
     */
    var item_Data: MyCouponEntity.Data? = null
    var item_position = 0
    /**
     * Set to true by a tab change or a pull-to-refresh; while it is still false, a load-more
     * gesture is finished at once.
     */
    private var refresh = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed for onEventMainThread to receive WeChat payment results, and it
        // is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mypointslist
    }

    /**
     * Only changes state_order on the held object; the safe call makes it a no-op when no order is
     * held.
     */
    private fun payComplete() {
        item_Data?.state_order = "1"
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // order_tab_adapter is lateinit and assigned in initView, so calling this before initView
        // would throw.
        order_tab_adapter.setList(tab_list)
        // Creates the WeChat API here because wxPay dereferences api with !! and would throw if
        // this had not run.
        regToWx()
    }

    override fun initView() {
        tv_title.text = "积分订单"
        payDialog = PayDialog(this)
        order_tab_adapter = MyOrderTabAdapter()
        myPointsListAdapter = MyPointsListAdapter()
        tab_points_recyclerview.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        tab_points_recyclerview.adapter = order_tab_adapter
        points_recyclerview.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        points_recyclerview.adapter = myPointsListAdapter
        // Fills the list with six empty placeholder rows, because 0..5 is inclusive.
        val list:MutableList<String> = ArrayList()
        for (i in 0..5){
            list.add("")
        }
        myPointsListAdapter.setList(list)
        swipe_pointslist.setRefreshHeader(MaterialHeader(this)) //设置Header
        swipe_pointslist.setRefreshFooter(ClassicsFooter(this))
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
        myPointsListAdapter.setOnItemClickListener { adapter, view, position ->
            UIHelperUtils.jump(this,PointsOrderDetails::class.java)
        }
        // Maps the tapped tab index to a status key; for example, position 6 falls to the else
        // branch and becomes "refunded".
        order_tab_adapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtils.isFastClicks()) {
                when(position){
                    0 -> {
                        tab_type = "all"
                    }
                    1 -> {
                        tab_type = "wait_pay"
                    }
                    2 -> {
                        tab_type = "wait_use"
                    }
                    3 -> {
                        tab_type = "finish"
                    }
                    4 -> {
                        tab_type = "refund"
                    }
                    5 -> {
                        tab_type = "cancel"
                    }
                    else -> {
                        tab_type = "refunded"
                    }
                }
                order_tab_adapter.setSelect(position)
                order_tab_adapter.notifyDataSetChanged()
                LogUtils.d("点击了" + order_tab_adapter.data.get(position),"---->"+tab_type)
                // Changing tab restarts paging: the flag is set, page goes back to 1, and both the
                // backing list and the adapter data are emptied.
                refresh = true
                page = 1
                mycoupon_list.clear()
                myPointsListAdapter.setNewInstance(null)
            }
        }
        swipe_pointslist.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Does the same reset as a tab change, but keeps the current tab_type.
                refresh = true
                page = 1
                mycoupon_list.clear()
                myPointsListAdapter.setNewInstance(null)
            }
        })
        swipe_pointslist.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Ends the load-more animation right away unless a refresh has been flagged.
                if (!refresh) {
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }

    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * Runs the Alipay call on a new thread, because payV2 waits for the payment flow to return
     * before it gives a result.
     */
    fun payV2(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@MyPointsOrderListAct)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // Sends the result map to mHandler; after onDestroy sets mHandler to null, the safe
            // call drops the result.
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, and
     * handleMessage runs there instead of on the payment thread.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // Unchecked cast of the map that the payment thread put in msg.obj.
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo: String = payResult.result // 同步返回需要验证的信息
                val resultStatus: String = payResult.resultStatus
                // Only the status string "9000" takes the success branch and calls payComplete;
                // every other status only shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showShort("支付成功")
                    payComplete()
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }

    /**
     * Copies the server-supplied prepay fields into a PayReq; the result comes back later as an
     * EventBus message, not as a return value.
     */
    private fun wxPay(wx_data: WxPayEntity) {
        val req = PayReq()
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = wx_data.partnerid
        req.prepayId = wx_data.prepayid
        req.nonceStr = wx_data.noncestr
        // PayReq takes the timestamp as a string, so the numeric field is converted here.
        req.timeStamp = wx_data.timestamp.toString()
        req.packageValue = wx_data.`package`
        req.sign = wx_data.sign
        req.extData = "app data"
        api!!.sendReq(req)
    }

    /**
     * Asks the order view model to pay the order in pay_order_id, passing the chosen method in the
     * "method" field.
     */
    private fun OrderPay(type: String) {
        var map = HashMap<String,String>()
        map["role"] = "user"
        map["id"] = pay_order_id
        map["method"] = type
        orderviewModel.couponPay(map)
    }

    /**
     * Asks the user to confirm first; only the positive button goes on to cancelOrder, and the
     * negative button just closes the dialog.
     */
    private fun showClearDialog(coupon_id:String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定") { dialog, id -> cancelOrder(coupon_id) }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun cancelOrder(coupon_id: String) {
        var map = HashMap<String,String>()
        map["role"] = "user"
        map["id"] = coupon_id
        viewModel.cancelCouponOrder(map)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        // Ignores a null event; any message other than the two WeChat payment messages falls
        // through both branches with no effect.
        if (event == null) return
        val msg: String = event.msg
        if (msg == "EVENT_WECHAT_PAY_SUCCESS") { //微信支付成功
            LogUtils.e("----->EventBus 微信支付成功")
            ToastUtils.showShort("微信支付成功")
            payComplete()
        } else if (msg == "EVENT_WECHAT_PAY_FAIL") { //微信支付不成功
            LogUtils.e("----->EventBus 微信支付不成功")
            ToastUtils.showShort("微信支付失败")
        }
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Clearing the handler means a payment result that arrives after destruction is dropped in
        // payV2 and never handled.
        if (mHandler != null) {
            mHandler = null
        }
    }
}
