/*
 * Binds saved items to rows with branch name, distance in km, name, price, a struck-through
 * earlier price and a Glide-loaded picture.
 */
package com.melrera.goujinbao.ui.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyCollectEntity

import java.math.BigDecimal

class MyCollectAdapter :
    BaseQuickAdapter<MyCollectEntity.Data, BaseViewHolder>(R.layout.item_mycollect) {
    override fun convert(holder: BaseViewHolder, item: MyCollectEntity.Data) {
        // distance is divided by 1000, rounded half up to two places, then printed through Double
        // so trailing zeros drop: 1234 gives 1.23km, 1500 gives 1.5km and 1235 gives 1.24km.
        var distance =
            BigDecimal(item.distance).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toDouble().toString()
        holder.setText(R.id.tv_companyname, item.merchant_branch_name)
        holder.setText(R.id.tv_distance, distance + "km")
        holder.setText(R.id.tv_usedcardname, item.name)
        holder.setText(R.id.tv_after_money, "￥" + item.price)
        // Assigning paint.flags makes the strike-through flag the paint's only flag.
        holder.getView<TextView>(R.id.tv_before_money).apply {
            text = "￥" + item.remark_price
            //设置中划线
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        Glide.with(context).load(item.pic).into(holder.getView<ImageView>(R.id.image_icon))
    }

}
