/*
 * Shows one comment in full: its star rating, text, time, the author's avatar, the commented
 * item's picture, any merchant reply and a grid of attached images. The Intent's int extra type
 * picks the entity: 0 reads a PackageCommentEntity.Comment from the data extra, and any other
 * value reads a ShopCommentEntity.Comment. setData then fills the views from whichever field was
 * set. Tapping an image opens ViewPictureAct at that position with the full image list, and the
 * ll_go_shop row opens ShopDetailsAct for the id extra.
 */
package com.melrera.goujinbao.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.PackageCommentEntity
import com.melrera.goujinbao.entity.ShopCommentEntity
import com.melrera.goujinbao.ui.adapter.CommentPicAdapter
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_commentdetailspage.*

class CommentDetailPageAct : BaseActivity() {

    /**
     * 套餐评论返回的实体类
     */
    lateinit var packageCommentdata: PackageCommentEntity.Comment
    /**
     * 店铺评论返回的实体类
     */
    lateinit var shopCommentdata: ShopCommentEntity.Comment

    // Sets a white status bar with dark icons and has the layout fit the system windows, so
    // content is not drawn under the bar.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun getLayoutId()= R.layout.activity_commentdetailspage

    // Only the title is set here; the other views are filled from the Intent data through setData.
    override fun initView() {
        tv_title.text="评价详情"
    }

    override fun initData() {
        // A missing type defaults to 0, so a launch without it is treated as a package comment.
        val type= intent.getIntExtra("type",0)
        //取数据 intent
        val extras: Bundle? = intent.extras
        //获取相应类型数据
        if (type==0){
        // The non-null cast throws if extras or the data entry is missing, or if the stored object
        // belongs to the other comment class.
        packageCommentdata = extras?.getSerializable("data") as PackageCommentEntity.Comment

        }else{

            shopCommentdata = extras?.getSerializable("data") as ShopCommentEntity.Comment
        }

        // Only the field that matches type is assigned, and setData branches on the same value, so
        // the other lateinit field is never read.
        setData(type)
    }

