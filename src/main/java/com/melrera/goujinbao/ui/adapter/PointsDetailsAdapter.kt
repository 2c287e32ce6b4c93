package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

/**
 *  积分明细. The items are placeholders (empty strings), so each row shows the layout's fixed
 *  text.
 */
class PointsDetailsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_points_details) {
    override fun convert(holder: BaseViewHolder, item: String) {
    }
}
