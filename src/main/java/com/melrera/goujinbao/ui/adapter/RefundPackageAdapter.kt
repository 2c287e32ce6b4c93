/*
 * Shows each refundable package in an item_refund_package row: its picture via GlideUtils, its
 * name, its purchase price after ￥ and its refundable quantity after ×.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.GetRefundContentEntity
import com.melrera.goujinbao.utils.GlideUtils

class RefundPackageAdapter : BaseQuickAdapter<GetRefundContentEntity, BaseViewHolder>(R.layout.item_refund_package) {
    override fun convert(holder: BaseViewHolder, item: GetRefundContentEntity) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.image_icon), item.pic)
        holder.setText(R.id.tv_content, item.name)
            .setText(R.id.tv_after_money, "￥${item.purchase_price}")
            .setText(R.id.tv_number, "×${item.can_refund_number}")
    }

}
