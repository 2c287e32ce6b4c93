/*
 * Binds one shop comment per row of item_store_comment. Each row shows the author avatar, package
 * image, name, content, package name and price, and creation time. It also shows an optional
 * merchant reply, a five-icon star rating and a three-column grid of the comment's images. Each
 * convert call builds a new CommentPicAdapter for the row's nested RecyclerView and fills it with
 * this item's images. Tapping a picture opens ViewPictureAct with the tapped index and the whole
 * image list, so the viewer can start at that picture. convert delegates the rating to setStars,
 * which maps the numeric stars string to lit, half and unlit icons.
 */
package com.melrera.goujinbao.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.ui.activity.ViewPictureAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

/**
 *  商铺评论
 */
class ShopCommentAdapter :
    BaseQuickAdapter<ShopDetailEntity.Comment, BaseViewHolder>(R.layout.item_store_comment) {
    /**
     * Called by BaseQuickAdapter each time a row is bound to a comment, so every value and
     * listener set here is reassigned when the row is reused for another comment.
     */
    @SuppressLint("ResourceType")
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity.Comment) {
        val recyclerView: RecyclerView = holder.getView(R.id.recyclerview_comment_pic)
        // A fresh picture adapter on every bind, together with a new layout manager, means the
        // nested grid keeps no state from the comment this row showed before.
        val commentPicAdapter = CommentPicAdapter()
        // Three columns, so five images lay out as a row of 3 and a row of 2.
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = commentPicAdapter
        setStars(item.stars, holder)
        commentPicAdapter.setList(item.images)
        // The lambda captures this item, and position is the index within item.images, so the
        // viewer gets the list and the index of the row that was tapped.
        commentPicAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(context, ViewPictureAct::class.java)
            intent.putExtra("position", position)
            // putStringArrayListExtra takes an ArrayList, so this cast succeeds only when
            // item.images is null or already an ArrayList; any other list type throws
            // ClassCastException on tap.
            intent.putStringArrayListExtra("pic", item.images as ArrayList<String?>?)
            context.startActivity(intent)
        }
        // A null avatar clears the view, so a recycled row drops the previous author's picture.
        if (item.pic != null) {
            GlideUtils.displayImageNetCircle(holder.getView(R.id.comment_img), item.pic)
        } else {
            Glide.with(context).clear(holder.getView<ImageView>(R.id.comment_img))
        }
        // Unlike the avatar above, package_pic is handed to GlideUtils without a null check.
        GlideUtils.displayImageNetCircle(holder.getView(R.id.comment_package_img), item.package_pic)
        holder.setText(R.id.tv_comment_name, item.user_name)
            .setText(R.id.tv_comment_content, item.content)
            .setText(R.id.tv_comment_commodity_name, item.package_name)
            .setText(R.id.tv_comment_commodity_money, "￥" + item.price)
        // create_at must be a numeric string, since toLong throws NumberFormatException otherwise.
        holder.setText(
            R.id.comment_times,
            DateUtils.timestampToDateTime(item.create_at.toLong())
        )
        // Only a reply that differs from the empty string shows the reply line, with the 商家回复：
        // prefix. Both branches set visibility so a recycled row does not keep the previous reply.
        if (item.merchant_reply != "") {
            holder.getView<TextView>(R.id.tv_business_reply).visibility = View.VISIBLE
            holder.setText(
                R.id.tv_business_reply,
                "商家回复：" + item.merchant_reply
            )
        } else {
            holder.getView<TextView>(R.id.tv_business_reply).visibility = View.GONE
        }

    }

    /**
     * Whole values n light the first n stars and leave the rest unlit. A value strictly between n
     * and n+1 lights n stars, puts the semistar icon at star n+1 and leaves the rest unlit.
     * Example: 3.5 falls in the (3, 4) branch, so stars 1 to 3 are lit, star 4 is half and star 5
     * is unlit.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setStars(str: String, holder: BaseViewHolder) {
        // toDouble throws NumberFormatException on a string that is not a number. Values outside
        // 1..5 match no branch, so nothing is loaded into the five views.
        val stars = str.toDouble()
        // Exact equality on a Double works for these branches because strings such as "5", "5.0"
        // or "5.00" all parse to exactly 5.0.
        if (stars == 5.0) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars < 5 && stars > 4) {
            // Any value between 4 and 5 exclusive, e.g. 4.1 or 4.9, gives the same four lit stars
            // and one half star; there is no rounding to the nearest half.
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.semistar)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars == 4.0) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            // At exactly 4.0 the fifth star is unlit rather than half.
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars < 4 && stars > 3) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            // For (3, 4) the half icon sits on the fourth star; each half branch moves it one
            // place left as the range drops.
            Glide.with(context).load(R.mipmap.semistar)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars == 3.0) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            // At exactly 3.0 the last two stars are unlit.
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars < 3 && stars > 2) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            // 2.5 lands here: two lit, the third half, the last two unlit.
            Glide.with(context).load(R.mipmap.semistar)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars == 2.0) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars < 2 && stars > 1) {
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            // 1.5 lands here: one lit, the second half, three unlit.
            Glide.with(context).load(R.mipmap.semistar)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        } else if (stars == 1.0) {
            // 1.0 is the lowest value any branch handles, with only the first star lit.
            Glide.with(context).load(R.mipmap.light_stars)
                .into(holder.getView(R.id.comment_iv_star1))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star2))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star3))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star4))
            Glide.with(context).load(R.mipmap.no_light_stars)
                .into(holder.getView(R.id.comment_iv_star5))
        }
    }
}
