package com.melrera.goujinbao.ui.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.BusinesslicenseEntityItem
import com.watermark.androidwm_light.WatermarkBuilder
import com.watermark.androidwm_light.bean.WatermarkImage

class BusinesslicenseAdapter :
    BaseQuickAdapter<BusinesslicenseEntityItem, BaseViewHolder>(R.layout.item_businesslicense_pic, null) {
    override fun convert(holder: BaseViewHolder, item: BusinesslicenseEntityItem) {
        val drawable = BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.watermark
        )
        // Watermark drawn at 80 alpha, centred (0.5, 0.5), rotated 15 degrees. Tile mode repeats
        // it across the whole image.
        val watermarkImage = WatermarkImage(drawable)
            .setImageAlpha(80)
            .setPositionX(0.5)
            .setPositionY(0.5)
            .setRotation(15.0)
        // Loading as a Bitmap into a custom target means only the watermarked result is ever put
        // on the ImageView, never the bare picture. The target is bound to the row's view, so a
        // rebind cancels the row's earlier request and clears its picture.
        Glide.with(context)
            .asBitmap()
            .load(item.pic)
            .into(object : CustomViewTarget<ImageView, Bitmap>(holder.getView(R.id.Businesslicensepic)) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    WatermarkBuilder
                        .create(context, resource)
                        .setTileMode(true).loadWatermarkImage(watermarkImage)
                        .watermark.setToImageView(view)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {}

                override fun onResourceCleared(placeholder: Drawable?) {
                    view.setImageDrawable(placeholder)
                }
            })

    }
}
