/*
 * Builds a bottom sheet for picking a picture source: onCreate lays out a full-width window at the
 * foot of the screen and routes the album and camera rows to listener, while cancel dismisses the
 * dialog itself.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.melrera.goujinbao.R

/**
 * 选择相册或拍照: bottom sheet with album, camera and cancel. The caller dismisses the dialog
 * after a choice.
 */
class SelCameraOrPhoneDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sel_camera_or_phone)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        // Zero decor padding and a transparent background let the layout reach both screen edges.
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Assigning the attributes back is what applies the MATCH_PARENT width.
        window!!.attributes = lp
        // A missing listener is silently ignored.
        findViewById<TextView>(R.id.tv_picture).setOnClickListener { listener?.onPicture() }
        findViewById<TextView>(R.id.tv_camera).setOnClickListener { listener?.onCamera() }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Read when a row is tapped, so it may be set before or after show.
     */
    var listener: OnSelClickListener? = null

    fun setOnSelClickListener(listener: OnSelClickListener) {
        this.listener = listener
    }

    interface OnSelClickListener {
        //相册
        fun onPicture()
        //拍照
        fun onCamera()
    }
}
