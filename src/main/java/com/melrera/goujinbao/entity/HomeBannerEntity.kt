/*
 * Models a two-level banner response in which each group has a type string and its own list of
 * items.
 */
package com.melrera.goujinbao.entity

data class HomeBannerEntity(
    val data: List<Data>
) {
    data class Data(
        val `data`: List<DataX>,
        val type: String
    )

    /**
     * Backticks are needed for val because it is a Kotlin keyword. Unlike the string-only
     * entities, id, ad_id, sortnum and state are Int.
     */
    data class DataX(
        val ad_id: Int,
        val ad_obj: String,
        val id: Int,
        val kind: String,
        val sortnum: Int,
        val state: Int,
        val url: String,
        val `val`: String
    )
}
