/*
 * Builds the star ImageViews in init, each with a click handler that passes its 1-based position
 * to select. select stores rating, redraws every star through showStars, and only then calls the
 * listener, so the images already match when the listener runs.
 */
package com.melrera.goujinbao.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.melrera.goujinbao.R

/**
 * 评分星级: five stars in a row. Tapping the n-th star lights stars 1..n and reports n as the
 * rating. Starts at 5.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val stars = ArrayList<ImageView>()
    private var listener: OnRatingChangeListener? = null

    /**
     * Starts at 5f, so all five stars show lit before any tap; only a tap changes it.
     */
    private var rating = STAR_COUNT.toFloat()

    init {
        orientation = HORIZONTAL
        for (i in 0 until STAR_COUNT) {
            val star = ImageView(context)
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // 4 dp in pixels, e.g. density 3.0 gives a 12 px gap after each star, the last one
            // included.
            lp.marginEnd = (4 * resources.displayMetrics.density).toInt()
            star.layoutParams = lp
            // i is captured per iteration, so the third star (i = 2) calls select(3f).
            star.setOnClickListener { select((i + 1).toFloat()) }
            stars.add(star)
            addView(star)
        }
        showStars()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    /**
     * Lights the stars up to rating and tells the listener.
     */
    private fun select(rating: Float) {
        this.rating = rating
        showStars()
        // It fires on every tap, even when the same star is tapped again.
        listener?.onRatingChange(rating)
    }

    private fun showStars() {
        for (i in stars.indices) {
            // For rating 3f, indices 0, 1 and 2 are lit and indices 3 and 4 are not.
            stars[i].setImageResource(if (i < rating) R.mipmap.light_stars else R.mipmap.no_light_stars)
        }
    }

    fun interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    companion object {
        private const val STAR_COUNT = 5
    }
}
