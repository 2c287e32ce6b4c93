package com.melrera.goujinbao.utils

import android.util.Base64
import java.io.File

object PictureUtils {

    /**
     * 图片转Base64
     *
     * The whole file in one line (NO_WRAP), as the upload form fields expect. A null path or a file
     * that can't be read gives "".
     */
    fun imageToBase64(path: String?): String {
        if (path.isNullOrEmpty()) {
            return ""
        }
        return try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        }
    }
}
