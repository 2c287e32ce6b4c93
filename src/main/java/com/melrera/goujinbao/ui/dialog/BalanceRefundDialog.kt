/*
 * Confirmation dialog for refunding a voucher balance. The user must tick the agreement box before
 * the refund button opens RefundBalanceAct with the balance item. The isCheck flag is shared
 * between the checkbox toggle and the refund button. The agreement sentence holds a clickable span
 * that opens the agreement page in WebAct. onCreate sets the layout before wiring views, because
 * findViewById only finds them after setContentView.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem
import com.melrera.goujinbao.ui.activity.RefundBalanceAct
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import java.io.Serializable

/**
 * 余额退款弹窗
 */
class BalanceRefundDialog(context: Context, var data: MyShopBalanceEntityItem?) : Dialog(context) {
    /**
     * Starts false for each dialog instance and is flipped only by the checkbox click.
     */
    var isCheck = false //是否同意了协议
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_balance_refund)
        initLocal()
        initView()
    }

    private fun initView() {
        text_OnclickListener()
        //申请退款
        findViewById<TextView>(R.id.tv_Request_a_refund).setOnClickListener {
            //判断是否同意了协议，进入余额退款界面
            if(isCheck){
                val bundle = Bundle()
                // The item is passed under "VoucherBalance" through a cast to Serializable, so
                // data has to hold a Serializable value at this point.
                bundle.putSerializable("VoucherBalance", data as Serializable)
                UIHelperUtils.jump(context, RefundBalanceAct::class.java, bundle)
                // Dismissing after the jump stops the dialog from remaining behind the refund
                // screen.
                dismiss()
            }else{
                ToastUtils.showShort("请同意余额储值券退款协议")
            }
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.update_close).setOnClickListener { dismiss() }

        //勾选协议
        findViewById<ImageView>(R.id.check_consent_agreement).setOnClickListener {
            isCheck = !isCheck
            // The icon's selected state mirrors isCheck, so its drawable can show ticked or
            // unticked.
            findViewById<ImageView>(R.id.check_consent_agreement).isSelected = isCheck
        }
    }

    private fun text_OnclickListener() {
        //设置富文本
        val consentText = "同意余额退款协议后确认退款"
        val spanStr = SpannableStringBuilder(consentText) // 设置SpannableString
        //设置字体颜色ForegroundColorSpan
        spanStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#5385F7")),
            2,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //富文本点击事件处理
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val textView = widget as TextView
                val text = textView.text
                if (text is Spannable) {
                    val end = textView.length()
                    // Collects every ClickableSpan in the whole text and opens the agreement page
                    // once per span found. With the single span set here, that is one jump.
                    val spans: Array<ClickableSpan> = text.getSpans<ClickableSpan>(
                        0,
                        end,
                        ClickableSpan::class.java
                    )
                    for (span in spans) {
                        val spanStart = text.getSpanStart(span)
                        val spanEnd = text.getSpanEnd(span)
                        //点击事件
                        val bundle = Bundle()
                        bundle.putString("title", "余额储值券退款协议")
                        bundle.putString("url", ConstantsUrlUtils.getBalanceRefundAgreementUrl())
                        UIHelperUtils.jump(context, WebAct::class.java, bundle)
                    }
                }
            }

            //去除文字的下划线
            override fun updateDrawState(ds: TextPaint) {
                // Overriding updateDrawState keeps the blue colour and drops the default link
                // underline.
                ds.color = Color.parseColor("#5385F7")
                ds.isUnderlineText = false
            }
        }
        //设置点击事件
        spanStr.setSpan(clickableSpan, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
        findViewById<TextView>(R.id.tv_refund_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_refund_agreement).text = spanStr
        // A fully transparent highlight hides the tap background that the movement method would
        // otherwise draw.
        findViewById<TextView>(R.id.tv_refund_agreement).setHighlightColor(Color.parseColor("#00000000"))
    }

    private fun initLocal() {
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        // MATCH_PARENT width, together with zero decor padding and a transparent window
        // background, lets the layout span the screen width with only its own background showing.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }
}
