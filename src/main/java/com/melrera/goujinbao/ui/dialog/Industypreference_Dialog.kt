/*
 * Shows a centred, full-width dialog on the dialog_rule layout, with a fixed title and three
 * numbered lines of text; the back icon closes it.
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

/**
 * 行业优惠说明, opened from the home page's industry-payment grid. Same centred title and content
 * layout as RuleDialog, with fixed text.
 */
class Industypreference_Dialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rule)
        // The zero padding and transparent background remove the default dialog frame. The width
        // is set to MATCH_PARENT and written back to the window, because changed attributes apply
        // only once they are reassigned.
        window!!.setGravity(Gravity.CENTER)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams

        findViewById<TextView>(R.id.tv_rule_title).text = "行业优惠说明"
        findViewById<TextView>(R.id.tv_rule_content).text =
            "1、在首页选择行业买单，向参与行业优惠的商家付款，可享受该商家的行业折扣；\n" +
                    "2、折扣在付款页面自动计算，实付金额以付款页面显示为准；\n" +
                    "3、付款后到店出示核销码，由商家扫码核销。"
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            dismiss()
        }
    }
}
