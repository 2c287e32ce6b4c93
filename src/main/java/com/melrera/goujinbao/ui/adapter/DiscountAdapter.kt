/*
 * Lists two kinds of deal rows in one RecyclerView. Item type 1 binds a
 * DeliciousFoodEntity.Package with its sale price, struck-through original price, name and
 * computed discount. Every other type binds a DeliciousFoodEntity.Coupon with a fixed voucher
 * icon, its purchase price and its name. Type 1 is registered to item_discount and type 2 to
 * item_discount_coupons.
 */
package com.melrera.goujinbao.ui.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import java.math.BigDecimal
import java.math.RoundingMode

class DiscountAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>() {

    init {
        addItemType(1, R.layout.item_discount)
        addItemType(2, R.layout.item_discount_coupons)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        if (item.itemType == 1) {
            // Items that report type 1 must be Package instances, or this cast throws
            // ClassCastException.
            val entity = item as DeliciousFoodEntity.Package
            val bigDecimal = BigDecimal(10)
            // Discount in tenths: price / remark_price is rounded to 2 places, multiplied by 10,
            // then rounded to 1 place. For example, 68 / 98 = 0.69, which shows as 6.9折. A zero
            // remark_price counts as no discount, 10.0折.
            val divide = (if (BigDecimal(entity.remark_price).signum() == 0) BigDecimal.ONE else BigDecimal(entity.price).divide(
                BigDecimal(entity.remark_price),
                2,
                RoundingMode.HALF_UP
            ))
                .multiply(bigDecimal).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
            val string = divide.toString()
            // Assigning flags replaces every other paint flag with strike-through alone rather
            // than adding to them.
            holder.getView<TextView>(R.id.tv_original_price).paint.apply {
                flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.setText(R.id.tv_discount_price, "￥" + entity.price)
                .setText(R.id.tv_original_price, "￥" + entity.remark_price)
                .setText(R.id.tv_name, entity.name)
                .setText(R.id.discount, string + "折")
        } else {
            // Any item type other than 1 is treated as a Coupon here.
            val entity = item as DeliciousFoodEntity.Coupon
            Glide.with(context).load(R.mipmap.icon_voucher)
                .into(holder.getView<ImageView>(R.id.image_discount))
            holder.setText(
                R.id.tv_discount_price, "￥" + entity.purchase_price
            )
                .setText(
                    R.id.tv_name, entity.name
                )
        }
    }
}