    // Each branch builds a new 3-column image grid and fills the stars, author, text and time, and
    // it shows the merchant reply when there is one. Only the shop branch also fills the item name
    // and price, so for a package comment those views keep their layout text.
    @SuppressLint("SetTextI18n")
    private fun setData(type: Int) {
        if (type==0){
        // A span count of 3 lays the images out three per row, so 7 images take three rows.
        val picRecycler : RecyclerView = findViewById(R.id.recyclerview_comment_pic)
         val commentPicAdapter = CommentPicAdapter()
            picRecycler.layoutManager=GridLayoutManager(this,3)
            picRecycler.adapter=commentPicAdapter

            // setStars maps the stars string to five star icons; for example, "4.5" lights four
            // and half-lights the fifth.
            setStars(packageCommentdata.stars)

            // An empty images list hides the grid, although the adapter still receives the empty
            // list.
            if (packageCommentdata.images.size>0){
                picRecycler.visibility=View.VISIBLE
            }else{
                picRecycler.visibility=View.GONE
            }

            commentPicAdapter.setList(packageCommentdata.images)
            //图片点击事件
            commentPicAdapter.setOnItemClickListener { adapter, view, position ->
                val intent=Intent(context,ViewPictureAct::class.java)
                // Inside the listener, the local intent shadows the Activity's own intent, so
                // these extras go to the ViewPictureAct launch.
                intent.putExtra("position",position)
                // putStringArrayListExtra takes only an ArrayList, so this cast needs images to be
                // an ArrayList at run time; any other List implementation throws
                // ClassCastException.
                intent.putStringArrayListExtra("pic",packageCommentdata.images as ArrayList<String>)
                startActivity(intent)
            }
            // The author's avatar (pic) and the item's picture (package_pic) both go through the
            // same GlideUtils call, each with the ImageView found by its id.
            GlideUtils.displayImageNetCircle(findViewById(R.id.comment_icon), packageCommentdata.pic)
            GlideUtils.displayImageNetCircle(findViewById(R.id.comment_commodity_pic), packageCommentdata.package_pic)

            findViewById<TextView>(R.id.tv_comment_name).text=packageCommentdata.user_name
            findViewById<TextView>(R.id.tv_comment_content).text=packageCommentdata.content
            // create_at must be a numeric string; toLong throws NumberFormatException on anything
            // else, such as an empty or decimal value, before DateUtils formats it.
            findViewById<TextView>(R.id.comment_times).text=DateUtils.timestampToDateTime(packageCommentdata.create_at.toLong())

            // The reply view is made visible only for a non-empty reply; with an empty string its
            // visibility stays as the layout defines it.
            if (packageCommentdata.merchant_reply!=""){
                findViewById<TextView>(R.id.tv_business_reply).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_business_reply).text="商家回复："+packageCommentdata.merchant_reply
            }


        }else{

            // This branch repeats the package branch's grid setup on the same RecyclerView id but
            // reads from shopCommentdata.
            val picRecycler : RecyclerView = findViewById(R.id.recyclerview_comment_pic)
            val commentPicAdapter = CommentPicAdapter()
            picRecycler.layoutManager= GridLayoutManager(this,3)
            picRecycler.adapter=commentPicAdapter

            setStars(shopCommentdata.stars)

            if (shopCommentdata.images.size>0){
                picRecycler.visibility=View.VISIBLE
            }else{
                picRecycler.visibility=View.GONE
            }
            commentPicAdapter.setList(shopCommentdata.images)
            //图片点击事件
            commentPicAdapter.setOnItemClickListener { adapter, view, position ->
                val intent=Intent(context,ViewPictureAct::class.java)
                intent.putExtra("position",position)
                // Each tap passes the whole image list plus the tapped index; for example, tapping
                // the third of 4 images sends position 2.
                intent.putStringArrayListExtra("pic",shopCommentdata.images as ArrayList<String>)
                startActivity(intent)
            }
            GlideUtils.displayImageNetCircle(findViewById(R.id.comment_icon), shopCommentdata.pic)
            GlideUtils.displayImageNetCircle(findViewById(R.id.comment_commodity_pic), shopCommentdata.package_pic)
            findViewById<TextView>(R.id.tv_comment_commodity_name).text=shopCommentdata.package_name
            // price is appended after the ￥ sign unchanged, so "88.00" shows as ￥88.00 with no
            // formatting here.
            findViewById<TextView>(R.id.tv_comment_commodity_money).text="￥"+shopCommentdata.price
            findViewById<TextView>(R.id.tv_comment_name).text=shopCommentdata.user_name
            findViewById<TextView>(R.id.tv_comment_content).text=shopCommentdata.content
            // The same numeric-string rule for create_at applies as in the package branch.
            findViewById<TextView>(R.id.comment_times).text=DateUtils.timestampToDateTime(shopCommentdata.create_at.toLong())
            if (shopCommentdata.merchant_reply!=""){
                findViewById<TextView>(R.id.tv_business_reply).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_business_reply).text="商家回复："+shopCommentdata.merchant_reply

            }

        }

    }


    // Whole values light that many stars and dim the rest; "3" lights stars1 to stars3 and dims
    // stars4 and stars5, and a fraction such as "3.5" half-lights stars4. A value outside 1..5
    // matches no branch and leaves the star images as the layout sets them.
    @SuppressLint("SetTextI18n")
    private fun setStars(stars: String) {
        // stars must hold a number string, because every branch parses it with toDouble; any
        // other string throws NumberFormatException.
        if (stars.toDouble() == 5.0) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() < 5 && stars.toDouble() > 4) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.semistar).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() == 4.0) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() < 4 && stars.toDouble() > 3) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.semistar).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() == 3.0) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() < 3 && stars.toDouble() > 2) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.semistar).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))

        } else if (stars.toDouble() == 2.0) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        }else if (stars.toDouble() < 2 && stars.toDouble() > 1) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.semistar).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        } else if (stars.toDouble() == 1.0) {
            //星级一
            Glide.with(this).load(R.mipmap.light_stars).into(findViewById(R.id.stars1))
            //星级二
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars2))
            //星级三
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars3))
            //星级四
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars4))
            //星级五
            Glide.with(this).load(R.mipmap.no_light_stars).into(findViewById(R.id.stars5))
        }

    }

    // Back finishes this screen, while the shop row starts a new screen and leaves this one on the
    // back stack.
    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        // The shop's id comes from CommentDetailsAct under the "id" key ShopDetailsAct reads.
        findViewById<LinearLayout>(R.id.ll_go_shop).setOnClickListener {
            // Here intent is the Activity's own Intent because the new one is built inline; if the
            // id extra is missing, null is passed under id.
            startActivity( Intent(this,ShopDetailsAct::class.java).putExtra("id", intent.getStringExtra("id")))
        }
    }
}
