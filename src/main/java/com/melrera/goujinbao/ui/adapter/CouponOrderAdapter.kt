/*
 * Shows one coupon order per item_coupon_details row: the coupon's reduction, its name, the unit
 * price paid, and a status word chosen from state_order.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.CouponOrderDetailEntity
import java.math.BigDecimal
import java.math.RoundingMode

class CouponOrderAdapter :
    BaseQuickAdapter<CouponOrderDetailEntity, BaseViewHolder>(R.layout.item_coupon_details) {
    override fun convert(holder: BaseViewHolder, item: CouponOrderDetailEntity) {
        // A zero purchase_num makes the division below throw ArithmeticException, and a
        // non-numeric string throws NumberFormatException here.
        val purchaseNum = BigDecimal(item.purchase_num)
        // Unit price is total_price / purchase_num, rounded HALF_UP to two places. For example,
        // "30.00" / "3" shows ￥10.00 and "10.00" / "3" shows ￥3.33.
        val price = BigDecimal(item.total_price).divide(purchaseNum, 2, RoundingMode.HALF_UP)

        // stripTrailingZeros with toPlainString shows a reduction of "5.00" as ￥5 and "12.50" as
        // ￥12.5.
        holder.setText(R.id.tv_data, "￥${BigDecimal(item.reduction).stripTrailingZeros().toPlainString()}")
            .setText(R.id.tv_name, item.coupons_name)
            .setText(R.id.tv_after_money, "￥$price")
        // Other state_order values set no text, so tv_before_money keeps whatever it last showed.
        when (item.state_order) {
            "-1" -> holder.setText(R.id.tv_before_money, "已退款")
            "0" -> holder.setText(R.id.tv_before_money, "待支付")
            "1" -> holder.setText(R.id.tv_before_money, "待使用")
            "2" -> holder.setText(R.id.tv_before_money, "已完成")
        }

    }
}
