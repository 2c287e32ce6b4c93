/*
 * Full-screen pager over a list of image URLs passed in the pic extra. It opens at the position
 * extra and shows a current/total counter. initData must run before initListener, because the
 * anonymous PagerAdapter built there reads pic_list and startPosition. Each page is a zoomable
 * PhotoView created on demand and removed when the pager destroys it. Tapping an image, the back
 * button or fm_close finishes the activity. PicAdapter renders single URLs with the same svg/other
 * split, but for a list-item layout.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bm.library.PhotoView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.utils.GlideUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_view_picture.*

class ViewPictureAct : BaseActivity() {
    private var pic_list: ArrayList<String> = ArrayList()
    private var startPosition = 0
    lateinit var adapter: PicAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_view_picture
    }

    override fun initData() {
        startPosition = intent.getIntExtra("position",0)
        // The `!!` throws if the pic extra is missing.
        pic_list = intent.getStringArrayListExtra("pic")!!
        // The counter is 1-based. For example, position 0 in a list of 5 shows 1/5.
        tv_position.text = "${startPosition+1}/${pic_list.size}"
    }

    override fun initView() {
        adapter = PicAdapter()
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        vp_pic.adapter = object : PagerAdapter(){
            override fun getCount(): Int {
                return pic_list.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = PhotoView(context)
                view.enable()
                view.setOnClickListener {
                    finish()
                }
                // A null entry still gets a page, loaded with an empty URL.
                if(pic_list[position] == null){
                    GlideUtils.displayImageNet(view, "")
                }else{
                    // Any URL containing "svg" anywhere, not only as its extension, goes through
                    // the SVG loader.
                    if(pic_list[position].contains("svg")){
                        GlideUtils.showSvg(view, pic_list[position])
                    }else{
                        GlideUtils.displayImageNet(view, pic_list[position])
                    }
                }
                // The view must be added to the container and then returned as the key, because
                // isViewFromObject matches page and key by identity.
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            override fun getItemPosition(obj: Any): Int {
                notifyDataSetChanged()
                return super.getItemPosition(obj)
            }
        }
        // This is set after the adapter is assigned, so the pager has pages to jump to. The page
        // listener is registered afterwards, so the initial counter text comes from initData, not
        // from onPageSelected.
        vp_pic.currentItem = startPosition

        vp_pic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Uses the same 1-based formula as initData. Selecting index 2 of 4 shows 3/4.
                tv_position.text = "${position+1}/${pic_list.size}"
            }

        })
        fm_close.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pic_list.clear()
    }

    class PicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_view_pic) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val photoView = helper.getView<PhotoView>(R.id.photoView)

            // Same svg substring test as the pager, with no null branch because item is a non-null
            // String.
            if(item.contains("svg")){
                GlideUtils.showSvg(photoView, item)
            }else{
                GlideUtils.displayImageNet(photoView, item)
            }
        }
    }

}
