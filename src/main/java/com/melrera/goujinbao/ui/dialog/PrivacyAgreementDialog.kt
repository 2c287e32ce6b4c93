/*
 * Shows a consent dialog that cannot be cancelled. Its body text is read from a bundled asset and
 * given two clickable ranges, each opening WebAct with a title and a URL. onCreate builds the
 * view, wires the disagree and agree buttons to the optional listener, then loads the text and
 * hands it to textOnClickListener. The dialog never dismisses itself, so the listener decides what
 * happens after either choice.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.FileUtils
import com.melrera.goujinbao.utils.UIHelperUtils

import java.io.InputStream

class PrivacyAgreementDialog(context: Context) : Dialog(context) {

    interface OnSelClickListener {
        fun onDisagree()
        fun onAgree()
    }

    /**
     * Nullable, so a button tapped before a listener is set does nothing; it can be assigned
     * directly or through setOnSelClickListener.
     */
    var listener: OnSelClickListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacyagreement)
        // Together with the next line, neither the back key nor an outside touch closes the
        // dialog, which leaves the two buttons as the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initLocal()
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            listener?.onDisagree()
        }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            listener?.onAgree()
        }
        val inputStream: InputStream = context.assets.open("privacyagreement_content.txt")
        val agreementText: String = FileUtils.readTextFromSDcard(inputStream)
        textOnClickListener(agreementText)
    }

    private fun textOnClickListener(agreementText: String) {
        // Each span below runs from start to end minus one, so 93..98 and 100..105, six characters
        // each; the text must be at least 106 characters long or setSpan throws.
        val helpNoticeContentStyled: SpannableStringBuilder = SpannableStringBuilder(agreementText)
        // Link ranges are fixed positions inside the bundled agreement text
        helpNoticeContentStyled.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val urlData = Bundle()
                urlData.putString("title", "用户协议")
                urlData.putString("url", ConstantsUrlUtils.registerAgreementUrl)
                UIHelperUtils.jump(context, WebAct::class.java, urlData)
            }

            // Only the color is set and the super call is skipped, so the link is drawn without
            // the default link underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FD6100")
            }
        }, 93, 99, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        helpNoticeContentStyled.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val urlData = Bundle()
                urlData.putString("title", "隐私政策")
                urlData.putString("url", ConstantsUrlUtils.privacyPolicyUrl)
                UIHelperUtils.jump(context, WebAct::class.java, urlData)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FD6100")
            }
        }, 100, 106, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置点击后的颜色为透明，否则会一直出现高亮
        findViewById<TextView>(R.id.tv_privacyagreement_content).setHighlightColor(Color.TRANSPARENT)
        //开始响应点击事件
        findViewById<TextView>(R.id.tv_privacyagreement_content).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<TextView>(R.id.tv_privacyagreement_content).text = helpNoticeContentStyled
    }

    private fun initLocal() {
        // window is available once setContentView has run. Zero decor padding plus MATCH_PARENT
        // width lets the layout span the full screen width, and the transparent background leaves
        // only the layout's own background visible.
        window!!.setGravity(Gravity.CENTER)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // The attributes are written back so that the width change takes effect.
        window!!.attributes = layoutParams
    }


    fun setOnSelClickListener(listener: OnSelClickListener) {
        this.listener = listener
    }

}
