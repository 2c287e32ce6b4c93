/*
 * Fills each item_industypayment_order row from one industry-payment order record. convert first
 * writes the order number, industry name, purchase and paid amounts, order time and a network
 * image. It then uses state_order to choose the status label and set each of the six action
 * TextViews to shown or hidden. Every listed state writes the label and all six visibilities, so
 * rebinding a row in one of those states fully resets them.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyIndustryPaymentsEntity
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

class MyIndustryPaymentsListAdapter :
    BaseQuickAdapter<MyIndustryPaymentsEntity.Data, BaseViewHolder>(R.layout.item_industypayment_order) {

    override fun convert(holder: BaseViewHolder, item: MyIndustryPaymentsEntity.Data) {
        // create_at is converted with toLong before DateUtils.timestampToDateTime, so it must hold
        // a whole-number timestamp; both amounts are appended after the ￥ sign as they come, with
        // no rounding.
        holder.setText(R.id.tv_ordernumber, "订单号：${item.order_no}")
            .setText(R.id.tv_industrypayments_name, item.industry_name)
            .setText(R.id.tv_industrypayments_money, "￥" + item.purchase_price)
            .setText(R.id.tv_industrypayments_order_times, "下单时间：${DateUtils.timestampToDateTime(item.create_at.toLong())}")
            .setText(R.id.tv_industrypayments_order_money, "￥" + item.pay_price)
        // The image goes into the view with id tv_data.
        GlideUtils.displayImageNet(holder.getView(R.id.tv_data), item.pic)
        // Codes other than these five, such as "3", set no label and change no button, so those
        // views keep what the layout or an earlier bind gave them.
        when (item.state_order) {
            "0" -> {//待支付
                holder.setText(R.id.tv_state_order, "未支付")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
            "1" -> {//待使用
                holder.setText(R.id.tv_state_order, "待使用")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.VISIBLE
            }
            "2" -> {//已完成
                holder.setText(R.id.tv_state_order, "已使用")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
            "4" -> {
                holder.setText(R.id.tv_state_order, "退款中")
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.VISIBLE
            }
            "-1" -> {
                // "已关闭" is only the default: state_pay "0" replaces it with "已取消", "1" with "已退款",
                // and any other state_pay keeps it.
                holder.setText(R.id.tv_state_order, "已关闭")
                when (item.state_pay) {
                    "0" -> {
                        holder.setText(R.id.tv_state_order, "已取消")
                    }
                    "1" -> {
                        holder.setText(R.id.tv_state_order, "已退款")
                    }
                }
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                // Refund details is shown again, after all six were hidden, only when is_refund is
                // "2"; otherwise delete is the only action and is pinned to the parent's right
                // edge.
                if (item.is_refund == "2") {
                    holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.VISIBLE
                } else {
                    // The cast requires tv_del_order's parent to be a RelativeLayout; addRule
                    // edits the existing params, and assigning them back makes the view lay out
                    // again.
                    val params = holder.getView<TextView>(R.id.tv_del_order).layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    holder.getView<TextView>(R.id.tv_del_order).layoutParams = params
                }
            }
        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same index and the right-align rule added to closed rows stays on that index.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }

}
