/*
 * Fills each item_myorder row from one package order. convert first maps state_order to a label
 * kept in orderStatus and sets the six action TextViews' visibility. It then writes the image,
 * branch and product names, total price, quantity, order time and that label in one chain. Last,
 * it wires the refund button to open ApplyforrefundAct for this order's id. The label is written
 * after the switch, so every state code, matched or not, overwrites tv_buy_state.
 */
package com.melrera.goujinbao.ui.adapter

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyOrderEntity
import com.melrera.goujinbao.ui.activity.person.ApplyforrefundAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.UIHelperUtils

import java.math.BigDecimal

class MyOrderAdapter :
    BaseQuickAdapter<MyOrderEntity.Data, BaseViewHolder>(R.layout.item_myorder) {

    override fun convert(holder: BaseViewHolder, item: MyOrderEntity.Data) {
        // Starts empty, so a state_order outside the listed codes clears the status text instead
        // of keeping text from an earlier bind.
        var orderStatus = ""
        when (item.state_order) {
            "-1" -> {
                orderStatus = "已关闭"
                // "已关闭" is the fallback: state_pay "0" turns it into "已取消", "1" into "已退款", and
                // any other value, null included, keeps it.
                when (item.state_pay) {
                    "0" -> {
                        orderStatus = "已取消"
                    }
                    "1" -> {
                        orderStatus = "已退款"
                    }
                }
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
            "0" -> {
                orderStatus = "待支付"
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
            }
            "1" -> {
                orderStatus = "待使用"
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.VISIBLE
            }
            "2" -> {
                orderStatus = "已完成"
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                // Completed orders offer evaluation only when is_comment is exactly "0"; any other
                // value, null included, falls to else and hides it.
                when (item.is_comment) {
                    "0" -> { //未评论
                        holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.VISIBLE
                    }
                    else -> {//已经评论过
                        holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                    }
                }
            }
            "3" -> {
                // Code "3" only sets the label; none of the six buttons is touched, so they keep
                // whatever the layout or a previous bind left.
                orderStatus = "部分使用"
            }
            "4" -> {
                orderStatus = "退款中"
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_refund).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.VISIBLE
            }
        }
        GlideUtils.displayImageNet(holder.getView(R.id.image_icon), item.pic)
        // The total is purchase_price times purchase_num in BigDecimal, so no binary rounding
        // creeps in. With decimal strings "12.50" and "3", the product has scale 2 + 0 = 2 and
        // shows as ￥37.50. Values that are not numbers make the BigDecimal constructor throw
        // NumberFormatException. create_at must be a whole-number timestamp for toLong.
        holder.setText(R.id.textView, item.merchant_branch_name)
            .setText(R.id.tv_product_name, item.name)
            .setText(R.id.tv_after_money, "￥" + BigDecimal(item.purchase_price).multiply(BigDecimal(item.purchase_num)))
            .setText(R.id.tv_price, "×" + item.purchase_num)
            .setText(R.id.tv_order_times, "下单时间：${DateUtils.timestampToDateTime(item.create_at.toLong())}")
            .setText(R.id.tv_buy_state, orderStatus)
        // Each bind replaces the listener and captures this row's item, so a rebound view opens
        // the current order. The listener is attached in every state, but in this method only
        // state "1" makes the button visible.
        holder.getView<TextView>(R.id.tv_To_refund).setOnClickListener {
            val bundle = Bundle()
            // The fixed type string "package" and the order id go through UIHelperUtils.jump,
            // using the adapter's context.
            bundle.putString("order_type", "package")
            bundle.putString("order_id", item.id)
            UIHelperUtils.jump(context, ApplyforrefundAct::class.java, bundle)
        }
    }

    /**
     * One view type per position means a holder is only reused for the same index, so its state
     * comes from binds at that index alone.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }

}
