/*
 * Declares a sectioned adapter over CommodityClassificationEntity with item_select_classification
 * as the row layout. Both convert and convertHeader leave their views as inflated.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.CommodityClassificationEntity

class Classification_and_groupingAdapter :
    BaseSectionQuickAdapter<CommodityClassificationEntity, BaseViewHolder>(R.layout.item_select_classification, null) {
    override fun convert(holder: BaseViewHolder, item: CommodityClassificationEntity) {

    }

    override fun convertHeader(helper: BaseViewHolder, item: CommodityClassificationEntity) {

    }
}
