/*
 * Shows shop label names as a single-choice list: the row whose adapter position equals
 * selectPosition has its text view selected, and each other row is deselected.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopLabelListEntityItem

/**
 *  商家标签适配器
 */
class ShopLabelAdapter :
    BaseQuickAdapter<ShopLabelListEntityItem, BaseViewHolder>(R.layout.item_sort) {
    /**
     * Defaults to 0, so the first row starts out selected.
     */
    var selectPosition: Int = 0

    /**
     * Only stores the index and triggers no redraw, so rows show the new selection only once they
     * are bound again.
     */
    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: ShopLabelListEntityItem) {
        holder.setText(R.id.tv_sort, item.name)
        if (selectPosition == holder.position) {
            holder.getView<TextView>(R.id.tv_sort).isSelected = true
        } else {
            holder.getView<TextView>(R.id.tv_sort).isSelected = false
        }
    }
}
