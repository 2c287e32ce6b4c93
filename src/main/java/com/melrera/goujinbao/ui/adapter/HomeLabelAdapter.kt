/*
 * Draws the small label images under a hot package card. HomePageHotAdapter fills it with the
 * labels whose position is "0", and each label's url is loaded through GlideUtils.displayImageNet.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.utils.GlideUtils

class HomeLabelAdapter : BaseQuickAdapter<HomePackageEntity.Label, BaseViewHolder>(R.layout.item_main_label) {
    override fun convert(holder: BaseViewHolder, item: HomePackageEntity.Label) {
        GlideUtils.displayImageNet(holder.getView(R.id.tv_Ultra_lowprice), item.url)
    }
}
