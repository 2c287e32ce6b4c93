/*
 * Binds each PackageCommentEntity.Comment to one item_store_comment row. convert builds a fresh
 * three-column picture grid, paints the five star views through setStars, then sets the avatar,
 * name, text and time, and shows or hides the merchant reply. Tapping a picture in the grid starts
 * ViewPictureAct with the tapped index and that row's image list. The shop block of the layout is
 * always hidden. setStars reads the star views of the holder handed to convert, so it only works
 * during a bind.
 */
package com.melrera.goujinbao.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.PackageCommentEntity
import com.melrera.goujinbao.ui.activity.ViewPictureAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils

/**
 * Keeps no fields of its own. Holders are reused for other items, so every view convert touches
 * must be set again for each item.
 */
class PackageAllCommentAdapter : BaseQuickAdapter<PackageCommentEntity.Comment, BaseViewHolder>(R.layout.item_store_comment) {

    override fun convert(helper: BaseViewHolder, item: PackageCommentEntity.Comment) {
        val recyclerview_comment_pic = helper.getView<RecyclerView>(R.id.recyclerview_comment_pic)
        // A new CommentPicAdapter and GridLayoutManager are made on every bind, so a reused holder
        // never keeps the pictures or the click listener of its previous item. With three columns,
        // five images fill two rows.
        val adapter = CommentPicAdapter()
        recyclerview_comment_pic.layoutManager = GridLayoutManager(context, 3)
        recyclerview_comment_pic.adapter = adapter
        // Stars are drawn before the picture list is filled. A stars string that does not parse
        // makes toDouble() throw and aborts the rest of this bind.
        setStars(item.stars, helper)
        adapter.setList(item.images)
        // Inside the lambda, adapter and position refer to the picture grid, not to this outer
        // adapter. The lambda captures item, so a tap always opens the images of the row it was
        // bound with.
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(context, ViewPictureAct::class.java)
            intent.putExtra("position", position)
            // The cast needs images to be an ArrayList at run time. Any other List type throws
            // ClassCastException when a picture is tapped, not during the bind.
            intent.putStringArrayListExtra("pic", item.images as ArrayList<String>)
            context.startActivity(intent)
        }
        GlideUtils.displayImageNetCircle(helper.getView(R.id.image_head), item.pic)
        // item_store_comment has an rl_shop block, and this adapter hides it on every bind.
        helper.getView<RelativeLayout>(R.id.rl_shop).visibility = View.GONE
        helper.setText(R.id.tv_comment_name, item.user_name)
                .setText(R.id.tv_comment_content, item.content)
        helper.setText(R.id.comment_times, DateUtils.timestampToDateTime(item.create_at.toLong()))
        // Only an exact empty string hides the reply. Both branches set visibility because a
        // reused TextView may still be VISIBLE from an earlier item.
        if (item.merchant_reply != "") {
            helper.getView<TextView>(R.id.tv_business_reply).visibility = View.VISIBLE
            helper.setText(R.id.tv_business_reply, "商家回复：" + item.merchant_reply)
        }else{
            helper.getView<TextView>(R.id.tv_business_reply).visibility = View.GONE
        }
    }


    /**
     * Each matched branch sets all five star views, so a rating in range fully replaces what a
     * reused holder showed before. Whole values match by exact equality, and fractional values
     * match open intervals.
     */
    private fun setStars(stars: String, helper: BaseViewHolder) {
        // stars must be a number string. For example, "4" lights four stars and leaves the fifth
        // unlit, and "4.5" lights four and half-lights the fifth.
        val number = stars.toDouble()
        // For example, 3.7 fails the 5.0, (4,5) and 4.0 tests and lands in 3 < n < 4: stars 1 to 3
        // lit, star 4 half-lit, star 5 unlit. Any fraction counts as half, so 3.1 and 3.9 look the
        // same.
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
