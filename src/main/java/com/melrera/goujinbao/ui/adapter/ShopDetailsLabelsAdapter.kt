/*
 * Shows each shop-detail label as an image only, loading its url into the tv_Ultra_lowprice view
 * of item_package_label through GlideUtils; no other label field is displayed.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.utils.GlideUtils

/**
 *  商家详情信息标签适配器
 */

class ShopDetailsLabelsAdapter :
    BaseQuickAdapter<ShopDetailEntity.Labels, BaseViewHolder>(R.layout.item_package_label) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Labels) {
        GlideUtils.displayImageNet(holder.getView(R.id.tv_Ultra_lowprice), item.url)
    }
}
