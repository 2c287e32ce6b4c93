/*
 * Holds two lists, past search entries and hot keywords, each pairing a string id with its keyword
 * text.
 */
package com.melrera.goujinbao.entity

data class HistoryHotEntity(
    val history: List<History>,
    val hotKeywords: List<HotKeyword>
) {
    data class History(
        val id: String,
        val keywords: String
    )

    /**
     * Unlike a Boolean, is_select is a String, so callers must compare its text.
     */
    data class HotKeyword(
        val id: String,
        val is_select: String,
        val keywords: String
    )
}
