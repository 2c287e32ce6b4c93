/*
 * Shows hot search keywords as text items in item_adapter_searchhistory. Keywords flagged by
 * is_select get the hot mipmap icon to the left of their text.
 */
package com.melrera.goujinbao.ui.adapter

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HistoryHotEntity

class SearchHotAdapter : BaseQuickAdapter<HistoryHotEntity.HotKeyword, BaseViewHolder>(R.layout.item_adapter_searchhistory) {
    override fun convert(holder: BaseViewHolder, item: HistoryHotEntity.HotKeyword) {
        val drawable = ResourcesCompat.getDrawable(this.context.resources, R.mipmap.hot, null)
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized to
        // its own minimum width and height. The !! throws if the resource cannot be loaded.
        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        holder.setText(R.id.tv_history, item.keywords)
        // Only keywords whose is_select is the string "1" get the hot icon on the left.
        if (item.is_select == "1") {
            holder.getView<AppCompatTextView>(R.id.tv_history)
                .setCompoundDrawables(drawable, null, null, null)
        }
    }
}
