/*
 * Binds each RefundCouponDetailsEntity into item_coupon_details. Reduction, name and price come
 * from the nested product, and the count comes from the nested refund_application.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.RefundCouponDetailsEntity

class RefundCouponDetailsAdapter : BaseQuickAdapter<RefundCouponDetailsEntity, BaseViewHolder>(R.layout.item_coupon_details) {
    override fun convert(helper: BaseViewHolder, item: RefundCouponDetailsEntity) {
        // Uses the same layout and view ids as RefundCouponsAdapter, and only the source of the
        // values differs. For example, refund_num 2 shows as "x2".
        helper.setText(R.id.tv_data, "￥" + item.product.reduction)
                .setText(R.id.tv_name, item.product.name)
                .setText(R.id.tv_after_money, "￥" + item.product.purchase_price)
                .setText(R.id.tv_number, "x" + item.refund_application.refund_num)

    }
}
