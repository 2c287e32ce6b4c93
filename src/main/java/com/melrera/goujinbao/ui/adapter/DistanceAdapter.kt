/*
 * Shows distance choices as selectable text rows, and marks only the row whose position equals
 * selectPosition as selected.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class DistanceAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_distance) {

    var selectPosition = 0
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_distance, item)
        if (selectPosition == holder.position) {
            holder.getView<TextView>(R.id.tv_distance).isSelected = true
        } else {
            holder.getView<TextView>(R.id.tv_distance).isSelected = false
        }
    }

    /**
     * Only stores the index. Rows that are already bound keep their selected state until they are
     * bound again, for example after notifyDataSetChanged.
     */
    fun setSelect(position: Int) {
        selectPosition = position
    }
}
