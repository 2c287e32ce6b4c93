/*
 * Shows the user's shop card orders as a paged list and starts payments through WeChat or Alipay.
 * getOrderList sends role, page and pageSize to OrderPackageViewModel, and the
 * shopcardOrderListData observer passes each response to updateUI and setData. Those append to
 * myorder_list and use refresh and page to decide whether load-more may fetch again. A pay request
 * from OrderPay comes back through payshopcardOrderData and is sent by pay_type to either wxPay or
 * payV2. Alipay results return through mHandler and WeChat results through an EventBus MsgEvent,
 * and both success paths end in payComplete.
 */
package com.melrera.goujinbao.ui.fragment

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.aliApi.PayResult
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyOrderEntity
import com.melrera.goujinbao.entity.ShopCardOrderListEntity
import com.melrera.goujinbao.entity.WxPayEntity
import com.melrera.goujinbao.ui.adapter.MyCardBagOrderAdapter
import com.melrera.goujinbao.ui.dialog.PayDialog
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyShopCardOrderFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_myshopcard_order
    }



    override fun initView() {
        payDialog = PayDialog(requireActivity())
        // initListener uses this adapter, so initView must run first or the lateinit access
        // throws.
        myorder_adapter = MyCardBagOrderAdapter()
        //初始化下拉刷新控件
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).setRefreshHeader(MaterialHeader(requireActivity()))
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).setRefreshFooter(ClassicsFooter(requireActivity()))
        requireView().findViewById<RecyclerView>(R.id.myshopcard_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.myshopcard_recyclerview).adapter =
            myorder_adapter
    }

    override fun initListener() {
        /**
         * 刷新
         * */
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).setOnRefreshListener {
            refresh = true
            page = 1
            // Clearing the list and the adapter first lets setData's append start from an empty
            // page 1.
            myorder_list.clear()
            myorder_adapter.setNewInstance(null)
            getOrderList()
        }

        /**
         * 加载
         * */
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).setOnLoadMoreListener {

            // refresh is true only after a full page has arrived, so load-more fetches the next
            // page then and otherwise just stops the spinner.
            if (refresh) getOrderList() else it.finishLoadMore()
        }

        myorder_adapter.addChildClickViewIds(
            R.id.tv_cancel_order,
            R.id.tv_pay_order,
            R.id.tv_To_evaluate,
            R.id.tv_Refund_details,
            R.id.tv_del_order

        )
        myorder_adapter.setOnItemChildClickListener { adapter, view, position ->

        }
        myorder_adapter.setOnItemClickListener { adapter, view, position ->

        }
    }

    override fun initData() {
        // ViewModelProvider(this) scopes both view models to this fragment, and the observers
        // below use the fragment as lifecycle owner.
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)

        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        orderviewModel.payshopcardOrderData?.observe(this, Observer {

            val date=it.data

            // The branch depends on pay_type, not on the method that was sent, so pay_type must
            // match the method passed to OrderPay.
            if (pay_type == "wx") {
                // data is serialized back to JSON and parsed again so that whatever object Gson
                // built for it becomes a typed WxPayEntity.
                val jsonstr = Gson().toJson(date).toString()
                val jsonObject = Gson().fromJson<WxPayEntity>(
                    jsonstr,
                    object : TypeToken<WxPayEntity>() {}.type
                )
                wxPay(jsonObject)
                LogUtils.d("微信------>", jsonstr)
            } else {

                // For Alipay the data must be a non-empty list, and its first element's string is
                // used as the order info.
                val jsonObject=(date as ArrayList<*>)
                val jsonstr=jsonObject[0].toString()
                payV2(jsonstr)
                LogUtils.d("支付宝----->", jsonstr)
            }

        })


        orderviewModel.shopcardOrderListData?.observe(this, Observer {
            updateUI(it)
        })
        // The first page is requested here, and its response reaches updateUI through the observer
        // above.
        getOrderList()
        regToWx()
    }

    /**
     * Both the refresh and the load-more indicators are stopped, whichever of them started the
     * request.
     */
    private fun updateUI(it: BaseEntity<ShopCardOrderListEntity>) {
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_myshopcard).finishRefresh()
        val datalist = it.data.list
        setData(datalist)
    }

    /**
     * With pageSize 20: a first page of 5 sets refresh false and shows 5 rows, and a first page of
     * 0 shows image_notdata. A first page of 20 moves page to 2 and sets refresh true, and a later
     * page of 7 is appended with refresh false.
     */
    private fun setData(datas: List<ShopCardOrderListEntity.Order>) {
        // A short first page means no further pages exist.
        if (datas.size < pageSize && page == 1) {
            refresh = false
            if (datas.size == 0) {
                requireView().findViewById<TextView>(R.id.image_notdata).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
                myorder_list.addAll(datas)

                myorder_adapter.setList(myorder_list)
            }
        } else {
            if (datas.size < pageSize) {
                refresh = false
            } else {
                // page only advances after a full page, so the next getOrderList asks for the
                // following page.
                page++
                refresh = true
                requireView().findViewById<TextView>(R.id.image_notdata).visibility = View.GONE

            }
            // myorder_list accumulates every page, and the whole list is handed to the adapter
            // again each time.
            myorder_list.addAll(datas)

            myorder_adapter.setList(myorder_list)
        }
    }

    private fun getOrderList() {
        // All three values are sent as strings, and the reply arrives asynchronously through
        // shopcardOrderListData.
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["pageSize"] = pageSize.toString()
        hashMap["page"] = page.toString()
        orderviewModel.shopCardOrderList(hashMap)
    }

    private fun regToWx() {
        // wxPay dereferences api with !!, so this must run before any WeChat payment response is
        // handled.
        api = WXAPIFactory.createWXAPI(requireActivity(), ConstantsUrlUtils.wx_appid, true)
        api?.registerApp(ConstantsUrlUtils.wx_appid)
    }

    /**
     * 提交支付
     * */
    private fun OrderPay(type: String) {

        // The response arrives in the payshopcardOrderData observer in initData.
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        // order_number supplies the order number and type the payment method.
        hashMap["order_number"] = order_number
        hashMap["method"] = type
        orderviewModel.payShopCardOrder(hashMap)
    }


    lateinit var orderviewModel: OrderPackageViewModel
    lateinit var myorder_adapter: MyCardBagOrderAdapter


    lateinit var payDialog: PayDialog
    var item_Data: MyOrderEntity.Data? = null
    var item_position = 0
    lateinit var viewModel: PersonViewModel
    /**
     * This holds "more pages may follow", and it gates the load-more listener.
     */
    private var refresh = false
    var pageSize = 20
    var page = 1

    var tab_type: String = "all"
    /**
     * This is the adapter's backing data across pages, and it is emptied only by pull-to-refresh.
     */
    var myorder_list = ArrayList<ShopCardOrderListEntity.Order>()
    private var api: IWXAPI? = null
    private var pay_type = ""

    /**
     * This tags Alipay result messages so handleMessage can recognize them.
     */
    private val SDK_PAY_FLAG = 1  //ali支付标志
    private var order_number = ""
    /**
     * 支付宝
     * */
    fun payV2(orderInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a separate thread.
        val payRunnable = Runnable {
            val alipay = PayTask(requireActivity())
            val result: Map<String, String> = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            // The result map is posted to mHandler so the toast and payComplete run on the thread
            // that created the handler.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val payResult: PayResult
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // This casts back to the Map that payV2 placed in msg.obj.
                    val payResult1 = msg.obj as Map<String, String>
                    payResult = PayResult(payResult1)
                    // 同步返回需要验证的信息
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // Only resultStatus "9000" leads to payComplete, and every other value shows
                    // the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功")
                        payComplete()
                    } else {
                        //支付失败
                        ToastUtils.showShort("支付失败")
                    }
                }
            }
        }
    }

    /**
     * 微信支付
     * */
    private fun wxPay(result: WxPayEntity) {
        val req = PayReq()
        req.appId = ConstantsUrlUtils.wx_appid
        req.partnerId = result.partnerid
        req.prepayId = result.prepayid
        req.nonceStr = result.noncestr
        // PayReq takes the timestamp as a string, so the numeric value is converted.
        req.timeStamp = result.timestamp.toString()
        req.packageValue = result.`package`
        req.sign = result.sign   //签名
        req.extData = "app data"
        // api must already be set by regToWx, otherwise !! throws.
        api!!.sendReq(req)
    }

    //订阅微信支付结果,支付请求完成的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent?) {
        //判断回调： 支付成功则更新订单状态
        if (null != event) {
            val msg = event.msg
            // Only these two exact strings are handled, and any other message is ignored.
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
    private fun payComplete() {
        // Both payment paths call this after success to set the held item's state_order to "1".
        // No row is held here (item_Data is never assigned), so there is nothing to update.
        item_Data?.state_order = "1"
    }
}
