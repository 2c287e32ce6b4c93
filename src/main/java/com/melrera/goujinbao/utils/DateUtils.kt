package com.melrera.goujinbao.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The timestamps the backend sends are Unix seconds.
 */
object DateUtils {

    //日期，如 2023-05-01
    fun timestampToString2(time: Long): String = format(time, "yyyy-MM-dd")

    fun timestampToString2(time: Int): String = timestampToString2(time.toLong())

    //有效期日期，如 2023.05.01
    fun timestampToString3(time: Long): String = format(time, "yyyy.MM.dd")

    //日期时间，如 2023-05-01 12:30:00
    fun timestampToString4(time: Long): String = format(time, "yyyy-MM-dd HH:mm:ss")

    fun timestampToString4(time: Int): String = timestampToString4(time.toLong())

    private fun format(seconds: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(seconds * 1000))
}
