/*
 * Binds one row of the balance history, choosing text, colors and visibility from item.type and,
 * for refunds, item.status. A "refund" row shows one of three states (pending when status is "0",
 * refunded when "1", failed otherwise), and then every refund gets the same amount and time lines.
 * An "income" row shows the top-up order and the amount paid. Any other type is treated as
 * spending, split by whether an order number is present. Only a pending refund makes
 * tv_BalanceStatus open BalanceRefundDetailsAct, passing the record's id in a Bundle under the key
 * "id".
 */
package com.melrera.goujinbao.ui.adapter

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.BalanceDetailsEntity
import com.melrera.goujinbao.ui.activity.person.BalanceRefundDetailsAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.UIHelperUtils

class BalanceDetailsAdapter :
    BaseQuickAdapter<BalanceDetailsEntity.Data, BaseViewHolder>(R.layout.item_balancedetails, null) {
    override fun convert(holder: BaseViewHolder, item: BalanceDetailsEntity.Data) {
        // The status branch below sets only the state-specific views; the steps after it apply to
        // every refund status alike.
        if (item.type == "refund") {
            if (item.status.equals("0")) {
                holder.getView<TextView>(R.id.tv_BalanceStatus).visibility = View.VISIBLE
                // The click carries only item.id; the details screen is left to work from that
                // key.
                holder.getView<TextView>(R.id.tv_BalanceStatus).setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("id", item.id)
                    UIHelperUtils.jump(context, BalanceRefundDetailsAct::class.java, bundle)
                }
                holder.getView<TextView>(R.id.tv_BalanceDetails_status)
                    .setTextColor(context.getColor(R.color.balance_yellow))
                holder.getView<TextView>(R.id.tv_VoucherBalance_content_money)
                    .setTextColor(context.getColor(R.color.balance_red))
                // The refunded amount is built as "￥-" followed by real_money, so a real_money of
                // "12.5" shows as "￥-12.5".
                holder.setText(R.id.tv_VoucherBalance_content, "实际退款金额：")
                    .setText(R.id.tv_BalanceDetails_status, "等待审核")
                    .setText(R.id.tv_VoucherBalance_content_money, "￥-" + item.real_money)
                    .setText(R.id.tv_BalanceStatus, "退款详情>")
                holder.getView<LinearLayout>(R.id.ll_refund_money).visibility = View.VISIBLE
            } else {
                // A completed refund shows the same actual-amount line as a pending one, but it
                // leaves tv_BalanceStatus and the status color as they are.
                if (item.status.equals("1")) {
                    holder.getView<TextView>(R.id.tv_VoucherBalance_content_money)
                        .setTextColor(context.getColor(R.color.balance_red))
                    holder.setText(R.id.tv_VoucherBalance_content, "实际退款金额：")
                        .setText(R.id.tv_VoucherBalance_content_money, "￥-" + item.real_money)
                        .setText(R.id.tv_BalanceDetails_status, "已退款")
                    holder.getView<LinearLayout>(R.id.ll_refund_money).visibility = View.VISIBLE
                } else {
                    // Any status other than "0" or "1" falls here and is shown as a failed refund.
                    holder.getView<TextView>(R.id.tv_BalanceDetails_status)
                        .setTextColor(context.getColor(R.color.black_3))
                    // The reason view is made visible only when comment is not equal to the empty
                    // string; its text is set below in both cases.
                    if (!item.comment.equals("")) {
                        holder.getView<TextView>(R.id.tv_refundcontent_Balance)
                            .setTextColor(context.getColor(R.color.balance_red))
                        holder.getView<TextView>(R.id.tv_refundcontent_Balance).visibility =
                            View.VISIBLE
                    }
                    holder.getView<TextView>(R.id.tv_BalanceDetails_status)
                        .setTextColor(context.getColor(R.color.balance_red))
                    holder.getView<TextView>(R.id.tv_BalanceStatus).visibility = View.VISIBLE
                    // tv_BalanceStatus becomes visible with the text about the balance going back
                    // to the store, but no click listener is attached in this branch.
                    holder.setText(R.id.tv_refundcontent_Balance, item.comment)
                        .setText(R.id.tv_BalanceDetails_status, "退款失败")
                        .setText(R.id.tv_BalanceStatus, "余额退回店铺")
                }
            }
            // For every refund, money is shown in green with a "- " prefix, and operate_at is
            // converted to a Long timestamp and formatted by DateUtils under the refund-time
            // label.
            holder.getView<TextView>(R.id.tv_Snappurchase)
                .setTextColor(context.getColor(R.color.balance_green))
            holder.getView<TextView>(R.id.tv_BalanceDetails_status).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_VoucherBalance_content_money).visibility = View.VISIBLE
            holder.setText(
                R.id.tv_refund_time,
                "余额退款时间:" + DateUtils.timestampToDateTime(item.operate_at.toLong())
            )
                .setText(R.id.tv_Snappurchase, "- " + item.money)
        } else {

            // Income adds to the balance, so money is shown in red with a "+ " prefix. The row
            // shows the order number and real_money as the paid amount, and hides the status and
            // refund-amount views that refund rows use.
            if (item.type == "income") {
                holder.getView<TextView>(R.id.tv_payment_money).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_Snappurchase)
                    .setTextColor(context.getColor(R.color.balance_red))
                holder.setText(
                    R.id.tv_refund_time,
                    "余额产生时间:" + DateUtils.timestampToDateTime(item.operate_at.toLong())
                )
                    .setText(R.id.tv_Snappurchase, "+ " + item.money)
                    .setText(R.id.tv_VoucherBalance_content, "充值订单：" + item.order_no)
                    .setText(R.id.tv_payment_money, "付款金额：￥" + item.real_money)
                holder.getView<LinearLayout>(R.id.ll_refund_money).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_BalanceDetails_status).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_VoucherBalance_content_money).visibility =
                    View.GONE
            } else {
                // Every type other than "refund" and "income" is treated as spending: a green "- "
                // amount under the usage-time label.
                holder.getView<TextView>(R.id.tv_Snappurchase)
                    .setTextColor(context.getColor(R.color.balance_green))
                holder.setText(
                    R.id.tv_refund_time,
                    "余额使用时间:" + DateUtils.timestampToDateTime(item.operate_at.toLong())
                )
                    .setText(R.id.tv_Snappurchase, "- " + item.money)
                holder.getView<TextView>(R.id.tv_BalanceStatus).visibility = View.VISIBLE
                // TextUtils.isEmpty is true for both null and "". Without an order number, the row
                // is labelled as a scan-to-verify use. With one, it is labelled as a
                // discount-payment offset, and the order line is shown.
                if (TextUtils.isEmpty(item.order_no)) {
                    holder.setText(R.id.tv_BalanceStatus, "扫码核销使用")
                } else {
                    holder.setText(R.id.tv_BalanceStatus, "折扣买单抵消")
                        .setText(R.id.tv_VoucherBalance_content, "使用订单：" + item.order_no)
                    holder.getView<LinearLayout>(R.id.ll_refund_money).visibility = View.VISIBLE
                }
                // Spending rows hide the status and amount views in both sub-cases.
                holder.getView<TextView>(R.id.tv_BalanceDetails_status).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_VoucherBalance_content_money).visibility =
                    View.GONE
            }
        }

    }

    /**
     * Each position gets its own view type, so a holder is only rebound to the same position.
     * After a refresh another item can take that position, so each branch sets what it shows.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
