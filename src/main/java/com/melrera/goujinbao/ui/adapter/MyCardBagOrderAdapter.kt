/*
 * Binds card orders to rows showing a rounded picture, branch, card name, card number, unit price,
 * count, order time, amount paid and a status label. The code in state_order picks both the label
 * text and which of six action buttons are visible: "0" shows pay and cancel, "1" the use button,
 * "4" refund details, "-1" delete, and "2" and "3" none. Each row gets its own view type from
 * getDefItemViewType.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopCardOrderListEntity
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

class MyCardBagOrderAdapter :
    BaseQuickAdapter<ShopCardOrderListEntity.Order, BaseViewHolder>(R.layout.item_mycardbagorder) {
    /**
     * Returning the position makes every row a distinct view type, so RecyclerView hands a holder
     * back only to the position it was created for; a holder built at position 3 is never rebound
     * at position 4.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }

    override fun convert(holder: BaseViewHolder, item: ShopCardOrderListEntity.Order) {
        GlideUtils.displayImageNetRounded(
            holder.getView<ImageView>(R.id.image_usedcard),
            item.pic_url
        )
        // This stays empty when state_order matches no branch, such as "5" or null, so the status
        // label is cleared while the six buttons keep their values from the layout or an earlier
        // bind.
        var orderStatus = ""
        // Every branch sets all six action buttons, so a row rebound from another state keeps
        // none of its buttons.
        when (item.state_order) {
            "0" -> {
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                orderStatus = "待支付"

            }
            "1" -> {
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.VISIBLE
                orderStatus = "待使用"

            }
            "2" -> {
                // Branches "2" and "3" set the same visibilities and differ only in the label
                // text.
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                orderStatus = "已使用"
            }
            "3" -> {
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE

                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                orderStatus = "已完成"

            }
            "4" -> {
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.VISIBLE
                orderStatus = "退款中"
            }
            "-1" -> {

                // Only this state shows the delete button.
                holder.getView<TextView>(R.id.tv_del_order).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_pay_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_cancel_order).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_ImmediateUse).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_Refund_details).visibility = View.GONE

                holder.getView<TextView>(R.id.tv_To_evaluate).visibility = View.GONE
                orderStatus = "已关闭"

            }
        }
        // Labels are built by string concatenation, so a price of 12.5 shows ￥12.5 and a
        // purchase_num of 2 shows x2. create_at is converted with toLong, formatted by
        // DateUtils.timestampToDateTime and appended straight after 下单时间 with no separator.
        holder.setText(R.id.tv_companyname, item.branch_name)
            .setText(R.id.tv_usedcardname, item.card_name)
            .setText(R.id.tv_usedcardnumber, "卡号:" + item.card_number)
            .setText(R.id.tv_after_money, "￥" + item.price)
            .setText(R.id.tv_number, "x" + item.purchase_num)
            .setText(
                R.id.tv_order_times,
                "下单时间" + DateUtils.timestampToDateTime(item.create_at.toLong())
            )
            .setText(R.id.tv_pay_price, "实付金额:￥" + item.pay_price)
            .setText(R.id.tv_orderStatus, orderStatus)
    }

}
