/*
 * Fills each item_custom_guide row with one PackageDetailsEntity.Custom entry, putting its title
 * and content into tv_title and tv_content exactly as they arrive.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.PackageDetailsEntity

class CustomGuideAdapter :
    BaseQuickAdapter<PackageDetailsEntity.Custom, BaseViewHolder>(R.layout.item_custom_guide) {
    override fun convert(holder: BaseViewHolder, item: PackageDetailsEntity.Custom) {
        holder.setText(R.id.tv_title, item.title).setText(R.id.tv_content, item.content)
    }
}
