/*
 * Shows a full-width sheet anchored to the bottom that lists specification labels in a wrapping
 * flex layout. Single-item selection is handled by the adapter, and an exchange button opens
 * PlaceIntegralAct. The list is built in onCreate and passed to the adapter once.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.ui.activity.PlaceIntegralAct
import com.melrera.goujinbao.ui.adapter.SelectSpecificationsAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

class SelectSpecificationsDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_specifications)
        initLocal()
        val list: MutableList<String> = mutableListOf<String>("1111", "hhhhhh", "husdhsh", "你在干嘛", "工资什么时候发")
        val ry=findViewById<RecyclerView>(R.id.ry_specifications)
        val adapter=SelectSpecificationsAdapter(0)
        // ROW with WRAP places items left to right and starts a new line when a row is full, so
        // labels of varying length pack into rows.
        val manager= FlexboxLayoutManager(context,FlexDirection.ROW,FlexWrap.WRAP)
        ry.layoutManager=manager
        ry.adapter=adapter
        adapter.setList(list)
        // After setFirst and setSelect update the adapter, notifyDataSetChanged redraws every
        // visible item rather than only the tapped one.
        adapter.setOnItemClickListener{_,_,position->
            adapter.setFirst()
            adapter.setSelect(position)
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_go_exchange).setOnClickListener {
            // Unlike dismiss(), hide() keeps the dialog instance and its current selection while
            // the next screen opens.
            hide()
            UIHelperUtils.jump(context,PlaceIntegralAct::class.java)

        }
    }

    private fun initLocal() {
        window!!.setGravity(Gravity.BOTTOM)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
    }
}
