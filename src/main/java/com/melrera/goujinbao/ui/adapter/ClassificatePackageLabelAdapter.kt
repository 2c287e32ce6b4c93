/*
 * Shows each label of a food-store row as an image, loading its url through
 * GlideUtils.displayImageNet. ClassificatePackageAdapter fills it with the labels whose position
 * is "0".
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.utils.GlideUtils

class ClassificatePackageLabelAdapter :
    BaseQuickAdapter<DeliciousFoodEntity.Label, BaseViewHolder>(R.layout.item_package_label,null) {
    override fun convert(holder: BaseViewHolder, item: DeliciousFoodEntity.Label) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.tv_Ultra_lowprice),item.url)
    }
}
