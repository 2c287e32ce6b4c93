/*
 * Shows the pictures picked for a comment: each string is loaded by Glide into the row's image. A
 * tap on the row's delete icon is reported through the DelOnClickListener given to
 * setDelOnClickListener.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class CommentAddPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_comment_img,null) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_goods_main_img))
        // The position is read when the tap happens, not at bind time, so it matches the row's
        // current place. With no listener set, the tap does nothing.
        holder.getView<ImageView>(R.id.iv_goods_main_img_del).setOnClickListener { view-> listener?.onDel(holder.getPosition()) }
    }
    var listener: DelOnClickListener? = null
    fun setDelOnClickListener(listener: DelOnClickListener){
        this.listener = listener
    }
    interface DelOnClickListener {
        fun onDel(position: Int)
    }

}
