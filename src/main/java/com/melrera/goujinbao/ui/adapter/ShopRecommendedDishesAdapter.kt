/*
 * Binds each recommended dish entry into one item_recommended_dishes row. The item's pic field
 * goes to GlideUtils' rounded net-image call and its name goes into the text view; rows have no
 * click handling.
 */
package com.melrera.goujinbao.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.utils.GlideUtils

/**
 * 推荐菜品
 */
class ShopRecommendedDishesAdapter : BaseQuickAdapter<ShopDetailEntity.CustomImageList, BaseViewHolder>(R.layout.item_recommended_dishes) {

    /**
     * BaseQuickAdapter calls this on every bind, so a recycled row is fully overwritten with the
     * new item's picture and name.
     */
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.CustomImageList) {
        GlideUtils.displayImageNetRounded(holder.getView<ImageView>(R.id.image_Recommendeddishes),item.pic)
        holder.setText(R.id.tv_Recommended_dishes_name, item.name)
    }
}
