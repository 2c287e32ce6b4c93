/*
 * Binds each item to a row that shows one network image from its pic field, loaded through
 * GlideUtils, with no text or click handling set here.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.IndustryPaymentEntityItem
import com.melrera.goujinbao.utils.GlideUtils

class IndustryPaymentAdapter :
    BaseQuickAdapter<IndustryPaymentEntityItem, BaseViewHolder>(R.layout.item_industrypayment) {
    override fun convert(holder: BaseViewHolder, item: IndustryPaymentEntityItem) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.image_IndustryPayment), item.pic)
    }
}
