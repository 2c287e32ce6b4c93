package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

/**
 *  积分商城品牌. The items are placeholders (empty strings), so each cell shows the layout's
 *  fixed text.
 */
class PointMallBrandAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pointmall_brand) {
    override fun convert(holder: BaseViewHolder, item: String) {
    }
}
