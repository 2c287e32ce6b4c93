/*
 * Shows the balance history of one merchant branch, taken from the intent, in a RecyclerView with
 * pull-to-refresh and load-more. initData reads the item, shows its balance, registers the
 * PersonViewModel observers and requests page 1. Each result goes to setdata, which appends to
 * myBalanceDetailsList and uses page and refresh to decide whether another page may be loaded. The
 * refresh listener resets both before fetching again. The screen also has a dial action, a refund
 * button that forwards the item, and an EventBus subscriber that sets the shown balance to zero.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BalanceDetailsEntity
import com.melrera.goujinbao.entity.BalanceRefundStatusEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem
import com.melrera.goujinbao.ui.activity.RefundBalanceAct
import com.melrera.goujinbao.ui.adapter.BalanceDetailsAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader

import java.io.Serializable
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_balancedetails.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BalanceDetailsAct : BaseActivity() {
    /**
     * Sent as the request size and also used as the last-page test: any page with fewer rows than
     * this ends paging.
     */
    var pageSize: Int = 20
    var page: Int = 1
    /**
     * True when another page may exist; the load-more listener only sends a request while this is
     * set.
     */
    private var refresh = false
    var id: String = ""
    var total_sum: String = ""
    var refundable_amount: String = ""
    lateinit var mainViewModel: PersonViewModel
    lateinit var balanceDetailsAdapter: BalanceDetailsAdapter
    var data: MyShopBalanceEntityItem? = null
    var myBalanceDetailsList: MutableList<BalanceDetailsEntity.Data> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onEventMainThread receives MsgEvent
        // only while the activity is alive.
        EventBus.getDefault().register(this)

        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {

        // The !! throws if the intent has no extras, and the cast throws if "refunds" holds some
        // other type.
        data = this.intent.extras!!
            .getSerializable("refunds") as MyShopBalanceEntityItem
        id = data!!.merchant_branch_id
        total_sum = data!!.balance
        refundable_amount = data!!.refundable_amount
        tv_integral.text = total_sum
        mainViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Every list result ends both the refresh and the load-more animations, whichever one
        // started the request, before the rows reach setdata.
        mainViewModel.myBalanceListData?.observe(this) {
            _progress.visibility = View.GONE
            swipe_BalanceDetails.finishLoadMore()
            swipe_BalanceDetails.finishRefresh()
            setdata((it.data as BalanceDetailsEntity).list)
        }
        /*是否有抽离的金额做个判断*/
        mainViewModel.balanceRefundData?.observe(this) {
            _progress.visibility = View.GONE
            //0不能发起退款 1可发起退款
            if ((it.data as BalanceRefundStatusEntity).is_balance_refund == 0) {
                tv_refund_type.text = "退款请联系客服"
            } else {
                tv_refund_type.text = "去退款"
            }
        }
        // Sent with page 1 and the id set above; the observers are already registered, so the
        // reply is handled.
        getBalanceList()
        balanceDetailsAdapter = BalanceDetailsAdapter()
        BalanceDetails_recyclerView.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        BalanceDetails_recyclerView.adapter = balanceDetailsAdapter
    }

    /*是否有抽离的金额做个判断*/
    private fun getBalanceRefund() {
        // Only the role is sent; the answer arrives through the balanceRefundData observer in
        // initData.
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        mainViewModel.ifBalanceRefundStatus(map)
    }

    @SuppressLint("SetTextI18n")
    private fun setdata(list: List<BalanceDetailsEntity.Data>) {
        // A short first page means there is nothing more to load. For example, 0 rows show
        // image_notdata and leave the list as it is, and 5 rows are shown with refresh false.
        if (list.size < pageSize && page == 1) {
            //刷新状态
            refresh = false
            //数据不满一页
            if (list.size == 0) {
                image_notdata.visibility = View.VISIBLE
            } else {
                image_notdata.visibility = View.GONE
                myBalanceDetailsList.addAll(list)
                balanceDetailsAdapter.setList(myBalanceDetailsList)
            }
        } else {
            // For example, if page 1 returns 20 rows, page becomes 2 and refresh true, so the next
            // load-more asks for page 2. If that page returns 5 rows, refresh becomes false and
            // later load-mores just stop their animation.
            if (list.size < pageSize) {
                refresh = false
            } else {
                //刷新
                page += 1
                refresh = true
            }
            myBalanceDetailsList.addAll(list)
            balanceDetailsAdapter.setList(myBalanceDetailsList)
        }


    }


    private fun getBalanceList() {
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["merchant_branch_id"] = id
        map["pageSize"] = pageSize.toString()
        // page is read when the call is made, so after setdata increments it, load-more asks for
        // the next page.
        map["page"] = page.toString()
        mainViewModel.getBalanceList(map)



    }

    override fun initView() {
        tv_title.text = "余额明细"
        tv_refund_type.text = "去退款"
        swipe_BalanceDetails.setRefreshHeader(MaterialHeader(this))
        swipe_BalanceDetails.setRefreshFooter(ClassicsFooter(this))
        text_OnclickListener()
    }

    /**
     * 平台客服专线
     */
    private fun call_FY() {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the tel: number filled in; it does not place the call.
        val data = Uri.parse("tel:" + "4000000000")
        intent.data = data
        startActivity(intent)
    }

    /**
     * Textview部分不同颜色和点击事件
     */
    private fun text_OnclickListener() {
        val s = "充值余额可退款去退款"
        val spannableStringBuilder = SpannableStringBuilder(s)
        // Both spans start at the length of the 7-character prefix and end at s.length (10), so
        // only the last 3 characters are colored and clickable. The literal 7 in the second
        // setSpan must match that prefix length.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#5385F7")),
            "充值余额可退款".length,
            s.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //进行点击
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            override fun onClick(widget: View) {
                // Shows one toast for each ClickableSpan on the text; with the single span set
                // here, that is one toast per tap.
                val tv = widget as TextView
                val s = tv.text
                if (s is Spannable) {
                    val sps = s.getSpans(
                        0,
                        tv.length(), ClickableSpan::class.java
                    )
                    for (sp in sps) {
                        //点击对应部分执行方法
                        ToastUtils.showShort("功能即将上线")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                //去除下划线
                ds.color = Color.parseColor("#5385F7")
                ds.isUnderlineText = false
            }
        },
            7, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The ClickableSpan only gets taps when LinkMovementMethod is set; the transparent
        // highlight hides the press background.
        tv_refunds.movementMethod = LinkMovementMethod.getInstance()
        tv_refunds.text = spannableStringBuilder
        tv_refunds.highlightColor = Color.parseColor("#00000000")
    }

    override fun initListener() {
        call_kefu.setOnClickListener { call_FY() }
        tv_refund_type.setOnClickListener {
            val bundle = Bundle()
            // Forwards the item from the intent under a different key, "VoucherBalance".
            bundle.putSerializable("VoucherBalance", data as Serializable)
            //退款
            UIHelperUtils.jump(this, RefundBalanceAct::class.java, bundle)
        }
        image_back.setOnClickListener { finish() }
        swipe_BalanceDetails.setOnRefreshListener {
            //重置一下状态
            refresh = true
            page = 1
            //清空
            myBalanceDetailsList.clear()
            //重新赋值
            balanceDetailsAdapter.setNewInstance(null)
            getBalanceList()
        }
        swipe_BalanceDetails.setOnLoadMoreListener {
            // When refresh is false, the last page has already arrived, so the footer is closed
            // without a request.
            if (refresh) {
                getBalanceList()
            } else {
                it.finishLoadMore()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    //触发事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val msg = event.msg
        // Only this exact message string changes the display; all other MsgEvents are ignored.
        if (msg == "EVENT_REQUEST_BALANCE_REFUND_SUCCESS") {
            tv_integral.text="0"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_balancedetails
    }
}
