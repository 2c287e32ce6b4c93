/*
 * Generic message record: code, type and sign, plus a data payload of caller-chosen type T.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class SkSendMessageEntity<T>(
    val code: Int,
    val message_type: String,
    val sign: String,
    val data: T
) :Serializable
