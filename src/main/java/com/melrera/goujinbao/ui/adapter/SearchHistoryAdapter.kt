package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HistoryHotEntity

/**
 *  搜索历史, one keyword per chip (same chip as SearchHotAdapter, without the hot icon)
 */
class SearchHistoryAdapter : BaseQuickAdapter<HistoryHotEntity.History, BaseViewHolder>(R.layout.item_adapter_searchhistory) {
    override fun convert(holder: BaseViewHolder, item: HistoryHotEntity.History) {
        holder.setText(R.id.tv_history, item.keywords)
    }
}
