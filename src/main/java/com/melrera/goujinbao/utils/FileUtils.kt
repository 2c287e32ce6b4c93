/*
 * Reads a whole stream as UTF-8 text, closing it through use even when reading throws, and saves a
 * bitmap to the gallery under a title built from the current time in milliseconds.
 */
package com.melrera.goujinbao.utils

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.InputStream

object FileUtils {

    //读取整个流为UTF-8文本（如assets中的协议内容），读完关闭流
    fun readTextFromSDcard(input: InputStream): String =
        input.bufferedReader(Charsets.UTF_8).use { it.readText() }

    //保存图片到系统相册，返回图片的uri，失败为null
    fun saveBitmap(bitmap: Bitmap, context: Context): String? =
        MediaStore.Images.Media.insertImage(
            context.contentResolver, bitmap, "poster_" + System.currentTimeMillis(), "邀请海报"
        )
}
