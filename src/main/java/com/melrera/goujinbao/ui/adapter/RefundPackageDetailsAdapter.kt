/*
 * Renders a submitted refund in the same item_refund_package layout as RefundPackageAdapter,
 * taking the picture, name and price from item.product.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.RefundDetailsEntity
import com.melrera.goujinbao.utils.GlideUtils

class RefundPackageDetailsAdapter : BaseQuickAdapter<RefundDetailsEntity, BaseViewHolder>(R.layout.item_refund_package) {
    override fun convert(holder: BaseViewHolder, item: RefundDetailsEntity) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.image_icon), item.product.pic)
        holder.setText(R.id.tv_content, item.product.name)
            .setText(R.id.tv_after_money, "￥${item.product.purchase_price}")
            .setText(R.id.tv_number, "×${item.refund_application.refund_num}")
    }

}
