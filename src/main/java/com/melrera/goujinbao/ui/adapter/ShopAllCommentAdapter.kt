/*
 * Binds each shop comment to a row of the item_store_comment layout. It fills in the reviewer and
 * product images, the text fields, the price, the formatted time and a merchant-reply line that
 * shows only when there is a reply. The comment's pictures go into a nested three-column grid, and
 * tapping one opens the picture viewer. The rating is drawn as five star images by setStars, which
 * convert calls during every bind.
 */
package com.melrera.goujinbao.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopCommentEntity
import com.melrera.goujinbao.ui.activity.ViewPictureAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

class ShopAllCommentAdapter :
    BaseQuickAdapter<ShopCommentEntity.Comment, BaseViewHolder>(R.layout.item_store_comment) {
    override fun convert(holder: BaseViewHolder, item: ShopCommentEntity.Comment) {
        // Each bind makes a new CommentPicAdapter and GridLayoutManager for the nested grid. A
        // recycled holder therefore never keeps the picture list or click handler of the item it
        // showed before.
        val recyclerView: RecyclerView = holder.getView(R.id.recyclerview_comment_pic)
        val adapter = CommentPicAdapter()
        val numColumn = 3
        recyclerView.layoutManager = GridLayoutManager(context, numColumn)
        recyclerView.adapter = adapter
        setStars(item.stars , holder)
        // The grid is set visible or gone on both branches, so a recycled row that had pictures is
        // hidden again when this comment has none.
        var isVisibility = item.images.size > 0
        if (isVisibility) {
            recyclerView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.GONE
        }
        adapter.setList(item.images)
        // The listener captures this item's images. The grid position is an index into that list,
        // so the viewer receives the whole list and the index of the tapped picture.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, ViewPictureAct::class.java)
            intent.putExtra("position", position)
            intent.putStringArrayListExtra("pic",item.images as ArrayList<String>)
            context.startActivity(intent)
        }
        GlideUtils.displayImageNetCircle(holder.getView(R.id.iv_comment_user_img), item.pic)
        GlideUtils.displayImageNetCircle(holder.getView(R.id.img_product_img), item.package_pic)
        holder.setText(R.id.tv_comment_name, item.user_name)
            .setText(R.id.tv_comment_content, item.content)
            .setText(R.id.tv_comment_commodity_name, item.package_name)
            .setText(R.id.tv_comment_commodity_money, "￥${item.price}")
        // create_at is held as text and converted with toLong(). A non-numeric value throws
        // NumberFormatException and the bind fails.
        holder.setText(R.id.comment_times, DateUtils.timestampToDateTime(item.create_at.toLong()))
        // Only an empty reply hides the line. Visibility is set on both branches so a recycled row
        // does not keep an earlier comment's reply.
        if (item.merchant_reply != "") {
            holder.getView<TextView>(R.id.tv_business_reply).visibility = View.VISIBLE
            holder.setText(R.id.tv_business_reply, "商家回复：" + item.merchant_reply)
        } else {
            holder.getView<TextView>(R.id.tv_business_reply).visibility = View.GONE
        }
    }

    private fun setStars(stars: String, holder: BaseViewHolder) {
        // stars must be number text; toDouble() throws NumberFormatException for an empty
        // string. A fraction such as "4.5" half-lights the next star. Values outside 1..5 match
        // no branch and leave the star views unchanged.
        val starCount = stars.toDouble()
        // Every branch loads all five star views. A recycled row therefore shows no stars left
        // over from its last binding. For example, "3.7" fails the checks for 5.0, 4 to 5, 4.0 and
        // 3.0, then matches the 3 to 4 branch, which gives three lit stars, a half star and one
        // unlit star.
        when {
            starCount == 5.0 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount < 5 && starCount > 4 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.semistar).into(holder.getView(R.id.ivStar5))
            }
            starCount == 4.0 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount < 4 && starCount > 3 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.semistar).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount == 3.0 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount < 3 && starCount > 2 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.semistar).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount == 2.0 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))
            }
            starCount < 2 && starCount > 1 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.semistar).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))

            }
            starCount == 1.0 -> {
                Glide.with(context).load(R.mipmap.light_stars).into(holder.getView(R.id.ivStar1))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar2))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar3))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar4))
                Glide.with(context).load(R.mipmap.no_light_stars).into(holder.getView(R.id.ivStar5))

            }
        }
    }

}
