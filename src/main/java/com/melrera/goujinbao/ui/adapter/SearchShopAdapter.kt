/*
 * Binds a shop search result into an adapter_deliciousfood card and fills a nested list of its
 * deals. convert picks an SVG or an ordinary image loader, formats the distance as kilometres and
 * sets the title, average spend and opening hours. It then builds a MultiItemEntity list of
 * packages followed by coupons. On every bind, a new DiscountAdapter is created and attached to
 * the card's inner RecyclerView.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.entity.SearchShopEntity
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import java.math.BigDecimal

class SearchShopAdapter : BaseQuickAdapter<SearchShopEntity.ShopEntity, BaseViewHolder>(R.layout.adapter_deliciousfood) {
    override fun convert(holder: BaseViewHolder, item: SearchShopEntity.ShopEntity) {
        if (item.pic != null) {
            // Any URL containing "svg" goes through GlideUtils.showSvg. A null pic leaves the
            // ImageView unchanged.
            if (item.pic.contains("svg")) {
                GlideUtils.showSvg(holder.getView<ImageView>(R.id.food), item.pic)
            } else {
                GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.food), item.pic)
            }
        }
        // Distance is treated as metres: 1234 becomes 1.234, rounded half up to 1.23, and is shown
        // as "1.23km". A null distance shows the literal 未知.
        val distance = if (item.distance != null) {
            val big = BigDecimal(item.distance)
            "${big.divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()}km"
        } else "未知"

        holder.setText(R.id.tv_title, item.name)
            .setText(R.id.tv_price, "￥${item.average}/人")
            .setText(R.id.tv_Package_usagetime, distance)
            .setText(R.id.tv_classification, "营业时间：${item.open_time}")
        // Packages are passed 1 and coupons 2 as their last constructor argument, and all packages
        // come before any coupon.
        val data = ArrayList<MultiItemEntity>()
        if (item.packages.isNotEmpty()) {
            for (pack in item.packages) {
                data.addAll(
                    listOf(
                        DeliciousFoodEntity.Package(
                            pack.id,
                            pack.name,
                            pack.price,
                            pack.remark_price,
                            1
                        )
                    )
                )
            }
        }
        if (item.coupons.isNotEmpty()) {
            for (coupon in item.coupons) {
                data.addAll(listOf(DeliciousFoodEntity.Coupon(coupon.name, coupon.purchase_price,coupon.reduction, 2)))
            }
        }
        val mAdapterDiscount = DiscountAdapter()
        val recyclerViewDiscount = holder.getView<RecyclerView>(R.id.recyclerview_Discount)
        recyclerViewDiscount.layoutManager = WrapContentLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        recyclerViewDiscount.adapter = mAdapterDiscount
        mAdapterDiscount.setList(data)
    }
}
