/*
 * Binds invite records to rows that show a Glide-loaded picture, the name, the mobile number and a
 * registration date.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.InviteNumListEntity
import com.melrera.goujinbao.utils.DateUtils

class InviterecordAdapter :
    BaseQuickAdapter<InviteNumListEntity.Data, BaseViewHolder>(R.layout.item_inviterecord) {

    override fun convert(holder: BaseViewHolder, item: InviteNumListEntity.Data) {
        Glide.with(context).load(item.pic).into(holder.getView<ImageView>(R.id.image_icon))
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, item.mobile)
        // create_at is converted with toLong before DateUtils.timestampToDate formats it after the
        // 注册时间 label.
        holder.setText(
            R.id.tv_time,
            "注册时间：" + DateUtils.timestampToDate(item.create_at.toLong())
        )
    }
}
