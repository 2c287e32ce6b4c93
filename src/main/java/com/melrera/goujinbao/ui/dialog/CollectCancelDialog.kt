/*
 * Shows the dialog_collect_cancel layout centred on screen, at full width on a transparent window
 * background. It wires no buttons, so closing depends on default dialog behaviour or on the
 * caller.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.melrera.goujinbao.R

class CollectCancelDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_collect_cancel)
        initLocal()
    }

    private fun initLocal() {
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        // Assigning the attributes back is what makes the window apply the full-width change.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

}
