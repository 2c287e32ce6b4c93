/*
 * Fills the item_refund_industrypayments row layout from a flat GetRefundIndustryPaymentEntity,
 * using its name, pay_price and pic directly.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.GetRefundIndustryPaymentEntity
import com.melrera.goujinbao.utils.GlideUtils

class RefundIndustryPaymentsAdapter :
    BaseQuickAdapter<GetRefundIndustryPaymentEntity, BaseViewHolder>(R.layout.item_refund_industrypayments) {
    override fun convert(holder: BaseViewHolder, item: GetRefundIndustryPaymentEntity) {

        holder.setText(R.id.tv_content, item.name)
            .setText(R.id.tv_industrypayments_money, "￥${item.pay_price}")
            .setText(R.id.tv_residue, "￥${item.purchase_price}")
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.tv_data), item.pic)
    }

}
