/*
 * Shows category tabs with an icon and a name, and chooses the image loader from the pic value. A
 * constructor type of 1 also turns on selection highlighting, driven by selectPosition.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.utils.GlideUtils

class HomeTabAdapter(type: Int) : BaseQuickAdapter<HomeTabEntity.Tab, BaseViewHolder>(R.layout.adapter_delicious_food) {

    var selectPosition = 0
    var types = 0

    init {
        types = type
    }

    override fun convert(holder: BaseViewHolder, item: HomeTabEntity.Tab) {
        // For any other type, isSelected is never changed here.
        if (types == 1) {
            if (selectPosition == holder.position) {
                holder.getView<TextView>(R.id.tv_text).isSelected = true
            } else {
                holder.getView<TextView>(R.id.tv_text).isSelected = false
            }
        }
        // A null pic loads an empty string, a URL containing "svg" anywhere goes to showSvg, and
        // every other URL goes to displayImageNet.
        if (item.pic == null) {
            GlideUtils.displayImageNet(holder.getView(R.id.iv_image), "")
        } else if (item.pic.contains("svg")) {
            GlideUtils.showSvg(holder.getView(R.id.iv_image), item.pic)
        } else {
            GlideUtils.displayImageNet(holder.getView(R.id.iv_image), item.pic)
        }
        holder.setText(R.id.tv_text, item.name)
    }

    fun setSelect(position: Int) {
        selectPosition = position
    }
}
