/*
 * Implements PictureSelector's ImageEngine with Glide, through one shared instance created on the
 * first createGlideEngine call. Grid and folder thumbnails are decoded at fixed sizes of 200 and
 * 180 pixels and center-cropped, while plain loads keep Glide's defaults. The preview load decodes
 * a Bitmap into a custom ImageViewTarget, reports loading to the picker's callback, and then
 * decides which of the two views shows the picture.
 */
package com.melrera.goujinbao.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Glide as PictureSelector's image loader (album grid, folder covers and the preview).
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * 加载图片
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 加载预览图片. A long picture goes into longImageView, which can be scrolled and zoomed;
     * any other into imageView.
     */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // asBitmap is needed because the long-image check and SubsamplingScaleImageView both work
        // on the decoded Bitmap and its width and height.
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                // The picker shows its spinner here; onLoadFailed and setResource both hide it
                // again.
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) {
                    return
                }
                // When there is no long view, the picture always goes to imageView, whatever its
                // proportions.
                val isLongImg = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                if (isLongImg) {
                    // Each branch sets the visibility of both views, so only one of them shows,
                    // whatever kind of picture came before.
                    imageView.visibility = View.GONE
                    longImageView!!.visibility = View.VISIBLE
                    longImageView.setZoomEnabled(true)
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    longImageView?.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    /**
     * 加载相册目录封面
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    /**
     * 加载图片列表图片
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still get the same single
         * instance.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
