/*
 * Renders a list of filter labels and marks as selected only the row whose position equals
 * selectPosition, so the item layout can style that row.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

/**
 * 列表选择筛选
 */
class SortAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sort) {

    var selectPosition = 0

    /**
     * Only stores the index; a row's selected state changes when that row is next bound.
     */
    fun setSelect(position: Int) {
        this.selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_sort, item)
        if (selectPosition == holder.position) {
            holder.getView<TextView>(R.id.tv_sort).isSelected = true
        } else {
            holder.getView<TextView>(R.id.tv_sort).isSelected = false
        }
    }
}
