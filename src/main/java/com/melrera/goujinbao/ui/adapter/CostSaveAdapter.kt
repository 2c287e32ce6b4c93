/*
 * Binds each cost-saving record to one item_savemoney_details row: order time, order number, type,
 * order amount, amount actually paid, and the amount saved on that order.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.CostSavingEntity
import com.melrera.goujinbao.utils.DateUtils

class CostSaveAdapter : BaseQuickAdapter<CostSavingEntity.Data, BaseViewHolder>(R.layout.item_savemoney_details) {

    override fun convert(holder: BaseViewHolder, item: CostSavingEntity.Data) {

        // create_at is parsed with toLong before DateUtils formats it, so a non-numeric value
        // throws NumberFormatException while binding.
        holder.setText(R.id.tv_Ordertime, "下单时间：" + DateUtils.timestampToDateTime(item.create_at.toLong()))
            .setText(R.id.tv_OrderNo, "订单号：" + item.order_no)
            .setText(R.id.tv_OrderType, "订单类型：" + item.order_type)
            .setText(R.id.tv_OrderMoney, "订单金额：￥" + item.order_money)
            .setText(R.id.tv_Order_Actual_amount, "实际付款：￥" + item.pay_price)
            .setText(R.id.tv_Savings_on_this_order, "￥" + item.order_savings)
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same row.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
