/*
 * Response envelope: entry list plus error code and message.
 */
package com.melrera.goujinbao.network.api

data class HotkeyEntity(
    val data: List<Data>,
    val errorCode: Int,
    val errorMsg: String
)
