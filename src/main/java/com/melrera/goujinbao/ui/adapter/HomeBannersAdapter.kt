/*
 * Feeds home banner items to the youth banner library. onCreateHolder inflates item_home_banner
 * without attaching it to the parent, and onBindView passes each item's val string to
 * GlideUtils.displayImageNet.
 */
package com.melrera.goujinbao.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.HomeBannerEntity
import com.melrera.goujinbao.utils.GlideUtils
import com.youth.banner.adapter.BannerAdapter

class HomeBannersAdapter(datas: List<HomeBannerEntity.DataX>) : BannerAdapter<HomeBannerEntity.DataX, HomeBannersAdapter.BannerViewHolder>(datas) {


    override fun onBindView(holder: BannerViewHolder?, data: HomeBannerEntity.DataX?, position: Int, size: Int) {
        // Both non-null assertions throw NullPointerException if the library passes a null holder
        // or null data.
        GlideUtils.displayImageNet(holder?.banner_image!!, data!!.`val`)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_home_banner, parent, false)
        return BannerViewHolder(view)
    }

    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The banner ImageView is looked up once per holder and reused on every bind.
         */
        var banner_image: ImageView = view.findViewById(R.id.banner)
    }


}
