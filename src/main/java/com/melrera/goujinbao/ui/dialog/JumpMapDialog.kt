/*
 * Bottom-anchored dialog offering two map choices and a cancel row. Taps on the map rows go to the
 * OnSelClickListener the caller sets, while cancel only dismisses. Tapping outside also closes the
 * dialog. The dialog never dismisses itself after a map choice, so the listener decides that.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.melrera.goujinbao.R

class JumpMapDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_set_map)
        initLocal()
        initView()
    }

    private fun initView() {
        // Both handlers use listener!!, so setOnSelClickListener must be called before a map row
        // is tapped, or the tap throws.
        findViewById<TextView>(R.id.tv_gaode).setOnClickListener { listener!!.onGaodeMap() }
        findViewById<TextView>(R.id.tv_baidu).setOnClickListener { listener!!.onBaiduMap() }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }


    private fun initLocal() {
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    var listener: OnSelClickListener? = null

    fun setOnSelClickListener(listener: OnSelClickListener) {
        this.listener = listener
    }

    interface OnSelClickListener {
        fun onGaodeMap()
        fun onBaiduMap()
    }

}
