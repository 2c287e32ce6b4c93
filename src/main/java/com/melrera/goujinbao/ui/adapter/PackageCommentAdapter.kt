/*
 * Binds each PackageDetailsEntity.Comment to an item_package_comment row. convert builds a fresh
 * three-column picture grid, paints five star views through setStars, then sets the avatar, name,
 * text, time and merchant reply. Unlike PackageAllCommentAdapter, it attaches no tap handling to
 * the pictures and has no shop block to hide. setStars reads the star views of the holder passed
 * to convert, so it only works within a bind.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.PackageDetailsEntity
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

/**
 * Holds no fields of its own. Because BaseQuickAdapter reuses holders across items, each bind must
 * reset every view it uses.
 */
class PackageCommentAdapter : BaseQuickAdapter<PackageDetailsEntity.Comment, BaseViewHolder>(R.layout.item_package_comment) {

    override fun convert(helper: BaseViewHolder, item: PackageDetailsEntity.Comment) {
        val recyclerview_comment_pic = helper.getView<RecyclerView>(R.id.recyclerview_comment_pic)
        // The grid gets a new CommentPicAdapter and layout manager on each bind, so the previous
        // item's images on this holder are dropped. With three columns, seven images take three
        // rows.
        val adapter = CommentPicAdapter()
        recyclerview_comment_pic.layoutManager = GridLayoutManager(context, 3)
        recyclerview_comment_pic.adapter = adapter
        // stars must parse as a number, otherwise toDouble() throws before the rest of the row is
        // bound.
        setStars(item.stars, helper)
        adapter.setList(item.images)
        // When pic is null image_head is cleared, so it does not keep whatever it last showed.
        if (item.pic != null) {
            GlideUtils.displayImageNetCircle(helper.getView(R.id.image_head), item.pic)
        } else {
            Glide.with(context).clear(helper.getView<ImageView>(R.id.image_head))
        }
        // BaseViewHolder.setText returns the holder, which lets the name and content calls chain.
        helper.setText(R.id.tv_comment_name, item.user_name)
                .setText(R.id.tv_comment_content, item.content)
        helper.setText(R.id.comment_times, DateUtils.timestampToDateTime(item.create_at.toLong()))
        // An empty reply hides tv_business_reply, and any other value shows it behind a fixed
        // label. Setting GONE explicitly matters because the same TextView may have been made
        // VISIBLE for an earlier item.
        if (item.merchant_reply != "") {
            helper.getView<TextView>(R.id.tv_business_reply).visibility = View.VISIBLE
            helper.setText(R.id.tv_business_reply, "商家回复：" + item.merchant_reply)
        } else {
            helper.getView<TextView>(R.id.tv_business_reply).visibility = View.GONE
        }
    }

    /**
     * Lights stars from the number in stars. For example, "2" gives two lit and three unlit, and
     * "2.5" gives two lit, one half-lit and two unlit.
     */
    private fun setStars(stars: String, helper: BaseViewHolder) {
        val number = stars.toDouble()
        // Branches run from high to low. Whole values need exact equality, and anything strictly
        // between two whole numbers half-lights the next star. For example, 2.2 fails every test
        // down to 2 < n < 3, giving stars 1 and 2 lit, star 3 half-lit, and stars 4 and 5 unlit.
        if (number == 5.0) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star5))
        } else if (number < 5 && number > 4) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.semistar).into(helper.getView(R.id.star5))
        } else if (number == 4.0) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number < 4 && number > 3) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.semistar).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number == 3.0) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number < 3 && number > 2) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.semistar).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number == 2.0) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number < 2 && number > 1) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.semistar).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        } else if (number == 1.0) {
            Glide.with(context).load(R.mipmap.light_stars).into(helper.getView(R.id.star1))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star2))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star3))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star4))
            Glide.with(context).load(R.mipmap.no_light_stars).into(helper.getView(R.id.star5))
        }
    }
}
