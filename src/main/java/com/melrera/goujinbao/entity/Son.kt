/*
 * Immutable record of six String fields, including parent_id; unlike the message entities, it is
 * not Serializable.
 */
package com.melrera.goujinbao.entity

data class Son(
    val id: String,
    val is_hide: String,
    val name: String,
    val parent_id: String,
    val sort_num: String,
    val state: String
)
