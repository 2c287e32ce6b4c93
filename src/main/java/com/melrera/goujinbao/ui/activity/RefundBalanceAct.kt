/*
 * Shows a screen for refunding a stored balance at one merchant branch. It reads a serialized
 * balance item from the launching intent, fills the amount fields, then asks the view model for
 * refund-request details; the balance that comes back overwrites the input field. The submit
 * button needs a non-blank reason and a ticked agreement before it sends the refund. When the view
 * model's refund LiveData emits, a toast shows, and after 500 ms an EventBus message is posted and
 * the screen closes.
 */
package com.melrera.goujinbao.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.gyf.immersionbar.ImmersionBar
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_balancerefundpage.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 余额退款
 */
class RefundBalanceAct : BaseActivity() {
    /**
     * Set in initData from the intent extra; later reads use !!, so initData must run before
     * setDatas and refundBalance.
     */
    var data: MyShopBalanceEntityItem? = null
    /**
     * Toggled by the agreement checkbox; submission is refused while this is false.
     */
    var isCheck: Boolean = false
    /**
     * lateinit and assigned in initData, so the observers and the refund call depend on initData
     * running first.
     */
    lateinit var viewModel: OrderPackageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // Throws if the extras bundle is missing or the "VoucherBalance" value is not this type.
        data = intent.extras!!.getSerializable("VoucherBalance") as MyShopBalanceEntityItem
        LogUtils.d("退款页面数据---->", data.toString())

        setDatas(data!!)
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Any emission is treated as success, whatever its content. Because of the safe call, no
        // observer is attached if the LiveData is null. The coroutine runs in viewModelScope, and
        // finish() is called after the 500 ms delay.
        viewModel.balanceRefundData?.observe(this, {
            viewModel.viewModelScope.launch {
                ToastUtils.showShort("退款成功")
                delay(500)
                val msgEvent = MsgEvent()
                msgEvent.setMsg("EVENT_REQUEST_BALANCE_REFUND_SUCCESS")
                EventBus.getDefault().post(msgEvent)
                finish()
            }
        })

        // The fetched balance replaces the value setDatas wrote, so the input shows the server
        // figure once it loads.
        viewModel.balanceRefundRequestData?.observe(this, {
            val refundData = it.data

            edit_RefundBalance_input.setText(refundData.balance)
            LogUtils.d("退款申请页信息----->", refundData)
        })
        // Uses the same role and branch keys as refundBalance, but with no reason field.
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["merchant_branch_id"] = data!!.merchant_branch_id
        viewModel.balanceRefundRequest(map)

    }

    private fun setDatas(data: MyShopBalanceEntityItem) {

        edit_RefundBalance_input.setText(data.balance)
        // Example: balance "100.00" and refundable_amount "80.50" give "扣除赠送余额￥19.50".
        // toBigDecimal throws NumberFormatException on non-numeric strings.
        tv_Deductionbalance.setText("扣除赠送余额￥" + (data.balance.toBigDecimal().subtract(data.refundable_amount.toBigDecimal())));
        tv_money.setText("￥" + data.refundable_amount);
    }

    override fun initView() {
        tv_title.setText("余额退款")
        text_OnclickListener()
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length out of 200; a null Editable would print "null/200".
                tv_editview_content.setText("${s?.length}/200")
            }

        })
        tv_balance_refund.setOnClickListener {
            // Validation runs only when ClickUtils.isFastClicks() returns true.
            if (ClickUtils.isFastClicks()) {
                var reason = edit_content.text
                // The reason is checked before the agreement, so a blank reason is reported first.
                if (reason.trim().length == 0) {
                    ToastUtils.showShort("请填写退款原因")
                } else if (!isCheck) {
                    ToastUtils.showShort("请同意余额储值券退款协议")
                } else {
                    refundBalance()
                }
            }

        }
        check_consent_agreement.setOnClickListener {
            // The view's selected state mirrors the flag, so the checkbox look and isCheck stay in
            // step.
            isCheck = !isCheck
            check_consent_agreement.isSelected = isCheck
        }
    }

    private fun text_OnclickListener() {
        val stringBuilder = StringBuilder("同意余额退款协议后确认退款")
        val spannableString = SpannableStringBuilder(stringBuilder)
        // The exclusive range 2 to 8 covers characters 2 through 7 of the 13-character text,
        // "余额退款协议"; the clickable span below uses the same range.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#5385F7")),
            2,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val tv = widget as TextView
                val s = tv.text
                if (s is Spannable) {
                    val spannable = s
                    var start: Int
                    var end: Int

                    // Each ClickableSpan found triggers one jump. Only one span is attached to
                    // this text, so one page opens.
                    val spans = spannable.getSpans<ClickableSpan>(0, tv.length(), ClickableSpan::class.java)

                    for (span in spans) {
                        start = spannable.getSpanStart(span)
                        end = spannable.getSpanEnd(span)
                        val bundle = Bundle()
                        bundle.putString("title", "余额储值券退款协议")
                        bundle.putString("url", ConstantsUrlUtils.balanceRefundAgreementUrl)
                        UIHelperUtils.jump(context, WebAct::class.java, bundle)
                    }
                }

            }

            // Replaces the default link style: the span is drawn in the same blue as the
            // foreground span and without an underline.
            override fun updateDrawState(ds: TextPaint) {
                // 设置文字颜色
                ds.setColor(Color.parseColor("#5385F7"))
                // 去除连接下划线
                ds.setUnderlineText(false)

            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tv_refund_agreement.movementMethod = LinkMovementMethod.getInstance()

        tv_refund_agreement.setText(spannableString)
        // A fully transparent highlight, so tapping the link leaves no press background.
        tv_refund_agreement.setHighlightColor(Color.parseColor("#00000000"))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_balancerefundpage
    }

    /**
     * Sends the trimmed reason; the result arrives through the balanceRefundData observer set up
     * in initData.
     */
    private fun refundBalance() {
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["merchant_branch_id"] = data!!.merchant_branch_id
        var reason = edit_content.text
        map["refund_reason"] = reason.trim().toString()
        viewModel.balanceRefund(map)
    }

}
