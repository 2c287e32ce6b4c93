/*
 * Binds a shop coupon row with its name, minimum spend, purchase price without trailing zeros and
 * quarterly sales. Coupons whose type is not "3" also show their usage date range. Tapping the buy
 * text stops with a toast when stock is "0". Otherwise it hands coupon_id to LoginUtils.isLogin
 * with PlaceCouponAct as the target. The info icon shows a centred toast about how quarterly sales
 * are counted.
 */
package com.melrera.goujinbao.ui.adapter

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.activity.PlaceCouponAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.LoginUtils
import java.math.BigDecimal

/**
 *  商家优惠券
 */
class ShopCouponAdapter :
    BaseQuickAdapter<ShopDetailEntity.Coupon, BaseViewHolder>(R.layout.item_coupon) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Coupon) {
        // For type "3" tv_Usagetime is not set here and keeps whatever text the view already has.
        if (item.type != "3") {
            holder.setText(
                R.id.tv_Usagetime,
                "${DateUtils.timestampToDottedDate(item.use_start_time.toLong())}-${
                    DateUtils.timestampToDottedDate(
                        item.use_end_time.toLong()
                    )
                }"
            )
        }
        // stripTrailingZeros with toPlainString turns "12.50" into "12.5" and "100.00" into "100",
        // without exponent notation.
        holder.setText(R.id.tv_amount_of_money, item.name)
            .setText(R.id.tv_Usepermissions, "消费满" + item.act + "可用")
            .setText(
                R.id.tv_Snappurchasenumber,
                "￥${BigDecimal(item.purchase_price).stripTrailingZeros().toPlainString()}"
            )
            .setText(R.id.tv_quarter_sum, "季度售" + item.quarter_sum)
        holder.getView<TextView>(R.id.tv_Snappurchase).setOnClickListener {
            // Stock is compared as a string, so only the exact value "0" blocks the purchase.
            if (item.stock == "0") {
                ToastUtils.showShort("优惠券库存不足")
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("coupon_id", item.id)
            // The cast requires the adapter's context to be an Activity; any other context throws
            // ClassCastException on tap.
            LoginUtils.isLogin(context as Activity, PlaceCouponAct::class.java, bundle)
        }
        holder.getView<ImageView>(R.id.quarter_prompt).setOnClickListener {
            // 季度
            val toast: Toast =
                Toast.makeText(context, "季度销量从功能上线开始计算", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
