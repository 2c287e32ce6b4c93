/*
 * Lists HomeTabEntity.Tab names as sort options and flags the entry at selectPosition as selected
 * on its tv_sort TextView.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomeTabEntity

class NeayByTypeAdapter :
    BaseQuickAdapter<HomeTabEntity.Tab, BaseViewHolder>(R.layout.item_sort) {

    var selectPosition = 0

    /**
     * Stores the index without refreshing; rows restyle only after the adapter is notified and
     * convert runs again.
     */
    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: HomeTabEntity.Tab) {
        holder.setText(R.id.tv_sort, item.name)
        // Both branches set isSelected, so a recycled holder cannot keep a stale highlight from
        // another row.
        if (selectPosition == holder.position) {
            holder.getView<TextView>(R.id.tv_sort).isSelected = true
        } else {
            holder.getView<TextView>(R.id.tv_sort).isSelected = false
        }
    }

}
