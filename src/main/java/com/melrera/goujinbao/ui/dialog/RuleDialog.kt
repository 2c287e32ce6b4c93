/*
 * Shows a centered, full-width rule dialog whose back image dismisses it; callers fill in the
 * title and body through getTitle and getContent.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.melrera.goujinbao.R

class RuleDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rule)
        initLocal()
        initView()

    }

    private fun initView() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Call only after show() has run onCreate; until setContentView the lookup finds no view, and
     * the non-null return type makes it throw.
     */
    fun getTitle(): TextView {
        return findViewById(R.id.tv_rule_title)
    }

    fun getContent(): TextView {
        return findViewById(R.id.tv_rule_content)
    }

    /**
     * Removes the decor padding, clears the window background and widens the window to full width,
     * then writes the attributes back so the width applies.
     */
    private fun initLocal() {
        window!!.setGravity(Gravity.CENTER)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
    }
}
