package com.melrera.goujinbao.utils

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.io.IOException
import java.io.InputStream
import java.util.Hashtable

/**
 * Image loading for the whole app. Every load is tied to the ImageView it fills (and so to the
 * screen that holds it).
 */
object GlideUtils {

    // 默认圆角, dp
    private const val DEFAULT_RADIUS = 6

    /**
     * 加载网络图片. An empty or null url clears the view.
     */
    fun displayImageNet(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /**
     * 加载圆形网络图片 (头像等)
     */
    fun displayImageNetCircle(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView)
    }

    /**
     * 加载圆角网络图片, default radius
     */
    fun displayImageNetRounded(imageView: ImageView, url: String?) {
        displayImageNetRounded(imageView, url, DEFAULT_RADIUS)
    }

    /**
     * 加载圆角网络图片, radius in dp
     */
    fun displayImageNetRounded(imageView: ImageView, url: String?, radius: Int) {
        Glide.with(imageView).load(url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(radius.toFloat()).coerceAtLeast(1))))
            .into(imageView)
    }

    /**
     * 加载svg图片. The SVG is drawn as a picture, which needs a software layer.
     */
    fun showSvg(imageView: ImageView, url: String?) {
        val glide = Glide.get(imageView.context)
        synchronized(this) {
            // Registered once on each Glide instance (a new one appears after Glide.tearDown).
            if (svgGlide !== glide) {
                glide.registry
                    .append(InputStream::class.java, SVG::class.java, SvgDecoder())
                    .register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
                svgGlide = glide
            }
        }
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        Glide.with(imageView).`as`(PictureDrawable::class.java).load(url).into(imageView)
    }

    private var svgGlide: Glide? = null

    /**
     * 显示生成的二维码
     */
    fun loadQrCode(imageView: ImageView, bitmap: Bitmap) {
        Glide.with(imageView).load(bitmap).into(imageView)
    }

    /**
     * 生成二维码
     *
     * @param content         内容
     * @param width           宽度 px
     * @param height          高度 px
     * @param character_set   字符集, e.g. "UTF-8"
     * @param error_correction 容错级别 "L", "M", "Q" or "H"
     * @param margin          空白边距 (in modules)
     * @param color_black     码点颜色
     * @param color_white     空白颜色
     * @return the bitmap, or null when the content is empty or can't be encoded
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int,
        character_set: String?, error_correction: String?, margin: String?,
        color_black: Int, color_white: Int
    ): Bitmap? {
        if (content.isNullOrEmpty() || width < 0 || height < 0) {
            return null
        }
        return try {
            val hints = Hashtable<EncodeHintType, String>()
            if (!character_set.isNullOrEmpty()) {
                hints[EncodeHintType.CHARACTER_SET] = character_set
            }
            if (!error_correction.isNullOrEmpty()) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction
            }
            if (!margin.isNullOrEmpty()) {
                hints[EncodeHintType.MARGIN] = margin
            }
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (bitMatrix.get(x, y)) color_black else color_white
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Reads an SVG document from the downloaded stream.
     */
    private class SvgDecoder : ResourceDecoder<InputStream, SVG> {
        override fun handles(source: InputStream, options: Options): Boolean = true

        override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG>? {
            try {
                return SimpleResource(SVG.getFromInputStream(source))
            } catch (e: SVGParseException) {
                throw IOException("Cannot load SVG from stream", e)
            }
        }
    }

    /**
     * Turns the SVG document into a drawable picture.
     */
    private class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
        override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable>? {
            return SimpleResource(PictureDrawable(toTranscode.get().renderToPicture()))
        }
    }
}
