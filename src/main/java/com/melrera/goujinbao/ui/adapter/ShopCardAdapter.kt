/*
 * Binds shop cards to item_shopcard rows. Each row shows the card image with rounded corners, the
 * name, the remaining uses, the current price, the original price struck through, the quarterly
 * sales and the discount label. Tapping the pay button serializes the card under the key "card"
 * and goes through LoginUtils to PlaceShopCardAct.
 */
package com.melrera.goujinbao.ui.adapter

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.activity.PlaceShopCardAct
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils

class ShopCardAdapter :
    BaseQuickAdapter<ShopDetailEntity.Branch_cardItem, BaseViewHolder>(R.layout.item_shopcard) {

    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Branch_cardItem) {
        GlideUtils.displayImageNetRounded(holder.getView(R.id.iv_shopcard), item.pic_url,12)
        holder.setText(R.id.tv_shopcard_name, item.card_name)
            .setText(R.id.tv_Available, "可用${item.available_use_num}次")
            .setText(R.id.tv_Shopcard_money, "￥${item.price}")
            .setText(R.id.tv_shopcard_Discount_money, "￥${item.price_original}")
            .setText(R.id.tv_Quarterly_sales, "季度售${item.quarter_sum}")
            .setText(R.id.shopcard_discount, item.discount.toString() + "折")
        // Setting the paint flags draws the original price with a line through it, which sets it
        // apart from the current price.
        holder.getView<TextView>(R.id.tv_shopcard_Discount_money).paint.flags=Paint.STRIKE_THRU_TEXT_FLAG
        val tvPayShopcard : TextView  =  holder.getView(R.id.tv_pay_shopcard)
        tvPayShopcard.setOnClickListener {
            val bundle  = Bundle()
            bundle.putSerializable("card",item)
            // The cast requires the adapter's context to be an Activity.
            LoginUtils.isLogin(context as Activity, PlaceShopCardAct::class.java, bundle)
        }

    }
}
