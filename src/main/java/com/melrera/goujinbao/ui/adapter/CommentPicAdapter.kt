package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.utils.GlideUtils

/**
 *  评论图片, one picture per cell of the comment's picture grid
 */
class CommentPicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_comment_pic) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Addresses containing "svg" need the SVG loader, as in the picture viewer.
        if (item.contains("svg")) {
            GlideUtils.showSvg(holder.getView<ImageView>(R.id.iv_comment_pic), item)
        } else {
            GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.iv_comment_pic), item)
        }
    }
}
