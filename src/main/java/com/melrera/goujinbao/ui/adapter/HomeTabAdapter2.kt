/*
 * Binds tab entries to rows that show an icon and a title. When the adapter is built with type 1,
 * it also marks the row at selectPosition as selected.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.utils.GlideUtils

/**
 * @see 首页tab切换标题
 */
class HomeTabAdapter2(type: Int) :
    BaseQuickAdapter<HomeTabEntity.Tab, BaseViewHolder>(R.layout.adapter_hometab_food) {
    /**
     * convert reads this only when types is 1, and it starts at the first tab.
     */
    var selectPosition = 0
    var types = type

    override fun convert(holder: BaseViewHolder, item: HomeTabEntity.Tab) {

        if (types == 1) {
            if (selectPosition == holder.position) {
                holder.getView<TextView>(R.id.tv_text).setSelected(true)
            } else {
                holder.getView<TextView>(R.id.tv_text).setSelected(false)
            }
        }
        // A null pic loads an empty address. A pic containing "svg" anywhere goes through showSvg,
        // and any other pic goes through displayImageNet.
        if (item.pic == null) {
            GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.iv_image), "")
        } else if (item.pic.contains("svg")) {
            GlideUtils.showSvg(holder.getView<ImageView>(R.id.iv_image), item.pic)
        } else {
            GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.iv_image), item.pic)
        }
        holder.setText(R.id.tv_text, item.name)
    }

    //设置选择
    fun setSelect(position: Int) {
        // This only stores the index, so rows change only when they are next bound.
        selectPosition = position
    }
}
