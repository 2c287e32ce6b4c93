/*
 * Binds one food-store row: its picture, name, average price per person, distance in kilometres
 * and opening hours. Each row also fills two nested lists. The first is a vertical list of the
 * store's packages followed by its coupons, handled by DiscountAdapter. The second is a horizontal
 * strip of labels, handled by ClassificatePackageLabelAdapter. A fresh adapter and layout manager
 * are attached to both nested lists on every bind.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager

import java.math.BigDecimal

class ClassificatePackageAdapter :
    BaseQuickAdapter<DeliciousFoodEntity.Data, BaseViewHolder>(R.layout.adapter_deliciousfood, null) {
    override fun convert(holder: BaseViewHolder, item: DeliciousFoodEntity.Data) {
        // A null pic leaves the image view untouched. A URL containing "svg" goes through the SVG
        // loader, and any other URL is loaded with rounded corners.
        if(item.pic!=null) {
            if (item.pic.contains("svg")) {
                GlideUtils.showSvg(holder.getView<ImageView>(R.id.food), item.pic)
            } else {
                GlideUtils.displayImageNetRounded(holder.getView<ImageView>(R.id.food), item.pic)

            }
        }
        val kilometre = BigDecimal(item.distance).divide(BigDecimal(1000))
            .setScale(2, BigDecimal.ROUND_HALF_UP).toDouble().toString()
        holder.setText(R.id.store, item.name)
            .setText(R.id.average, "￥" + item.average + "/人")
            .setText(R.id.tv_Package_usagetime, kilometre + "km")
            .setText(R.id.tv_operatingtime, "营业时间：" + item.open_time)
        // Packages come first, then coupons, in one MultiItemEntity list. Each entry is built with
        // a trailing 1 for a package or 2 for a coupon. Empty collections simply add nothing.
        val items = ArrayList<MultiItemEntity>()
        if (item.packages.size > 0) {
            for (pack in item.packages) {
                val pac = DeliciousFoodEntity.Package(
                    pack.id,
                    pack.name,
                    pack.price,
                    pack.remark_price,
                    1
                )
                items.addAll(listOf(pac))
            }
        }
        if (item.coupons.size > 0) {
            for (coupon in item.coupons) {
                val favorable = DeliciousFoodEntity.Coupon(coupon.name, coupon.purchase_price, coupon.reduction, 2)
                items.addAll(listOf(favorable))

            }
        }
        // A new DiscountAdapter is created per bind, so the nested list always shows only this
        // item's packages and coupons.
        val adapter = DiscountAdapter()
        val recyclerviewdiscount = holder.getView<RecyclerView>(R.id.recyclerview_Discount)
        recyclerviewdiscount.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerviewdiscount.adapter = adapter
        adapter.setList(items)
       // label
       val labeladapter = ClassificatePackageLabelAdapter()
        val labelre = holder.getView<RecyclerView>(R.id.deliciousfood_label_recyclerview)
        val labelitem=ArrayList<DeliciousFoodEntity.Label>()
        // A label with position "1" is shown as the single special_distinctive image; if several
        // have it, the last one loaded wins. Labels with position "0" go into the strip, and any
        // other position is skipped.
        for (i in 0 until item.label.size){
            if(item.label[i].position=="1"){
                holder.getView<ImageView>(R.id.special_distinctive).visibility=View.VISIBLE
                GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.special_distinctive),item.label[i].url)
            }
            if(item.label[i].position=="0"){
                labelitem.add(item.label[i])
            }
        }
        // Disabling nested scrolling keeps the label strip from taking part in scroll handling
        // with the outer list.
        labelre.isNestedScrollingEnabled = false
        labelre.layoutManager = WrapContentLinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
        labelre.adapter = labeladapter
        labeladapter.setList(labelitem)
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only at the
     * same position.
     */
    override fun getDefItemViewType(position: Int): Int {
        return position
    }
}
