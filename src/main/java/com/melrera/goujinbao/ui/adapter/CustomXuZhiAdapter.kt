/*
 * Renders coupon detail notes in the same item_custom_guide layout as CustomGuideAdapter,
 * differing only in the full-width colon appended to each title, so a title "A" shows as "A：".
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.CouponDetailsEntity

class CustomXuZhiAdapter :
    BaseQuickAdapter<CouponDetailsEntity.Custom, BaseViewHolder>(R.layout.item_custom_guide) {
    override fun convert(holder: BaseViewHolder, item: CouponDetailsEntity.Custom) {
        holder.setText(R.id.tv_title, item.title + "：")
            .setText(R.id.tv_content, item.content)
    }
}
