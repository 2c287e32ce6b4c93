/*
 * Lists classification names as a single-choice list. The row at selectPosition is marked selected
 * and gets a check icon to the left of its text. Every other row is deselected and has its
 * compound drawables cleared, so a rebound row does not keep a stale icon.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class ClassificationAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_classification, null) {
    var selectPosition = 0

    fun setSelect(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)

        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // WithIntrinsicBounds variant. The `!!` throws if the resource cannot be loaded.
        val drawable = ResourcesCompat.getDrawable(context.resources, R.mipmap.not_success, null)!!
        //一定必须设置这句，否则列表不会显示图片
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        if (selectPosition == holder.getPosition()) {
            holder.getView<TextView>(R.id.tv_content).setSelected(true)
            holder.getView<TextView>(R.id.tv_content)
                .setCompoundDrawables(drawable, null, null, null)
        } else {
            holder.getView<TextView>(R.id.tv_content).setSelected(false)
            holder.getView<TextView>(R.id.tv_content)
                .setCompoundDrawables(null, null, null, null)
        }

    }
}
