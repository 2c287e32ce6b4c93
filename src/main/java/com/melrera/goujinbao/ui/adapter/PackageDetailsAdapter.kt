/*
 * Binds each UserPackageDetailsEntity to an item_refund_package row: image, name, two prices with
 * a ￥ prefix, and a quantity with ×, with the second price struck through.
 */
package com.melrera.goujinbao.ui.adapter

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.UserPackageDetailsEntity
import com.melrera.goujinbao.utils.GlideUtils

class PackageDetailsAdapter : BaseQuickAdapter<UserPackageDetailsEntity, BaseViewHolder>(R.layout.item_refund_package) {
    override fun convert(helper: BaseViewHolder, item: UserPackageDetailsEntity) {
        GlideUtils.displayImageNetRounded(helper.getView(R.id.image_icon), item.pic)
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_after_money, "￥" + item.purchase_price)
                .setText(R.id.tv_before_money, "￥" + item.remark_price)
                .setText(R.id.tv_number, "×" + item.purchase_num)
        val tvBefore = helper.getView<TextView>(R.id.tv_before_money)
        // Assigning flags replaces the paint's whole flag set with strike-through alone rather
        // than adding to it. It runs on every bind.
        tvBefore.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
