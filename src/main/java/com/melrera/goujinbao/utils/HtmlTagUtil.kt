package com.melrera.goujinbao.utils

object HtmlTagUtil {


    private const val OLD_SPAN = "span"
    const val NEW_SPAN = "newSpan"

    /**
     * Renames the span tags only, not text or attributes such as colspan, so they reach the
     * NEW_SPAN handler.
     */
    fun replaceSpan(content: String): String {
        return content.replace(Regex("(</?)$OLD_SPAN\\b"), "\$1$NEW_SPAN")
    }
}
