/*
 * Binds each RefundIndustryPaymentDetailsEntity into an item_refund_industrypayments row. Every
 * field is read through the nested product object: industry name, paid price, remaining balance
 * and a network image loaded by GlideUtils.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.RefundIndustryPaymentDetailsEntity
import com.melrera.goujinbao.utils.GlideUtils

class RefundIndustryPaymentDetailsAdapter :
    BaseQuickAdapter<RefundIndustryPaymentDetailsEntity, BaseViewHolder>(R.layout.item_refund_industrypayments) {
    override fun convert(holder: BaseViewHolder, item: RefundIndustryPaymentDetailsEntity) {

        holder.setText(R.id.tv_content, item.product.industry_name)
            .setText(R.id.tv_industrypayments_money, "￥${item.product.pay_price}")
            .setText(R.id.tv_residue, "￥${item.product.balance_pay}")
        // The picture is shown in the view with id tv_data, which is fetched here as an ImageView.
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.tv_data), item.product.pic)
    }

}
