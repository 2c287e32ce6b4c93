/*
 * Shows the user's paged list of coupon purchase orders and lets them pay for, cancel, delete,
 * refund or open each order. initData sets up observers on two view models and then requests page
 * 1. Each list response goes through setData, which appends it to mycoupon_list, passes the whole
 * list to the adapter and sets refresh to decide whether load-more fetches another page. Row taps
 * save the tapped row in item_Data and item_position, and the asynchronous observers later update
 * that index, so only one pending action is tracked at a time. Payment goes to WeChat or Alipay
 * based on pay_type; Alipay results come back through mHandler and WeChat results through an
 * EventBus message, and a success from either one ends in payComplete.
 */
package com.melrera.goujinbao.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.activity.person.ApplyforrefundAct
import com.melrera.goujinbao.ui.activity.person.CouponOrderDetailsAct
import com.melrera.goujinbao.ui.activity.person.RefundDetailsAct
import com.melrera.goujinbao.ui.adapter.MyCouponListAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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

class VoucherOrderFragment : BaseFragment() {
    /**
     * Tags Alipay results posted from the worker thread to mHandler; handleMessage reacts only to
     * this value.
     */
    private val SDK_PAY_FLAG: Int = 1
    lateinit var  viewModel: PersonViewModel
    lateinit var orderviewModel: OrderPackageViewModel
    override fun getLayoutId(): Int {
       return  R.layout.fragment_voucher_order
    }

