/*
 * Binds coupon orders to rows with merchant, coupon name, a line total, count, order time, order
 * total, order number and the reduction amount, then sets a status label and six action buttons
 * from state_order. "0" shows pay and cancel, "1" the use button, "2" no buttons but the recharged
 * label, "4" refund details and "-1" delete. For "-1", state_pay also chooses between the
 * cancelled and the refunded text. getDefItemViewType returns the position, so holders are not
 * shared between rows.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.utils.DateUtils

import java.math.BigDecimal

class MyCouponListAdapter :
    BaseQuickAdapter<MyCouponEntity.Data, BaseViewHolder>(R.layout.item_coupon_order) {
    /**
     * With one view type per position, RecyclerView recycles a holder only into the row it was
     * built for. Any values an unmatched state leaves behind can therefore come only from the same
     * row's earlier bind or from the layout.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }

    override fun convert(holder: BaseViewHolder, item: MyCouponEntity.Data) {
        // tv_after_money shows the exact BigDecimal product of purchase_price and purchase_num
        // with no rounding, so 9.90 times 3 gives ￥29.70, while total_price is shown unchanged
        // beside it. tv_data strips trailing zeros and prints in plain notation: a reduction of
        // 5.00 shows ￥5, 10.50 shows ￥10.5, and 100 shows ￥100 rather than ￥1E+2.
        holder.setText(R.id.tv_companyname, item.merchant_name)
            .setText(R.id.tv_usedcardname, item.name)
            .setText(
                R.id.tv_after_money,
                "￥" + BigDecimal(item.purchase_price).multiply(BigDecimal(item.purchase_num))
            )
            .setText(R.id.tv_number, "x" + item.purchase_num)
            .setText(
                R.id.tv_coupon_order_times,
                "下单时间：" + DateUtils.timestampToDateTime(item.create_at.toLong())
            )
            .setText(R.id.tv_couponorder_money, "￥" + item.total_price)
            .setText(
                R.id.tv_coupon_order_number,
                "订单编号：" + item.order_no
            )
            .setText(
                R.id.tv_data,
                "￥" + BigDecimal(item.reduction).stripTrailingZeros().toPlainString()
            )
        // There is no "3" branch here. For any state_order not listed, the status text and every
        // button keep their previous or layout values. The recharged label is hidden first, and
        // only "2" shows it.
        holder.getView<TextView>(R.id.tv_Recharged_Successfully).visibility = View.GONE
        when (item.state_order) {
            "0" -> {
                holder.setText(R.id.tv_coupon_orderStatus, "待支付")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.VISIBLE

                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
            "1" -> {
                holder.setText(R.id.tv_coupon_orderStatus, "待使用")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.VISIBLE
            }
            "2" -> {
                holder.setText(R.id.tv_coupon_orderStatus, "已完成")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                // Only this branch shows tv_Recharged_Successfully; every bind hides it first.
                holder.getView<TextView>(R.id.tv_Recharged_Successfully).visibility = View.VISIBLE
            }
            "4" -> {
                //退款中
                holder.setText(R.id.tv_coupon_orderStatus, "退款中")
                // Refund details is the only button shown for this state.
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.VISIBLE
            }
            "-1" -> {
                // The label is set to 已取消 before state_pay is checked, so it stays that way when
                // state_pay is neither "0" nor "1". A state_pay of "1" replaces it with 已退款, and
                // "0" sets the same text again.
                holder.setText(R.id.tv_coupon_orderStatus, "已取消")
                if (item.state_pay == "0") {
                    holder.setText(R.id.tv_coupon_orderStatus, "已取消")
                }
                if (item.state_pay == "1") {
                    holder.setText(R.id.tv_coupon_orderStatus, "已退款")
                }

                // Only this state shows the delete button; cancel, pay, refund details, use and
                // evaluate are hidden.
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
        }
    }
}
