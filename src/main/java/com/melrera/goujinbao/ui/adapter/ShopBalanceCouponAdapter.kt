/*
 * Binds balance coupons to item_coupon rows. Each row shows an optional activity icon, the
 * purchase price with trailing zeros removed, the name, the quarterly sales and a purchase-limit
 * label. The row also wires three taps: the quarter hint shows a centred toast, the usage text
 * opens a web page of instructions, and the buy button checks stock and then goes through
 * LoginUtils to the order screen, passing the coupon.
 */
package com.melrera.goujinbao.ui.adapter

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.activity.PlaceBalanceCouponAct
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.UIHelperUtils

import java.math.BigDecimal

class ShopBalanceCouponAdapter :
    BaseQuickAdapter<ShopDetailEntity.Coupon, BaseViewHolder>(R.layout.item_coupon) {

    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Coupon) {
            // Only the text "1" shows the icon; any other value hides it. The hidden state is set
            // explicitly so recycled rows do not keep a stale icon.
            if (item.is_active.equals("1")){
                GlideUtils.displayImageNet(holder.getView(R.id.coupon_act_icon), "https://static.example/prod_label_maps/coupon_act_icon.png")
                holder.getView<ImageView>(R.id.coupon_act_icon).visibility= View.VISIBLE

            } else {
                holder.getView<ImageView>(R.id.coupon_act_icon).visibility= View.GONE
            }
        // BigDecimal parses purchase_price exactly, so "25.00" shows as "￥25" and "19.50" as
        // "￥19.5". A non-numeric value throws NumberFormatException.
        holder.setText(R.id.tv_amount,"￥"+ BigDecimal(item.purchase_price).stripTrailingZeros().toPlainString())
            .setText(R.id.tv_amount_of_money,item.name)
            .setText(R.id.tv_Usagetime,"按储值券金额储存到账户余额")
            .setText(R.id.tv_Usepermissions,"使用说明")
            .setText(R.id.tv_quarter_sum,"季度售" + item.quarter_sum)
            .setText(R.id.tv_RestrictPurchases,if (TextUtils.isEmpty(item.receive_num)) "" else
                if (item.receive_num=="0")"不限购"
                else "限购"+ item.receive_num + "张")

        holder.getView<TextView>(R.id.tv_Usepermissions).setTextColor(context.resources.getColor(R.color.orange))
        holder.getView<ImageView>(R.id.quarter_prompt).setOnClickListener{
           val toast = Toast.makeText(
                context,
                "季度销量从功能上线开始计算",
                Toast.LENGTH_SHORT
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        holder.getView<TextView>(R.id.tv_Usepermissions).setOnClickListener {
            val bundle =Bundle()
            bundle.putString("title","余额券使用说明")
            bundle.putString("url", ConstantsUrlUtils.getBalanceIllustrateUrl())
            UIHelperUtils.jump(context, WebAct::class.java,bundle)

        }
        holder.getView<TextView>(R.id.tv_Snappurchase).setOnClickListener {
            // A stock of "0" only shows a toast. Any other value serializes the coupon under the
            // key "data" and hands it to LoginUtils with the order activity. The cast requires the
            // adapter's context to be an Activity.
            if (item.stock=="0"){
                ToastUtils.showShort("余额券库存不足")
            } else {
                val bundle = Bundle()
                bundle.putSerializable("data",item)
                LoginUtils.isLogin(context as Activity, PlaceBalanceCouponAct::class.java, bundle)
            }
        }
    }

}
