/*
 * Binds each package search result into item_search_package: its picture through GlideUtils, its
 * name as the title and its price after ￥.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.SearchPackageEntity
import com.melrera.goujinbao.utils.GlideUtils

class SearchPackageAdapter : BaseQuickAdapter<SearchPackageEntity.PackageEntity, BaseViewHolder>(R.layout.item_search_package) {
    override fun convert(holder: BaseViewHolder, item: SearchPackageEntity.PackageEntity) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.image), item.pic)
        // The price is inserted as it stands, so a price of 58 displays as "￥58".
        holder.setText(R.id.tv_price,"￥${item.price}")
            .setText(R.id.tv_title,item.name)
    }

}
