package com.melrera.goujinbao.utils

import android.os.SystemClock

/**
 * Guards against repeated taps. Both return true when the tap may go ahead (the first one, or
 * one that comes after the interval), and false for a repeat inside the interval. Each keeps its
 * own time of the last tap let through.
 */
object ClickUtils {
    // 普通点击间隔
    private const val CLICK_DELAY_TIME = 500L
    // 提交、支付等操作的点击间隔
    private const val CLICKS_DELAY_TIME = 1000L

    private var lastClickTime = 0L
    private var lastClicksTime = 0L

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(now, lastClickTime, CLICK_DELAY_TIME)) {
            return false
        }
        lastClickTime = now
        return true
    }

    fun isFastClicks(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (isRepeat(now, lastClicksTime, CLICKS_DELAY_TIME)) {
            return false
        }
        lastClicksTime = now
        return true
    }

    private fun isRepeat(now: Long, last: Long, delay: Long): Boolean {
        return last != 0L && now - last < delay
    }
}
