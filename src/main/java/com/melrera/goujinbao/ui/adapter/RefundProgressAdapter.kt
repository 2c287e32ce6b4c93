/*
 * Lists refund progress steps as plain strings, writing each string into both tv_content and
 * tv_status of item_refund_process.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

class RefundProgressAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_refund_process) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content, item)
            .setText(R.id.tv_status, item)
    }

}
