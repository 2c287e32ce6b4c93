/*
 * Serializable search request carrying keywords, a package flag and string coordinates.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class SearchEntity(
    val shop_package: Boolean,
    val keywords: String,
    val longitude: String,
    val latitude: String
): Serializable
