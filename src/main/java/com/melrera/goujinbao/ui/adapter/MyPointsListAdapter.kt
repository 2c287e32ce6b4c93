package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

/**
 *  积分订单列表. The items are placeholders (empty strings), so each row shows the layout's
 *  fixed text.
 */
class MyPointsListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mypoints_order) {
    override fun convert(holder: BaseViewHolder, item: String) {
    }
}
