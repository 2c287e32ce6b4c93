/*
 * Shows the user's industry orders in a paged list filtered by status tabs, and lets each row be
 * cancelled, deleted, paid, refunded or opened in detail. Requests go out through PersonViewModel
 * and OrderPackageViewModel, and replies come back through the LiveData observers set up in
 * initData. Those observers either append a page through setData or patch one row at
 * item_position. The fields page, refresh and tab_type drive paging, and every reload path resets
 * page to 1 and empties the list and the adapter before calling getIndustryPaymentsList. onResume
 * and the listeners need the adapters from initView and the view models from initData to exist
 * first, because those lateinit fields throw if read before they are set. Alipay results return
 * from a worker thread through a Handler, while WeChat payments go through an IWXAPI registered at
 * the end of initData.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyIndustryPaymentsEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.PaymentDetailsAct
import com.melrera.goujinbao.ui.adapter.MyIndustryPaymentsListAdapter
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
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc: 我的行业订单列表
 */
class IndustryPaymentListAct : BaseActivity() {
    /**
     * Adapter for the horizontal status tab strip; its labels are set from tab_list in initData.
     */
    lateinit var order_tab_adapter: MyOrderTabAdapter
    lateinit var industryPaymentsListAdapter: MyIndustryPaymentsListAdapter
    lateinit var viewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel
    /**
     * Row captured when cancel or pay is tapped; the cancel observer and payComplete change its
     * state_order and write it back at item_position, and both use !!, so one of those taps must
     * come first.
     */
    var item_Data: MyIndustryPaymentsEntity.Data? = null
    /**
     * True while another page may exist. setData sets it false once a reply is shorter than
     * pageSize, and load-more then only closes the footer.
     */
    private var refresh = false
    /**
     * Status filter sent to the server as "type"; the tab click handler sets it from the tab
     * position.
     */
    var tab_type: String = "all"
    lateinit var payDialog: PayDialog
    /**
     * Holds every page loaded since the last reset; each setData call passes the whole list to the
     * adapter.
     */
    var myIndustryPayment_list: MutableList<MyIndustryPaymentsEntity.Data> = mutableListOf()
    var pageSize = 20
    /**
     * 1-based page number, advanced only in setData after a full page. With pageSize 20, a 20-row
     * reply moves page from 1 to 2, while a 7-row reply stops paging.
     */
    var page = 1
    /**
     * The tab click handler maps positions 0 to 6 onto tab_type values in this order, so
     * reordering these labels without changing that when block would send the wrong filter.
     */
    var tab_list: MutableList<String> = mutableListOf("全部", "待支付", "待使用", "已使用", "退款中", "已取消", "已退款")
    private var api: IWXAPI? = null
    private var pay_order_id: String = ""
    private var pay_type: String = ""
    var item_position = 0


    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so EventBus delivers MsgEvent only while
        // the activity exists.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onResume() {
        super.onResume()
        // Reloads from page 1 on every resume, so coming back from the payment, refund or detail
        // screens shows fresh server state. Clearing first keeps the next setData from appending
        // onto stale rows.
        refresh = true
        page = 1
        myIndustryPayment_list.clear()
        industryPaymentsListAdapter.setNewInstance(null)
        getIndustryPaymentsList()
    }


    /**
     * Splits on whether this is a short first page. For example, page 1 with 20 rows takes the
     * else branch, so page becomes 2 and refresh stays true; page 2 with 5 rows then sets refresh
     * false and brings the list to 25 rows.
     */
    private fun setData(list: ArrayList<MyIndustryPaymentsEntity.Data>) {
        if (list.size < pageSize && page == 1) {
            refresh = false
            // An empty first page shows the placeholder text and leaves the list empty.
            if (list.size == 0) {
                findViewById<TextView>(R.id.IndustryPayment_notdata).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.IndustryPayment_notdata).visibility = View.GONE
                myIndustryPayment_list.addAll(list)
                industryPaymentsListAdapter.setList(myIndustryPayment_list)
            }
        } else {
            // A later page with 0 rows adds nothing and only stops paging.
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
                findViewById<TextView>(R.id.IndustryPayment_notdata).visibility = View.GONE
            }
            myIndustryPayment_list.addAll(list)
            industryPaymentsListAdapter.setList(myIndustryPayment_list)
        }
    }

    /**
     * Sends the current page, pageSize and tab_type. The reply is handled asynchronously by the
     * industryPaymentListData observer, not here.
     */
    private fun getIndustryPaymentsList() {
        val params = HashMap<String, String>()
        params["role"] = "user"
        params["pageSize"] = pageSize.toString()
        params["page"] = page.toString()
        params["type"] = tab_type
        viewModel.getIndustryPaymentList(params)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_industrypaymentlist
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "我的订单"
        payDialog = PayDialog(this)
        findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment).setRefreshFooter(ClassicsFooter(this))

        //订单状态选择栏
        order_tab_adapter = MyOrderTabAdapter()
        // Both lists use WrapContentLinearLayoutManager: the tabs scroll horizontally and the
        // orders vertically.
        findViewById<RecyclerView>(R.id.tab_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.tab_recyclerview).adapter = order_tab_adapter

        industryPaymentsListAdapter = MyIndustryPaymentsListAdapter()
        findViewById<RecyclerView>(R.id.industrypayment_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.industrypayment_recyclerview).adapter = industryPaymentsListAdapter
    }


    //删除订单前弹出确认框
    private fun showDelOrderDialog(orderId: String) {
        // Only the confirm button sends delOrder. The row is removed later by the delOrderData
        // observer, at the item_position the tap handler stored before opening this dialog.
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否删除该订单")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "确定"
        ) { _, _ ->
            val params = HashMap<String, String>()
            params["role"] = "user"
            params["order_type"] = "industry"
            params["order_id"] = orderId
            orderviewModel.delOrder(params)
        }
        builder.setNegativeButton("取消", null)
        dialog = builder.create()
        dialog.show()
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        // The view models are created here, so no request or dialog callback can run before
        // initData.
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        //删除订单
        orderviewModel.delOrderData?.observe(this) {
            LogUtils.d("订单删除成功")
            // Removes the row at item_position from both the adapter and myIndustryPayment_list,
            // without reloading from the server.
            industryPaymentsListAdapter.removeAt(item_position)
            myIndustryPayment_list.removeAt(item_position)
        }
        //行业订单支付
        orderviewModel.payIndustryPaymentData?.observe(this) {
            val data = it.data
            LogUtils.d("支付成功------->", data)
            // A "wx" pay_type goes to WeChat; every other value is handled as Alipay.
            if (pay_type == "wx") {
                //微信支付
                val s: String = Gson().toJson(data)
                val entity: WxPayEntity =
                    Gson().fromJson(s, object : TypeToken<WxPayEntity>() {}.type)
                wxPay(entity)
                LogUtils.d("微信------>", s)
            } else {
                //支付宝
                val s: String = (data as java.util.ArrayList<*>)[0].toString()
                payV2(s)
                LogUtils.d("支付宝----->", s)
            }
        }
        //行业支付列表
        viewModel.industryPaymentListData?.observe(this, {
            // Stops both the refresh and load-more spinners before the data is read, so either
            // gesture's indicator closes on any reply.
            findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment).finishRefresh()
            val list: MyIndustryPaymentsEntity = it.data as MyIndustryPaymentsEntity
            setData(list.list)
            LogUtils.d("行业支付列表------->", it.data)
        })
        //行业订单列表取消订单
        viewModel.cancelIndustryPaymentData?.observe(this) {
            LogUtils.d("取消订单成功-------->")
            // Marks the stored row cancelled with state_order "-1" and redraws only that position,
            // without refetching the list.
            item_Data!!.state_order = "-1"
            industryPaymentsListAdapter.setData(item_position, item_Data!!)
        }
        order_tab_adapter.setList(tab_list)
        // Registration happens here so api is set before wxPay dereferences it with !!.
        regToWx()
    }


    @SuppressLint("CheckResult", "NotifyDataSetChanged", "UseCompatLoadingForDrawables")
    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            this.finish()
        }
        //订单状态栏点击
        order_tab_adapter.setOnItemClickListener { _, _, position ->
            if (ClickUtils.isFastClicks()) {
                when (position) {
                    0 -> {
                        //全部
                        tab_type = "all"
                    }
                    1 -> {
                        //待支付
                        tab_type = "wait_pay"
                    }
                    2 -> {
                        //待使用
                        tab_type = "wait_use"
                    }
                    3 -> {
                        //已使用
                        tab_type = "finish"
                    }
                    4 -> {
                        //退款中
                        tab_type = "refund"
                    }
                    5 -> {
                        //已取消
                        tab_type = "cancel"
                    }
                    else -> {
                        //已退款
                        tab_type = "refunded"
                    }
                }
                // setSelect records the highlighted tab and notifyDataSetChanged redraws the
                // strip.
                order_tab_adapter.setSelect(position)
                order_tab_adapter.notifyDataSetChanged()
                LogUtils.d("点击了" + order_tab_adapter.data[position], "---->" + tab_type)
                // Same reset as onResume and pull-to-refresh, so the new filter starts from page 1
                // with an empty list.
                refresh = true
                page = 1
                myIndustryPayment_list.clear()
                industryPaymentsListAdapter.setNewInstance(null)
                getIndustryPaymentsList()
            }
        }
        //订单子项item菜单点击
        industryPaymentsListAdapter.addChildClickViewIds(
            R.id.tv_cancel_order,
            R.id.tv_pay_order,
            R.id.tv_To_refund,
            R.id.tv_Refund_details,
            R.id.tv_To_evaluate,
            R.id.tv_del_order
        )
        // item_position keeps the tapped index for the observers that update the row after a
        // server reply.
        industryPaymentsListAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                //取消订单
                R.id.tv_cancel_order -> {
                    item_position = position
                    item_Data = industryPaymentsListAdapter.data[position]
                    // Stores the position and item first, because the cancel observer needs both
                    // after the confirmation dialog and the server reply.
                    showClearDialog(industryPaymentsListAdapter.data[position].id)
                }
                //删除订单
                R.id.tv_del_order -> {
                    item_position = position
                    // Only the position is stored, since the delete observer removes by index
                    // alone.
                    showDelOrderDialog(industryPaymentsListAdapter.data[position].id)
                }
                //支付
                R.id.tv_pay_order -> {
                    if (ClickUtils.isFastClicks()) {
                        // Stores the item, position and order id, then opens PaymentDetailsAct
                        // with the order id under "order_id".
                        item_Data = industryPaymentsListAdapter.data[position]
                        item_position = position
                        pay_order_id = industryPaymentsListAdapter.data[position].id
                        val bundle = Bundle()
                        bundle.putString("order_id", pay_order_id)
                        UIHelperUtils.jump(this, PaymentDetailsAct::class.java, bundle, 1)
                    }
                }
                //申请退款
                R.id.tv_To_refund -> {
                    // Refund actions pass the id with order_type "industry" and leave
                    // item_position unchanged.
                    val bundle = Bundle()
                    bundle.putString("order_id", industryPaymentsListAdapter.data[position].id)
                    bundle.putString("order_type", "industry")
                    UIHelperUtils.jump(this, ApplyforrefundAct::class.java, bundle)
                }
                //退款详情
                R.id.tv_Refund_details -> {
                    val bundle = Bundle()
                    bundle.putString("order_id", industryPaymentsListAdapter.data[position].id)
                    bundle.putString("order_type", "industry")
                    UIHelperUtils.jump(context as Activity, RefundDetailsAct::class.java, bundle, 1)
                }
            }
        }
        //列表item点击跳转订单详情
        industryPaymentsListAdapter.setOnItemClickListener { _, _, i ->
            val bundle = Bundle()
            // The detail screen receives the order id under the key "id", not "order_id".
            bundle.putString("id", industryPaymentsListAdapter.data[i].id)
            UIHelperUtils.jump(this, IndustryPaymentDetailsAct::class.java, bundle)
        }
        //行业支付列表下拉刷新
        findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment)
            .setOnRefreshListener {
                // Pull-to-refresh applies the same reset as a tab change, keeping the current
                // tab_type.
                refresh = true
                page = 1
                myIndustryPayment_list.clear()
                industryPaymentsListAdapter.setNewInstance(null)
                getIndustryPaymentsList()
            }

        //行业支付列表加载更多
        findViewById<SmartRefreshLayout>(R.id.swipe_industrypayment)
            .setOnLoadMoreListener {
                // Requests only while refresh is true. setData has already advanced page, so this
                // call fetches the next page.
                if (refresh) {
                    getIndustryPaymentsList()
                } else {
                    it.finishLoadMore()
                }
            }
    }

    /**
     * Tag that handleMessage matches to recognise an Alipay result posted by payV2.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread, so handleMessage can update views and the adapter.
     */
    private var mHandler: Handler? = object : Handler() {
        @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // msg.obj carries the Map returned by PayTask.payV2.
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    // 支付宝返回此次支付结果
                    val resultInfo: String = payResult.getResult()
                    val resultStatus: String = payResult.getResultStatus()

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功")
                        payComplete()
                    } else {
                        ToastUtils.showShort("支付失败")
                    }
                }
                else -> {}
            }
        }
    }

    //支付成功后
    private fun payComplete() {
        // Marks the row captured at the pay tap as state_order "1" and redraws just that position.
        item_Data!!.state_order = "1"
        industryPaymentsListAdapter.setData(item_position, item_Data!!)
    }


    //支付宝支付
    fun payV2(orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
        // posts its result through mHandler. Once onDestroy clears mHandler, a late result is
        // dropped.
        val runnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler?.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }


    /**
     * 微信支付
     */
    private fun wxPay(entity: WxPayEntity) {
        // Builds PayReq from the server's prepay fields plus the configured app id, then sends it
        // through the api registered in regToWx.
        val req = PayReq()
        //应用ID
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = entity.partnerid
        //预支付码
        req.prepayId = entity.prepayid
        //随机数
        req.nonceStr = entity.noncestr
        //时间戳
        req.timeStamp = entity.timestamp.toString()
        //商家值
        req.packageValue = entity.`package`
        //签名
        req.sign = entity.sign
        req.extData = "app data"
        api!!.sendReq(req)
    }

    //向微信注册
    private fun regToWx() {
        //第二个参数是指你应用在微信开放平台上的AppID
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)
        // 将appid 注册到微信
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    private fun OrderPay(type: String) {
        val params = HashMap<String, String>()
        params["role"] = "user"
        // pay_order_id is the order id stored when the pay button was tapped.
        params["id"] = pay_order_id
        params["method"] = type
        orderviewModel.payIndustryPayment(params)
    }

    //取消订单
    @SuppressLint("NotifyDataSetChanged")
    private fun cancelOrder(orderId: String) {
        // Reached only from the confirm button in showClearDialog; the reply goes to the
        // cancelIndustryPaymentData observer.
        val params = HashMap<String, String>()
        params["role"] = "user"
        params["id"] = orderId
        viewModel.cancelIndustryPaymentOrder(params)
    }

    /**
     * 弹出对话框，确认是否取消订单
     */
    private fun showClearDialog(orderId: String) {
        // The order is cancelled only when the user confirms; the negative button just closes the
        // dialog.
        val dialog: AlertDialog
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "确定"
        ) { _, _ -> cancelOrder(orderId) }
        builder.setNegativeButton("取消", null)
        dialog = builder.create()
        dialog.show()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgEvent: MsgEvent?) {
        if (msgEvent != null) {
            when (msgEvent.msg) {
            }
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no EventBus delivery reaches a destroyed activity.
        // Nulling mHandler afterwards stops a pending Alipay result from calling payComplete.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) {
            mHandler = null
        }
    }
}
