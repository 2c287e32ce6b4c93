/*
 * Binds PlaceOrderEntity rows with image, name and price, and shows one shared quantity, number,
 * in every row's tv_num.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.PlaceOrderEntity
import com.melrera.goujinbao.utils.GlideUtils

class PlaceOrderAdapter : BaseQuickAdapter<PlaceOrderEntity, BaseViewHolder>(R.layout.item_place_order) {
    /**
     * Starts at 1 and is shared by all rows rather than stored per item.
     */
    var number=1

    /**
     * The argument becomes the quantity, and notifyDataSetChanged rebinds every row so each tv_num
     * shows it.
     */
    fun setSelect(position: Int) {
        number=position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder,item:PlaceOrderEntity){
        GlideUtils.displayImageNet(helper.getView(R.id.iv_package),item.pic)
        helper.setText(R.id.tv_name,item.name)
            .setText(R.id.tv_price,item.price)
        helper.getView<TextView>(R.id.tv_num).text=number.toString()
    }
}
