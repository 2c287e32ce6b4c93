/*
 * Turns the backend's Unix-second timestamps into display strings; every overload hands its
 * pattern to format, and the Int overloads only widen to Long first.
 */
package com.melrera.goujinbao.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The timestamps the backend sends are Unix seconds.
 */
object DateUtils {

    //日期，如 2023-05-01
    fun timestampToDate(time: Long): String = format(time, "yyyy-MM-dd")

    fun timestampToDate(time: Int): String = timestampToDate(time.toLong())

    //有效期日期，如 2023.05.01
    fun timestampToDottedDate(time: Long): String = format(time, "yyyy.MM.dd")

    //日期时间，如 2023-05-01 12:30:00
    fun timestampToDateTime(time: Long): String = format(time, "yyyy-MM-dd HH:mm:ss")

    fun timestampToDateTime(time: Int): String = timestampToDateTime(time.toLong())

    /**
     * seconds * 1000 gives the milliseconds Date expects; a new formatter is made on each call and
     * uses the device's default time zone.
     */
    private fun format(seconds: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(seconds * 1000))
}
