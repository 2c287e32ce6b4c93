/*
 * Describes one city node; its nested children arrive in son, all flags as Strings.
 */
package com.melrera.goujinbao.entity

data class CityEntityItem(
    val id: String,
    val is_hide: String,
    val name: String,
    val parent_id: String,
    val son: List<Son>,
    val sort_num: String,
    val state: String
)
