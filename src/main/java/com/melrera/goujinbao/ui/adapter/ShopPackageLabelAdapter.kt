/*
 * Shows each package label as an image; ShopPackagePurchaseAdapter fills it with one package's
 * position "0" labels for its horizontal label strip.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.utils.GlideUtils

/**
 *  商家专属套餐标签适配器
 */

class ShopPackageLabelAdapter :
    BaseQuickAdapter<ShopDetailEntity.LabelItem, BaseViewHolder>(R.layout.item_package_label) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.LabelItem) {
        GlideUtils.displayImageNet(holder.getView(R.id.tv_Ultra_lowprice), item.url)
    }
}
