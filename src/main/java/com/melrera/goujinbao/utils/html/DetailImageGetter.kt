package com.melrera.goujinbao.utils.html

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Images of the shop's rich-text introduction. getDrawable answers at once with an empty
 * placeholder; when Glide has the picture, it is scaled to the width of textView and the text is
 * laid out again so the picture shows.
 */
class DetailImageGetter(private val context: Context, private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val urlDrawable = UrlDrawable()
        Glide.with(context).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val width = availableWidth()
                // Scaled to the full text width, keeping the picture's proportions.
                val height = if (resource.intrinsicWidth > 0) {
                    width * resource.intrinsicHeight / resource.intrinsicWidth
                } else {
                    resource.intrinsicHeight
                }
                resource.setBounds(0, 0, width, height)
                urlDrawable.setBounds(0, 0, width, height)
                urlDrawable.drawable = resource
                // Setting the text again makes the TextView measure the new size of the picture.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
        return urlDrawable
    }

    private fun availableWidth(): Int {
        val width = textView.width - textView.paddingLeft - textView.paddingRight
        return if (width > 0) width else context.resources.displayMetrics.widthPixels
    }

    /**
     * Holds the loaded picture; draws nothing until it arrives.
     */
    private class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }
}
