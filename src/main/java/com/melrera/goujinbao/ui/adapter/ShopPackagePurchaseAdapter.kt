/*
 * Binds a shop package row with a rounded image, struck-through original price, current price,
 * name, discount text and quarterly sales. The row also has an optional overlay label image and a
 * horizontal strip of labels. The discount is derived from the two prices with BigDecimal. Labels
 * are split by their position field, and a new ShopPackageLabelAdapter is attached to the nested
 * list on every bind. Tapping the purchase text hands package_id to LoginUtils.isLogin with
 * PlaceOrderAct as the target. The info icon shows a centred toast about quarterly sales.
 */
package com.melrera.goujinbao.ui.adapter

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.activity.PlaceOrderAct
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *  商家专属套餐
 */
class ShopPackagePurchaseAdapter :
    BaseQuickAdapter<ShopDetailEntity.Package, BaseViewHolder>(R.layout.item_store_package) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Package) {
        // Both price fields must be numeric strings; the BigDecimal constructor throws
        // NumberFormatException otherwise.
        val originalPrice = BigDecimal(item.remark_price)
        val discountPrice = BigDecimal(item.price)
        // The discount is price / remark_price rounded HALF_UP to two places, times 10, kept to
        // one place. For example, 59 / 88 = 0.6705 → 0.67 → 6.70 → "6.7折". A zero remark_price
        // counts as no discount, "10.0折".
        val divide = if (originalPrice.signum() == 0) BigDecimal.ONE else discountPrice.divide(
            originalPrice,
            2,
            RoundingMode.HALF_UP
        )
        // A price above remark_price gives more than 10: 120 / 100 → 1.20 → 12.0折.
        val multiply = divide.multiply(BigDecimal(10))
        val finalDiscountStr = multiply.setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString()
        GlideUtils.displayImageNetRounded(holder.getView(R.id.iv_Purchase_icon), item.pic)
        // The original price drops trailing zeros ("88.00" → ￥88), while the current price below
        // is shown exactly as received.
        holder.setText(R.id.tv_Originalprice, "￥"+ BigDecimal(item.remark_price).stripTrailingZeros().toPlainString())
            .setText(R.id.tv_Snappurchasenumber, "￥${item.price}")
            .setText(R.id.tv_Packagename, item.name)
            .setText(R.id.tv_Snappurchase, "$finalDiscountStr"+"折")
            .setText(R.id.tv_quarter_sum, "季度售"+item.quarter_sum)
        holder.getView<ImageView>(R.id.quarter_prompt).setOnClickListener {
            // 季度
            val toast: Toast =
                Toast.makeText(context, "季度销量从功能上线开始计算", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        // 中划线
        holder.getView<TextView>(R.id.tv_Originalprice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        //标签
        val labelList = ArrayList<ShopDetailEntity.LabelItem>()
        // Labels with position "0" go to the horizontal label list. A label with position "1"
        // fills the single image view, and a later one replaces an earlier one. Without one the
        // image view stays hidden.
        holder.getView<ImageView>(R.id.iv_Ultra_lowprice_name).visibility = View.GONE
        // Labels whose position is neither "0" nor "1" are skipped.
        for (p in 0 until item.label.size) {
            if (item.label[p].position == "0") {
                labelList.add(item.label[p])
            }
            if (item.label[p].position == "1") {
                holder.getView<ImageView>(R.id.iv_Ultra_lowprice_name).visibility = View.VISIBLE
                GlideUtils.displayImageNet(
                    holder.getView(R.id.iv_Ultra_lowprice_name),
                    item.label[p].url
                )

            }
        }
        //标签recyclerview
        val shopPackageLabelAdapter = ShopPackageLabelAdapter()
        val shoppackageLabelRecyclerview =
            holder.getView<RecyclerView>(R.id.shoppackage_label_recyclerview)
        // Keeps the inner horizontal list out of the outer list's nested scrolling.
        shoppackageLabelRecyclerview.isNestedScrollingEnabled = false
        shoppackageLabelRecyclerview.layoutManager =
            WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shoppackageLabelRecyclerview.adapter = shopPackageLabelAdapter
        // If no label has position "0", the strip is given an empty list and shows nothing.
        shopPackageLabelAdapter.setList(labelList)
        holder.getView<TextView>(R.id.tv_Purchase).setOnClickListener {
            //下单
            val bundle = Bundle()
            bundle.putString("package_id", item.id)
            // The cast requires the adapter's context to be an Activity; any other context throws
            // ClassCastException on tap.
            LoginUtils.isLogin(context as Activity, PlaceOrderAct::class.java, bundle)
        }

    }
}
