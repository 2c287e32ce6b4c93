/*
 * Shows the collection-success layout centred on screen, at full width on a transparent
 * background. No buttons are wired, so closing relies on default dialog dismissal or on the
 * caller.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.melrera.goujinbao.R

/**
 * 收藏成功弹窗
 */
class CollectSuccessDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collect_success)
        initLocal()
    }

    private fun initLocal() {
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        // Writing the attributes back is what makes the window apply the MATCH_PARENT width.
        window.attributes = lp
    }



}