    lateinit var couponlist_adapter: MyCouponListAdapter
    lateinit var payDialog : PayDialog
    /**
     * Set to "wx" or "ali" when a method is picked in PayDialog, before OrderPay runs; the
     * couponPay observer reads it to decide how to parse the response.
     */
    internal var pay_type: String = ""
    /**
     * Next page to request: reset to 1 on pull-to-refresh and advanced in setData only when a full
     * page arrives.
     */
    var page = 1
    /**
     * True while another page may exist; load-more fetches only when it is set and otherwise just
     * ends the footer animation.
     */
    private var refresh = false
    /**
     * Holds every page received so far; the adapter is always given this whole list, not only the
     * newest page.
     */
    var mycoupon_list: MutableList<MyCouponEntity.Data> = ArrayList()
    override fun initView() {
        payDialog = PayDialog(activity!!)

        couponlist_adapter = MyCouponListAdapter()
        requireView().findViewById<RecyclerView>(R.id.VoucherOrder_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.VoucherOrder_recyclerview).adapter =
            couponlist_adapter

        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance)
            .setRefreshHeader(MaterialHeader(activity!!))
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance)
            .setRefreshFooter(ClassicsFooter(activity!!))
    }

    override fun initListener() {
        couponlist_adapter.addChildClickViewIds(
            R.id.tv_cancel_order,
            R.id.tv_pay_order,
            R.id.tv_ImmediateUse,
            R.id.tv_Refund_details,
            R.id.tv_To_evaluate,
            R.id.tv_del_order
        )
        // Each branch reads couponlist_adapter.data[position] at tap time; the id!! reads throw if
        // the row has no id.
        couponlist_adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_pay_order -> {
                    // The payment dialog opens only when ClickUtils.isFastClicks() returns true.
                    if (ClickUtils.isFastClicks()) {
                        item_Data = couponlist_adapter.data[position]
                        item_position = position
                        pay_order_id = couponlist_adapter.data[position].id!!
                        payDialog.show()
                        // The listener is replaced on every tap, and it pays pay_order_id, a
                        // field, so the row tapped last is the one that gets paid.
                        payDialog.setOnSelClickListener(object :PayDialog.OnSelClickListener{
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

                // Saves the row so the cancelCouponOrderData observer can mark this index as
                // cancelled once the server replies.
                R.id.tv_cancel_order -> {
                    item_position = position
                    item_Data = couponlist_adapter.data[position]
                    showClearDialog(couponlist_adapter.data[position].id!!)
                }
                R.id.tv_ImmediateUse -> {          // 申请退款
                    val bundle = Bundle()
                    bundle.putString("order_id", couponlist_adapter.data[position].id)
                    bundle.putString("order_type", "coupons")
                    UIHelperUtils.jump(activity!!, ApplyforrefundAct::class.java, bundle)
                }
                R.id.tv_Refund_details -> {
                    val bundle = Bundle()
                    bundle.putString("order_id", couponlist_adapter.data[position].id)
                    bundle.putString("order_type", "coupons")
                    UIHelperUtils.jump(activity!!, RefundDetailsAct::class.java, bundle)
                }

                // Only item_position is saved here; the delOrderData observer removes whatever row
                // is at that index.
                R.id.tv_del_order -> {
                    item_position = position
                    // 删除订单
                    showDelOrderDialog(couponlist_adapter.data[position].id!!)
                }
            }
        }

        // A tap on the whole row opens the details screen and passes the id under "coupon_id", not
        // "order_id".
        couponlist_adapter.setOnItemClickListener { adapter, view, position ->

            val bundle = Bundle()
            bundle.putString("coupon_id", couponlist_adapter.data[position].id)
            UIHelperUtils.jump(activity!!, CouponOrderDetailsAct::class.java, bundle)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance)
            .setOnRefreshListener(object :OnRefreshListener{
                // Clears both the stored list and the adapter before fetching page 1, so setData
                // rebuilds the list from empty.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refresh = true
                    page = 1
                    if (mycoupon_list != null){
                        mycoupon_list.clear()
                    }
                    couponlist_adapter.setNewInstance(null)
                    getCashCoupon()
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance)
            .setOnLoadMoreListener(object : OnLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Example: page 1 returns 20 rows, so page becomes 2 and refresh is true, and
                    // load-more fetches page 2; if that returns 7 rows, refresh turns false and
                    // later load-more only closes the footer.
                    if (refresh){
                        getCashCoupon()
                    }else{
                        refreshLayout.finishLoadMore()
                    }
                }
            })

    }
    /**
     * Sent to the server as the page size, and compared in setData to tell a full page, which may
     * have more after it, from the last page.
     */
    var pageSize = 20
    /**
     * The row saved by the last pay or cancel tap, read later by the cancel observer and by
     * payComplete.
     */
    var item_Data: MyCouponEntity.Data? = null
    var item_position:Int = 0
    override fun initData() {
        // ViewModelProvider(this) scopes both view models to this fragment.
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)

        // 优惠券购买记录
        viewModel.cash_CouponListData?.observe(this, Observer {

            // Both the load-more and refresh animations are ended, whichever one started the
            // request.
            requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.swipe_vouchbalance).finishRefresh()
            setData(it.data.list)
        })

        orderviewModel.delOrderData?.observe(this, Observer {
            LogUtils.d("订单删除成功")
            // Removes the row whose position was recorded when its delete button was tapped, from
            // mycoupon_list too, so the next page's setList does not bring it back.
            mycoupon_list.removeAt(item_position)
            couponlist_adapter.removeAt(item_position)
        })

        // 订单支付
        orderviewModel.couponPay?.observe(this, Observer {
            LogUtils.d("调起支付成功------->")
            val data = it.data
            if (pay_type == "wx") {
                // The untyped response data is converted to JSON text and back so it can be read
                // as WxPayEntity.
                val json: String = Gson().toJson(data).toString()
                val wxPayEntity =
                    Gson().fromJson(json, object : TypeToken<WxPayEntity?>() {}.type) as WxPayEntity
                wxPay(wxPayEntity)
                LogUtils.d("微信------>", json)
            } else {
                // For Alipay, data is read as a list whose first element, as a string, is the
                // order info handed to PayTask.
                val orderInfo = (data as ArrayList<*>)[0].toString()
                payV2(orderInfo)
                LogUtils.d("支付宝----->", orderInfo)
            }
        })
        //取消订单
        viewModel.cancelCouponOrderData?.observe(this, Observer {
            LogUtils.d("取消订单成功-------->")
            // "-1" marks the saved row as cancelled locally and rebinds only that row, without
            // reloading the list.
            item_Data!!.state_order = "-1"
            couponlist_adapter.setData(item_position,item_Data!!)
        })

        // regToWx registers the app id and sets api, which wxPay uses later with api!!.
        getCashCoupon()
        regToWx()
    }

    /**
     * Marks the saved row as "1" after either payment channel reports success; it relies on
     * item_Data from the last pay tap.
     */
    private fun payComplete(){
        item_Data!!.state_order = "1"
        couponlist_adapter.setData(item_position,item_Data!!)
    }
    /**
     * Cases: page 1 with 0 rows shows the empty view and leaves the adapter as it is; page 1 with
     * 5 rows appends them and stops paging; any full page of 20 advances page and keeps paging; a
     * short later page appends and stops paging.
     */
    private fun setData(list: java.util.ArrayList<MyCouponEntity.Data>) {
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size == 0) {
                requireView().findViewById<TextView>(R.id.image_voucherbalance_notdata).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.image_voucherbalance_notdata).visibility = View.GONE
                mycoupon_list.addAll(list)
                couponlist_adapter.setList(mycoupon_list)
            }
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
                requireView().findViewById<TextView>(R.id.image_voucherbalance_notdata).visibility = View.GONE
            }
            mycoupon_list.addAll(list)
            couponlist_adapter.setList(mycoupon_list)
        }


    }

    //取消订单
    private fun showClearDialog(coupon_id:String) {
        // Only the positive button sends the cancel request; the negative button just closes the
        // dialog.
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage("是否取消该订单")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "确定"
        ) { dialog, which -> cancelOrder(coupon_id) }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    //删除订单
    private fun showDelOrderDialog(id: String) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage("是否删除该订单")
        builder.setCancelable(true)
        // The delete request identifies the order by role "user", order_type "coupons" and the
        // order's id under "order_id".
        builder.setPositiveButton("确定") { _, _ ->
            val params: HashMap<String, String> = HashMap()
            params["role"] = "user"
            params["order_type"] = "coupons"
            params["order_id"] = id
            orderviewModel.delOrder(params)
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun cancelOrder(coupon_id: String) {
        // The cancel request passes the order under "id", while delete uses "order_id".
        val params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["id"] = coupon_id

        viewModel.cancelCouponOrder(params)
    }



    private var pay_order_id: String =""

    /**
     * Called from the PayDialog callbacks with "wechat_app" or "alipay_app"; the server reply
     * arrives in the couponPay observer.
     */
    internal fun OrderPay(type: String) {
        val params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["id"] = pay_order_id
        params["method"] = type
        orderviewModel.couponPay(params)
    }

    private var api: IWXAPI? = null
    private fun regToWx() {
        api = WXAPIFactory.createWXAPI(activity!!, ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so payComplete
     * runs there and not on the payment worker thread.
     */
    private var mHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val map = msg.obj as Map<String?, String?>
                    // PayResult wraps the map returned by PayTask.payV2 to read its status and
                    // result.
                    val result = PayResult(map)
                    val resultInfo: String = result.getResult()
                    val resultStatus: String = result.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功")
                        payComplete()
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtils.showShort("支付失败")
                    }
                }
            }
        }
    }

    fun payV2(orderInfo: String) {
        // PayTask.payV2 runs on a separate thread, and its result travels back as a Message tagged
        // SDK_PAY_FLAG.
        val runnable = Runnable {
            val alipay = PayTask(activity!!)
            val result = alipay.payV2(
                orderInfo,
                true
            )
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            // mHandler is null once the fragment is destroyed; the result is then dropped.
            mHandler?.sendMessage(msg)
        }
        val thread = Thread(runnable)
        thread.start()
    }

    private fun wxPay(entity: WxPayEntity) {
        // The request fields are copied from the server's payment data; this fragment learns the
        // outcome only from the MsgEvent handled in onEventMainThread.
        val req = PayReq()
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
     * 优惠券购买列表
     */
    private fun getCashCoupon() {
        // Page and pageSize are read at call time, so page must already be updated when this runs.
        val params: HashMap<String, String> = HashMap()
        params["role"] = "user"
        params["pageSize"] = pageSize.toString()
        params["page"] = page.toString()
        params["order_type"] = "1"
        params["status"] = "all"
        viewModel.getCash_couponList(params)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate until onDestroy, so WeChat payment events are received
        // during that span.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Once the handler is null, any Alipay result still coming from payV2's thread is dropped
        // by the null-safe send.
        if (mHandler != null) {
            mHandler = null
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        if (event != null) {
            val msg: String = event.msg

            // Only these two messages are acted on; a failure shows a toast and leaves the row
            // unchanged.
            if (msg == "EVENT_WECHAT_PAY_SUCCESS") {
                LogUtils.e("----->EventBus 微信支付成功")
                ToastUtils.showShort("微信支付成功")
                payComplete()

            } else if (msg == "EVENT_WECHAT_PAY_FAIL") {
                LogUtils.e("----->EventBus 微信支付不成功")
                ToastUtils.showShort("微信支付失败")

            }
        }
    }
}
