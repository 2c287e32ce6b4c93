/*
 * Binds each GetRefundCouponEntity into item_coupon_details with its reduction, name, purchase
 * price and refundable count.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.GetRefundCouponEntity

class RefundCouponsAdapter : BaseQuickAdapter<GetRefundCouponEntity, BaseViewHolder>(R.layout.item_coupon_details) {
    override fun convert(helper: BaseViewHolder, item: GetRefundCouponEntity) {
        // Fields are read straight off the entity. The count is can_refund_number, so 3 shows as
        // "x3" in tv_number.
        helper.setText(R.id.tv_data, "￥" + item.reduction)
                .setText(R.id.tv_name, item.name)
                .setText(R.id.tv_after_money, "￥" + item.purchase_price)
                .setText(R.id.tv_number, "x" + item.can_refund_number)

    }
}
