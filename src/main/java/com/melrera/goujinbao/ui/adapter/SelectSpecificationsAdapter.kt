/*
 * Shows specification options as a single-choice list: selectPosition holds the chosen index,
 * which starts at 0. Rows are highlighted only while firsts equals 1, set by the constructor or by
 * setFirst.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class SelectSpecificationsAdapter(first: Int) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_specifications) {
    private var selectPosition = 0
    var firsts = first
    fun getSelectPosition(): Int {
        return selectPosition
    }

    /**
     * The setters only store the index and redraw nothing; the caller must notify the adapter
     * before the highlight moves.
     */
    fun setSelectPosition(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_specifications, item)
        if (firsts == 1) {
            // holder.position is the row's position at bind time, so exactly one visible row
            // matches selectPosition.
            if (selectPosition == holder.position) {
                holder.getView<TextView>(R.id.tv_specifications).isSelected = true
            } else {
                holder.getView<TextView>(R.id.tv_specifications).isSelected = false
            }
        }

    }
    fun setFirst(){
        firsts=1
    }
}
