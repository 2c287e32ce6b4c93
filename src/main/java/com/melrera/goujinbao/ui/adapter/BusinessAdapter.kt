/*
 * Shows business-circle names as a single-choice list. The row whose adapter position equals
 * selectPosition has its TextView selected, and every other row is deselected, so the selector
 * drawables or colors in the layout mark the choice.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.BusinessCircleEntity

class BusinessAdapter :
    BaseQuickAdapter<BusinessCircleEntity.Data, BaseViewHolder>(R.layout.item_sort, null) {
    var selectPosition = 0

    /**
     * Only stores the index; rows already bound change their look when they are bound again.
     */
    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: BusinessCircleEntity.Data) {
        holder.setText(R.id.tv_sort, item.name)
        if (selectPosition == holder.getPosition()) {
            holder.getView<TextView>(R.id.tv_sort).setSelected(true)
        } else {
            holder.getView<TextView>(R.id.tv_sort).setSelected(false)
        }
    }
}
