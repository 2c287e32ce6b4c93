/*
 * Bottom payment picker that forwards a tap on either payment row to the matching
 * OnSelClickListener callback. Tapping outside closes it, but it never dismisses itself after a
 * choice. Window placement and width are set inline, after setContentView.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import com.melrera.goujinbao.R

class PayDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_list)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        var lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        // With ?. a tap made before any listener is set is ignored instead of throwing.
        findViewById<FrameLayout>(R.id.wxpay).setOnClickListener { listener?.onWxpay() }
        findViewById<FrameLayout>(R.id.alipay).setOnClickListener { listener?.onAlipay() }
    }
    var listener: OnSelClickListener? = null

    fun setOnSelClickListener(listener: OnSelClickListener) {
        this.listener = listener
    }

    interface OnSelClickListener {
        fun onWxpay()
        fun onAlipay()
    }
}
