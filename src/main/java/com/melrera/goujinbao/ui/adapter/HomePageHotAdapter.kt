/*
 * Binds each recommended package card on the home page: image, price, struck-through original
 * price, discount, distance in kilometres, praise rate, branch name and label images. The card's
 * labels are split by position. Labels at "0" go to a nested horizontal HomeLabelAdapter, and
 * labels at "1" are loaded into a single overlay image. Every position is its own view type.
 */
package com.melrera.goujinbao.ui.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import java.math.BigDecimal
import java.math.RoundingMode

class HomePageHotAdapter : BaseQuickAdapter<HomePackageEntity.Data,BaseViewHolder>(R.layout.item_popular_recommendations) {
    override fun convert(holder: BaseViewHolder, item: HomePackageEntity.Data) {
        // A pic URL containing "svg" anywhere goes to the SVG loader. All others go through
        // displayImageNetRounded.
        if (item.pic.contains("svg")) {
            GlideUtils.showSvg(holder.getView(R.id.iv_image), item.pic)
        } else {
            GlideUtils.displayImageNetRounded(holder.getView(R.id.iv_image), item.pic)
        }

        //距离转成千米
        val kmNumber = BigDecimal(item.distance).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
        // toLong drops the fraction, so a price of "0.50" counts as 0 and no discount is shown.
        val price = BigDecimal(item.price).toLong() //优惠后价格
        val remarkPrice = BigDecimal(item.remark_price).toLong() //原价格
        //折扣算法
        if (price > 0 && remarkPrice > 0) {
            val discountNumber = BigDecimal(10)// 计算10的通用折扣
            val original_price_discount = BigDecimal(item.price).divide(BigDecimal(item.remark_price), 2, RoundingMode.HALF_UP).multiply(discountNumber).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString()
            holder.setText(R.id.discount, original_price_discount + "折")
        }
        holder.setText(R.id.tv_score, item.business_circle_name)
                .setText(R.id.tv_name, item.name)
                .setText(R.id.tv_merchant_branch_name, item.merchant_branch_name)
                .setText(R.id.tv_favourablecomment, "好评" + (if (TextUtils.isEmpty(item.praise_rate)) "0" else item.praise_rate) + "%")
                .setText(R.id.tv_commodity_money, "￥" + BigDecimal(item.price).stripTrailingZeros().toPlainString())
                .setText(R.id.tv_original_price, "￥${BigDecimal(item.remark_price).stripTrailingZeros().toPlainString()}")
                .setText(R.id.tv_distance, "${kmNumber}km")
        holder.getView<TextView>(R.id.tv_original_price).paint.apply {
            flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        val labelList = mutableListOf<HomePackageEntity.Label>()
        // Labels with position "0" go into the small label list. Labels with position "1" fill
        // iv_Ultra_lowprice, and if there are several, the last one wins. Without one it stays
        // hidden.
        holder.getView<ImageView>(R.id.iv_Ultra_lowprice).visibility = View.GONE
        for (i in 0 until item.label.size) {
            //1、角标
            if (item.label[i].position == "0") {
                labelList.add(item.label[i])
            }
            //2、图片
            if (item.label[i].position == "1") {
                holder.getView<ImageView>(R.id.iv_Ultra_lowprice).visibility=View.VISIBLE
                GlideUtils.displayImageNet(holder.getView(R.id.iv_Ultra_lowprice), item.label[i].url)
            }
        }
        // A new HomeLabelAdapter and layout manager are created on every bind.
        val labelAdapter = HomeLabelAdapter()
        holder.getView<RecyclerView>(R.id.label_recyclerview).apply {
            isNestedScrollingEnabled = false
            layoutManager = WrapContentLinearLayoutManager(this@HomePageHotAdapter.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = labelAdapter
            labelAdapter.setList(labelList)
        }
    }


    /**
     * Returning the position gives each card its own view type, so a recycled holder only ever
     * comes back to the same position.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
