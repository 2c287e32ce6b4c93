package com.melrera.goujinbao.utils

object HtmlTagUtil {


    private const val OLD_SPAN = "span"
    const val NEW_SPAN = "newSpan"

    /**
     * Replaces every "span" substring, plain text included, so tags reach the NEW_SPAN handler.
     */
    fun replaceSpan(content: String): String {
        return content.replace(OLD_SPAN, NEW_SPAN)
    }
}
