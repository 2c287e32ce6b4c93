/*
 * Shows the user's voucher orders in a tab-filtered, paged list and lets each row be cancelled,
 * deleted, paid for, refunded or opened. List pages come from PersonViewModel using the current
 * page, pageSize and tab_type; the LiveData observers registered in initData append each page or
 * update the row saved in item_position/item_Data when the action was tapped. Payment asks
 * OrderPackageViewModel for pay data, then hands it to the WeChat SDK, whose result comes back as
 * an EventBus MsgEvent, or to Alipay on a worker thread, whose result comes back through mHandler.
 * Both success paths end in payComplete. initData uses the adapters built in initView, so initView
 * has to run first.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.adapter.MyCouponListAdapter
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
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_cashcoupon.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CashcouponAct : BaseActivity() {
    lateinit var viewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel
    lateinit var order_tab_adapter: MyOrderTabAdapter
    lateinit var couponlist_adapter: MyCouponListAdapter
    /**
     * Row targeted by the last cancel, delete or pay tap; the observers and payComplete write
     * their results back to this index.
     */
    var item_Data: MyCouponEntity.Data? = null
    var item_position = 0
    //是否还可加载更多
    private var refresh = false
    //每页数据条数
    var pageSize = 20
    /**
     * Next page to request; it starts at 1 and only advances after a full page arrives.
     */
    var page = 1
    /**
     * Label order here must match the position-to-status mapping in the tab click listener.
     */
    var tab_list: MutableList<String> =mutableListOf("全部","待支付","待使用","已使用","退款中","已取消","已退款")
    /**
     * Sent as the "status" filter on every list request.
     */
    var tab_type = "all"
    var mycoupon_list: MutableList<MyCouponEntity.Data> = ArrayList()
    private var  pay_order_id="" //代金卷订单ID
    private var api: IWXAPI? = null
    /**
     * Set to "wx" or "ali" before OrderPay is called, and decides how the couponPay response is
     * parsed.
     */
    var pay_type="" //支付方式
    /**
     * The `what` tag that mHandler uses to recognise Alipay results posted from the pay thread.
     */
    private val SDK_PAY_FLAG = 1

    lateinit var payDialog: PayDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true,0.2f)
            .init()
    }
    /**
     * Marks the saved row as paid and redraws only that position. Both the Alipay "9000" branch
     * and the WeChat success event call it, so item_Data must already be set by a pay tap or `!!`
     * throws.
     */
    private fun payComplete(){
        item_Data!!.state_order = "1"
        couponlist_adapter.setData(item_position,item_Data!!)
    }
    override fun initData() {

        viewModel= ViewModelProvider(this).get(PersonViewModel::class.java)
        orderviewModel= ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        //删除订单成功回调
        orderviewModel.delOrderData?.observe(this, Observer {
            LogUtils.d("订单删除成功")
            couponlist_adapter.removeAt(item_position)
            mycoupon_list.removeAt(item_position)
        })
        //代金卷调起支付
        orderviewModel.couponPay?.observe(this, Observer {
            LogUtils.d("调起支付成功------->")
            val data_entity: Any? = it.data
            if ( pay_type.equals("wx")){
                val s = Gson().toJson(data_entity)
                var entity: WxPayEntity = Gson().fromJson(s, object : TypeToken<WxPayEntity>() {}.type)
                wxPay(entity)
                LogUtils.d("微信------>",s)

            }else{
                val data_list = data_entity as ArrayList<*>
                val s = data_list.get(0).toString()
                payV2(s)
                LogUtils.d("支付宝----->",s)
            }

        })
//        代金卷订单列表
        viewModel.cash_CouponListData?.observe(this, Observer {
            // Both spinners are stopped whatever triggered the load, then the page goes to
            // setData.
            swipe_cashcoupon.finishLoadMore()
            swipe_cashcoupon.finishRefresh()
            var coupon_list : ArrayList<MyCouponEntity.Data> = (it.data as MyCouponEntity).list
            setData(coupon_list)
        })
//       取消代金卷订单
        viewModel.cancelCouponOrderData?.observe(this, Observer {
            LogUtils.d("取消订单成功-------->")
            // "-1" marks the saved row as cancelled locally, with no reload of the list.
            item_Data!!.state_order = "-1"
            couponlist_adapter.setData(item_position,item_Data!!)

        })
        // Loads the tab labels, requests page 1 of "all", then registers with WeChat so that api
        // is ready before any wxPay call.
        order_tab_adapter.setList(tab_list)
        getCashCoupon()
        regToWx()
    }
    private fun regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid, true)

        //将应用的appId注册到微信
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }
    /**
     * Decides whether more pages exist. With pageSize 20: page 1 with 12 items sets refresh false
     * and shows them; page 1 with 0 items shows the empty view; page 1 with 20 items moves page to
     * 2 and sets refresh true; page 2 with 5 items appends them and sets refresh false. The whole
     * accumulated list is pushed to the adapter each time.
     */
    private fun setData(list: ArrayList<MyCouponEntity.Data>) {
        if (list.size < pageSize && page == 1) { //如果第一页数据不满一页
            refresh = false
            if (list.size == 0) {
                coupon_notdata.visibility = View.VISIBLE
            } else {
                coupon_notdata.visibility = View.GONE
                mycoupon_list.addAll(list)
                couponlist_adapter.setList(mycoupon_list)
            }
        } else {
            if (list.size < pageSize) { //如果数据加载不满一页
                refresh = false
            } else {
                page++
                refresh = true
                coupon_notdata.visibility = View.GONE
            }
            mycoupon_list.addAll(list)
            couponlist_adapter.setList(mycoupon_list)
        }
    }

    /**
     * Uses whatever page and tab_type hold now, so a reset must set page to 1 and clear the list
     * before calling this.
     */
    private fun getCashCoupon() {
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
        map["status"] = tab_type
        viewModel.getCash_couponList(map)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cashcoupon

    }

    override fun initView() {
        tv_title.setText("代金券订单")
        // The same PayDialog instance is reused for every pay tap.
        payDialog= PayDialog(this)
        swipe_cashcoupon.setRefreshHeader(MaterialHeader(this))
        swipe_cashcoupon.setRefreshFooter(ClassicsFooter(this))
        order_tab_adapter = MyOrderTabAdapter()
        couponlist_adapter = MyCouponListAdapter()
        tab_recyclerview.layoutManager = WrapContentLinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )
        tab_recyclerview.adapter = order_tab_adapter
        cashcoupon_recyclerview.layoutManager = WrapContentLinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        cashcoupon_recyclerview.adapter = couponlist_adapter

    }
    /**
     * Confirming only sends the request; the row is removed later by the delOrderData observer,
     * using the item_position saved on tap.
     */
    private fun  showDelOrderDialog(id:String){
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否删除该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定") { dialog, which ->
            var map= HashMap<String,String>()
            map["role"]="user"
            map["order_type"]="coupons"
            map["order_id"]=id
            orderviewModel.delOrder(map)
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }
    override fun initListener() {
        image_back.setOnClickListener { finish() }
        order_tab_adapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtils.isFastClicks()){
                tab_type = when (position) {
                    0 -> {
                      "all"
                    }
                    1 -> {
                      "wait_pay"
                    }
                    2 -> {
                         "wait_use"
                    }
                    3 -> {
                        "finish"
                    }
                    4 -> {
                        "refund"
                    }
                    5->{
                        "cancel"
                    }
                    else -> {
                        "refunded"
                    }
                }

                order_tab_adapter.setSelect(position)
                order_tab_adapter.notifyDataSetChanged()
                LogUtils.d("点击了" + order_tab_adapter.data[position], "---->" + tab_type)
                // Resets paging, empties both the local list and the adapter, then reloads page 1
                // under the new status.
                refresh = true
                page = 1
                mycoupon_list.clear()
                couponlist_adapter.setNewInstance(null)
                getCashCoupon()
            }

        }
        // Child clicks are delivered only for views registered here.
        couponlist_adapter.addChildClickViewIds(
            R.id.tv_cancel_order,
            R.id.tv_pay_order,
            R.id.tv_ImmediateUse,
            R.id.tv_Refund_details,
            R.id.tv_To_evaluate,
            R.id.tv_del_order
            )
        couponlist_adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.tv_cancel_order->{
                    // Position and data are saved before the dialog, because the cancel observer
                    // needs them once the server replies.
                    item_position=position
                    item_Data=couponlist_adapter.data[position]
                    showClearDialog(couponlist_adapter.data[position].id)
                }
                R.id.tv_pay_order->{
                    // Saves the row and its order id, then waits for the user's choice of payment
                    // channel in the dialog.
                    if(ClickUtils.isFastClicks()){
                        item_Data=couponlist_adapter.data[position]
                        item_position=position
                        pay_order_id=couponlist_adapter.data[position].id
                        payDialog.show()
                        // The listener is replaced on each tap, and pay_order_id holds only the most
                        // recently tapped row, so payment always uses that order.
                        payDialog.setOnSelClickListener(object : PayDialog.OnSelClickListener {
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
                R.id.tv_del_order->{//删除订单
                    item_position=position
                    showDelOrderDialog(couponlist_adapter.data[position].id)

                }
                R.id.tv_ImmediateUse->{ //申请退款
                    // Opens the refund form for this order, tagged with order type "coupons".
                    var bundle=Bundle()
                    bundle.putString("order_id",couponlist_adapter.data[position].id)
                    bundle.putString("order_type","coupons")
                    UIHelperUtils.jump(this,ApplyforrefundAct::class.java,bundle)

                }
                R.id.tv_Refund_details->{//退款详情
                    // Opens refund details with the same order_id/order_type pair used by the
                    // refund form.
                    var bundle=Bundle()
                    bundle.putString("order_id",couponlist_adapter.data[position].id)
                    bundle.putString("order_type","coupons")
                    UIHelperUtils.jump(getContext(),RefundDetailsAct::class.java,bundle)
                }
            }
        }
        couponlist_adapter.setOnItemClickListener { adapter, view, position ->
            //            点击某个订单
            var bundle=Bundle()
            bundle.putString("coupon_id",couponlist_adapter.data[position].id)
            UIHelperUtils.jump(this,CouponOrderDetailsAct::class.java,bundle)
        }
//       下拉刷新数据
        swipe_cashcoupon.setOnRefreshListener {
            // Same reset as a tab change, but the current tab_type is kept.
            refresh = true
            page = 1
            mycoupon_list.clear()
            couponlist_adapter.setNewInstance(null)
            getCashCoupon()

        }
//        加载更多
        swipe_cashcoupon.setOnLoadMoreListener {
            // When setData found the last page short, this only stops the footer instead of
            // requesting again.
            if (refresh) {
                getCashCoupon()
            } else {
                it.finishLoadMore()

            }
        }

    }
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler? = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = PayResult(msg.obj as Map<String?, String?>)
                val resultInfo = payResult.result // 同步返回需要验证的信息

                val resultStatus = payResult.resultStatus
                when (resultStatus) {
                    "9000" -> {
                        ToastUtils.showShort("支付成功")
                        payComplete()
                    }
                    else -> ToastUtils.showShort("支付失败")
                }
            }
        }
    }
    fun payV2(orderInfo: String?) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts
        // its result map back as an SDK_PAY_FLAG message. After onDestroy clears mHandler, the
        // result is dropped.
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

    private fun wxPay(entity: WxPayEntity){
        // Copies the server-signed fields into a PayReq, with the timestamp turned into a string.
        // sendReq only starts the WeChat app; the outcome arrives later through onEventMainThread.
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
    //    订单支付
    fun OrderPay(type:String) {
        // The type is "wechat_app" or "alipay_app", and the order comes from pay_order_id as set
        // by the latest pay tap.
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["id"] = pay_order_id
        map["method"] = type
        orderviewModel.couponPay(map)
    }

    private fun showClearDialog(coupon_id: String) {
        // Confirming calls cancelOrder; the row update happens in the cancelCouponOrderData
        // observer.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton("确定") { dialog, which ->
            cancelOrder(coupon_id)
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun cancelOrder(coupon_id: String) {
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["id"] = coupon_id
        viewModel.cancelCouponOrder(map)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        // Only the two WeChat pay messages are handled here; any other MsgEvent is ignored.
        if (event != null) {
            val msg = event.msg
            if (msg == "EVENT_WECHAT_PAY_SUCCESS"){
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()
            }else if(msg == "EVENT_WECHAT_PAY_FAIL"){
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")
            }
        }
    }
    override fun onDestroy() {
        // Unregisters the EventBus registration made in onCreate and clears mHandler, so a late
        // Alipay result posts nothing.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (mHandler != null) {
            mHandler=null
        }
    }
}
