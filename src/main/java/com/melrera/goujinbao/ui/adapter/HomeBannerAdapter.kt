/*
 * Binds each home banner item by having Glide load the string in its val field into the banner
 * ImageView of item_home_banner, with no placeholder or transformation set here.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomeBannerEntity

class HomeBannerAdapter : BaseQuickAdapter<HomeBannerEntity.DataX, BaseViewHolder>(R.layout.item_home_banner) {
    override fun convert(holder: BaseViewHolder, item: HomeBannerEntity.DataX) {
        Glide.with(context).load(item.`val`).into(holder.getView<ImageView>(R.id.banner))
    }
}
