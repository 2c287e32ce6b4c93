package com.melrera.goujinbao.entity

/**
 * Pic uses the same "1" and "2" keys as Name.
 */
data class HomeTab2Entity(
    val name: Name,
    val pic: Pic
) {
    // Properties are named "1" and "2" to match the keys in the data
    data class Name(
        val `1`: String,
        val `2`: String
    )

    data class Pic(
        val `1`: String,
        val `2`: String
    )
}
