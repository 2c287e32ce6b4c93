/*
 * Lists shop-detail labels as a name followed by a description, rendering the comment field as
 * HTML. A null or empty comment sets an empty string instead of going through Html.fromHtml.
 */
package com.melrera.goujinbao.ui.adapter

import android.text.Html
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity

/**
 *  商家信息标签
 */

class ShopInformationLabelAdapter :
    BaseQuickAdapter<ShopDetailEntity.Labels, BaseViewHolder>(R.layout.item_shop_information_label) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Labels) {
        holder.setText(R.id.tv_content_hint, item.name)
            .setText(
                R.id.tv_content, if (TextUtils.isEmpty(item.comment)) "" else
                    Html.fromHtml(item.comment)
            )
    }
}
