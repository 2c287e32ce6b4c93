/*
 * Immutable, Serializable record of one received message; its data payload stays a plain String.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class SkReceiveMessageEntity (
    val code: Int,
    val message: String,
    val message_type: String,
    val sign: String,
    val order_no: String,
    val order_type: String,
    val data: String
):Serializable
