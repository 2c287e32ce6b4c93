/*
 * Shows order tab titles and marks the one at selectPosition through TextView.isSelected, which
 * selector drawables or colors in the layout can react to.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class MyOrderTabAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_myorder_tab) {
    var selectPosition = 0

    /**
     * Only stores the index; the caller must notify the adapter so convert runs again for the old
     * and new tabs.
     */
    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
        if (selectPosition == holder.position) {
            holder.getView<TextView>(R.id.tv_content).isSelected = true
        } else {
            holder.getView<TextView>(R.id.tv_content).isSelected = false
        }
    }

}
