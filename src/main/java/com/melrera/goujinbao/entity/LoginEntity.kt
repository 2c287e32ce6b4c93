/*
 * Holds a logged-in user's profile and session token, with numeric fields typed as Int.
 */
package com.melrera.goujinbao.entity

data class LoginEntity(
    val id: Int,
    val invitation_code: String,
    val is_new: Int,
    val level_id: Int,
    val mobile: String,
    val name: String,
    val pic: String,
    val sex: Int,
    val token: String,
    val create_at: Int
)
