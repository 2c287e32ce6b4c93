/*
 * Shows the user's package orders as a paged list that can be filtered by tab, refreshed by
 * pulling down and extended by loading more, and lets each row be cancelled, deleted, paid,
 * reviewed or opened. Requests go through PersonViewModel and OrderPackageViewModel, and the
 * observers registered in initData apply each response to myorder_list and the adapters. The
 * paging state (page, refresh, myorder_list) is shared by getMyOrder, setData and the listeners,
 * and switching tabs or refreshing resets it. When a row button is tapped, item_position and
 * item_Data are recorded first; the later observers, the Alipay handler and the EventBus events
 * then use them to update that row. For payment, OrderPay fetches the payment parameters, which go
 * either to WeChat through the registered IWXAPI or to Alipay on a background thread that reports
 * back through mHandler.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyOrderEntity
import com.melrera.goujinbao.entity.PackageTransferValueEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.CommentPageAct
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.ui.adapter.MyOrderAdapter
import com.melrera.goujinbao.ui.adapter.MyOrderTabAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderAct : BaseActivity() {
    lateinit var myorder_adapter : MyOrderAdapter
    lateinit var order_tab_adapter : MyOrderTabAdapter
    lateinit var viewModel : PersonViewModel
    lateinit var orderviewModel : OrderPackageViewModel
    /**
     * Sent with each request and also compared with the size of each response: a full page means
     * more pages may exist.
     */
    var pageSize = 20
    /**
     * The page number starts at 1, is increased only in setData when a full page arrives, and is
     * reset to 1 by a tab change or a pull-to-refresh.
     */
    var page = 1
    /**
     * Whether load-more may request another page. It becomes true after a full page and false
     * after a short one.
     */
    private var refresh = false
    /**
     * Adapter position of the row whose button was tapped last. The delete, cancel, pay and
     * comment results are applied to this position.
     */
    var item_position = 0
    /**
     * The label order must match the when block in the tab click listener, which turns a tab
     * position into the tab_type value.
     */
    var tab_list : MutableList<String> = mutableListOf("全部","待支付","待使用","已使用","退款中","已取消","已退款")
    private var api: IWXAPI? = null
    /**
     * Sent as "type" in getMyOrder. It starts at "all", which matches tab 0.
     */
    var tab_type = "all"
    /**
     * Holds every page loaded so far, and the adapter is given this list again after each page.
     */
    var myorder_list = ArrayList<MyOrderEntity.Data>()
    lateinit var payDialog : PayDialog
    /**
     * Chooses how the orderPay response is read: "wx" parses it as WeChat parameters, and any
     * other value treats it as an Alipay order string.
     */
    private var pay_type =""
    /**
     * The what value that marks a Message as an Alipay result for mHandler.
     */
    private val SDK_PAY_FLAG = 1
    private var pay_order_id = ""
    var item_Data: MyOrderEntity.Data? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_myorder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets onEventMainThread receive payment and comment events. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // Both ViewModels are scoped to this activity.
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // item_position was captured when the delete button was tapped, so the row removed is the one
        // chosen at that time.
        orderviewModel.delOrderData?.observe(this, Observer {
            LogUtils.d("订单删除成功")
            // Removing the row from both the adapter and myorder_list keeps the two in step, so
            // the next page appended by setData does not bring the deleted row back.
            myorder_adapter.removeAt(item_position)
            myorder_list.removeAt(item_position)
        })
        orderviewModel.orderPay?.observe(this, Observer {
            LogUtils.d("调起支付接口成功------->")
            val data = it.data
            if(pay_type =="wx"){
                // The untyped data is converted to WxPayEntity by serialising it to JSON and
                // parsing that JSON again.
                val json = Gson().toJson(data)
                val wxPayEntity = Gson().fromJson<WxPayEntity>(json, object :
                    TypeToken<WxPayEntity?>() {}.type)
               wxPay(wxPayEntity)
                LogUtils.d("微信------>",json)
            }else{
                // Alipay returns the order info string as the first list element
                val str = (data as ArrayList<*>)[0].toString()
                payV2(str)
                LogUtils.d("支付宝----->",str)
            }
        })

        viewModel.myorder?.observe(this, Observer {
            // Both finish calls are made, so whichever indicator started the request, refresh or
            // load-more, stops.
            findViewById<SmartRefreshLayout>(R.id.swipe_myorder).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.swipe_myorder).finishRefresh()
            // The response data is cast to MyOrderEntity, and its list is handed to setData to be
            // appended.
            setData((it.data as MyOrderEntity).list)
        })
        viewModel.cancelPackageData?.observe(this, Observer {
            LogUtils.d("取消订单成功-------->")
            // "-1" is the state this screen gives a cancelled order. item_Data and item_position come
            // from the cancel tap.
            item_Data!!.state_order ="-1"
            // Redraws only the cancelled row, with its new state.
            myorder_adapter.setData(item_position,item_Data!!)
        })
        // Loads page 1 of the "all" tab when the screen opens.
        getMyOrder()
        order_tab_adapter.setList(tab_list)
        // Must run before any WeChat payment, because wxPay dereferences api with !!.
        regToWx()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "我的订单"
        payDialog = PayDialog(this)
        findViewById<SmartRefreshLayout>(R.id.swipe_myorder).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.swipe_myorder).setRefreshFooter(ClassicsFooter(this))
        myorder_adapter = MyOrderAdapter()
        order_tab_adapter = MyOrderTabAdapter()
        findViewById<RecyclerView>(R.id.tab_recyclerview).layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.tab_recyclerview).adapter = order_tab_adapter
        findViewById<RecyclerView>(R.id.myorder_recyclerview).layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.myorder_recyclerview).adapter = myorder_adapter
    }
    /**
     * Appends a page of orders and decides whether more pages can be loaded
     */
    private fun setData(data: ArrayList<MyOrderEntity.Data>) {
        // Example with pageSize 20. If page 1 returns 0 orders, the empty view is shown. If it
        // returns 7, they are listed and refresh becomes false. If it returns 20, the last branch
        // runs instead and page becomes 2.
        if (data.size < pageSize && page == 1) { // first page is also the last one
            refresh = false
            if(data.size ==0){
                findViewById<TextView>(R.id.image_notdata).visibility =View.VISIBLE
            }else{
                findViewById<TextView>(R.id.image_notdata).visibility =View.GONE
                myorder_list.addAll(data)
                myorder_adapter.setList(myorder_list)
            }
        } else if (data.size < pageSize) {
            refresh = false
            myorder_list.addAll(data)
            myorder_adapter.setList(myorder_list)
        } else {
            refresh = true
            // Only this branch advances page, so the next getMyOrder asks for the following page.
            page += 1
            findViewById<TextView>(R.id.image_notdata).visibility =View.GONE
            myorder_list.addAll(data)
            myorder_adapter.setList(myorder_list)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        order_tab_adapter.setOnItemClickListener { adapter, view, position ->
            if(ClickUtils.isFastClicks()){
                // Positions 0 to 5 map to their own type. Position 6, and anything higher, maps to
                // "refunded".
                when(position){
                    0 ->{
                        tab_type ="all"
                    }
                    1 ->{
                        tab_type ="wait_pay"
                    }
                    2 ->{
                        tab_type ="wait_use"
                    }
                    3 ->{
                        tab_type ="finish"
                    }
                    4 ->{
                        tab_type ="refund"
                    }
                    5 ->{
                        tab_type ="cancel"
                    }
                    else ->{
                        tab_type ="refunded"
                    } }
                order_tab_adapter.setSelect(position)
                order_tab_adapter.notifyDataSetChanged()
                LogUtils.d("点击了"+ order_tab_adapter.data[position],"---->" + tab_type)
                // Resets the paging state and empties both the list and the adapter, so the new
                // tab's first page replaces the old content instead of being appended to it.
                refresh = true
                page = 1
                myorder_list.clear()
                myorder_adapter.setNewInstance(null)
                getMyOrder()
            }
        }

        // Only these child view ids reach the child click listener below.
        myorder_adapter.addChildClickViewIds(R.id.tv_cancel_order, R.id.tv_pay_order,R.id.tv_To_evaluate,R.id.tv_Refund_details,R.id.tv_del_order)
        myorder_adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.tv_cancel_order ->{
                    item_position = position
                    // Kept for the cancelPackageData observer, which marks this row as cancelled.
                    item_Data = myorder_adapter.data[position]
                    showClearDialog(myorder_adapter.data[position].id)
                }
                R.id.tv_pay_order ->{
                    item_Data = myorder_adapter.data[position]
                    item_position = position
                    // pay_order_id holds the order to pay because OrderPay is called from the dialog
                    // callback, which takes no order argument.
                    pay_order_id = myorder_adapter.data[position].id
                    payDialog.show()
                    // The wallet callbacks carry no row data. OrderPay reads the order from
                    // pay_order_id, which is set above.
                    payDialog.setOnSelClickListener(object : PayDialog.OnSelClickListener{
                        override fun onWxpay() {
                            pay_type ="wx"
                            payDialog.dismiss()
                            OrderPay("wechat_app")
                        }

                        override fun onAlipay() {
                            pay_type ="ali"
                            payDialog.dismiss()
                            OrderPay("alipay_app")
                        }
                    })
                }
                R.id.tv_To_evaluate ->{
                    item_position = position
                    item_Data = myorder_adapter.data[position]
                    var bundle = Bundle()
                    bundle.putString("order_id",myorder_adapter.data[position].id)
                    // The result comes back as EVENT_COMMENT_SUCCESS in onEventMainThread, which
                    // uses the item_Data and item_position set here.
                    UIHelperUtils.jump(this, CommentPageAct::class.java, bundle)
                }
                R.id.tv_Refund_details ->{
                    var bundle = Bundle()
                    bundle.putString("order_id",myorder_adapter.data[position].id)
                    bundle.putString("order_type","package")
                    UIHelperUtils.jump(
                        getContext(),
                        RefundDetailsAct::class.java,
                        bundle
                    )
                }
                R.id.tv_del_order ->{
                    // Only the position is recorded for a delete. The delOrderData observer
                    // removes the row at that position.
                    item_position = position
                    showDelOrderDialog(myorder_adapter.data[position].id)
                }
            }
        }
        myorder_adapter.setOnItemClickListener { adapter, view, position ->
            val packageTransferValueEntity = PackageTransferValueEntity(MainActivity.longitude.toString(),
                MainActivity.latitude.toString(), myorder_adapter.data[position].id)
            var bundle = Bundle()
            bundle.putSerializable("packageData",packageTransferValueEntity)
            UIHelperUtils.jump(this, OrderDetailsAct::class.java, bundle)
        }
        findViewById<SmartRefreshLayout>(R.id.swipe_myorder).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh = true
                page = 1
                myorder_list.clear()
                myorder_adapter.setNewInstance(null)
                getMyOrder()
            }

        })
        findViewById<SmartRefreshLayout>(R.id.swipe_myorder).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When no further page is expected, the footer is simply stopped and no request is
                // made.
                if (refresh){
                    getMyOrder()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }
    /**
     * Asks for confirmation before deleting the order
     */
    private fun showDelOrderDialog(order_id: String) {
        var builder = AlertDialog.Builder(this)
        builder.setMessage("是否删除该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定"
        ) { dialogInterface, i ->
            var map =HashMap<String,String>()
            map["role"] ="user"
            map["order_type"] ="package"
            map["order_id"] =order_id
            orderviewModel.delOrder(map)
        }
        builder.setNegativeButton("取消",null)
        builder.show()
    }
    /**
     * Asks for confirmation before cancelling the order
     */
    private fun showClearDialog(id: String) {
        var builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定"
        ) { dialogInterface, i ->
            cancelPackage(id)
        }
        builder.setNegativeButton("取消",null)
        builder.show()
    }



    /**
     * Starts the Alipay payment on a separate thread
     */
    fun payV2(orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on its own thread. Its
        // result map is sent to mHandler, to be handled on the thread that created the handler.
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // After onDestroy has set mHandler to null, a result that arrives late is dropped.
            mHandler?.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }
    // Receives the Alipay result posted from the payment thread
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object :Handler(){
        override fun handleMessage(msg: Message) {
            if (msg.what ==SDK_PAY_FLAG) {
                // The result is read as the map that PayTask.payV2 returns, and PayResult pulls
                // the status and the info out of it.
                @Suppress("UNCHECKED_CAST") val result = msg.obj as Map<String?, String?>
                val payResult = PayResult(result)
                val resultInfo: String = payResult.getResult()
                val resultStatus: String = payResult.getResultStatus()
                // Only the status "9000" counts as success and marks the row as paid. Every other
                // status just shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showShort("支付成功")
                    payComplete()
                } else {
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }

    private fun wxPay(entity : WxPayEntity) {
        val req = PayReq()
        // The app id is taken from constants, and every other field is copied from the server's
        // response. The timestamp is turned into a string to fill the request field.
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = entity.partnerid
        req.prepayId = entity.prepayid
        req.nonceStr = entity.noncestr
        req.timeStamp = entity.timestamp.toString()
        req.packageValue = entity.`package`
        req.sign = entity.sign
        req.extData = "app data"
        api!!.sendReq(req)
    }

    /**
     * Requests the payment parameters for the selected order
     * @param type  payment method
     */
    fun OrderPay(type: String){
        var map =HashMap<String,String>()
        map["role"] ="user"
        // The order to pay comes from pay_order_id, which is set when the pay button is tapped.
        map["id"] =pay_order_id
        map["method"] =type
        orderviewModel.orderPay(map)
    }
    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * Cancels the package order
     */
    private fun cancelPackage(package_id: String){
        var map = HashMap<String,String>()
        map["role"] ="user"
        map["package_order_id"] =package_id
        viewModel.cancelPackage(map)
    }
    /**
     * Loads the current page of orders for the selected tab
     */
    private fun getMyOrder(){
        var map =HashMap<String,String>()
        map["role"] ="user"
        map["pageSize"] =pageSize.toString()
        map["page"] =page.toString()
        map["type"] =tab_type
        viewModel.getMyOrder(map)
    }
    /**
     * Handles payment and comment results
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        event?.let {
            // The WeChat success event and the Alipay success path both end in payComplete. A
            // failure leaves the row unchanged.
            when (it.msg) {
                "EVENT_WECHAT_PAY_SUCCESS" -> {
                    LogUtils.e("----->EventBus 微信支付成功")
                    ToastUtils.showShort("微信支付成功")
                    payComplete()
                }
                "EVENT_WECHAT_PAY_FAIL" -> {
                    LogUtils.e("----->EventBus 微信支付不成功")
                    ToastUtils.showShort("微信支付失败")
                }
                "EVENT_COMMENT_SUCCESS"->{
                    // This relies on item_Data and item_position set when the evaluate button was
                    // tapped.
                    item_Data!!.is_comment ="1"
                    myorder_adapter.setData(item_position,item_Data!!)
                }
            }
        }
    }
    /**
     * Marks the selected order as paid
     */
    private fun payComplete(){
        // "1" is the state this screen gives a paid order, and the row at item_position is redrawn
        // with it.
        item_Data!!.state_order ="1"
        myorder_adapter.setData(item_position,item_Data!!)
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Clearing the handler means a late Alipay result, which uses mHandler?., is sent nowhere.
        if (mHandler != null) {
            mHandler = null
        }
    }
}
