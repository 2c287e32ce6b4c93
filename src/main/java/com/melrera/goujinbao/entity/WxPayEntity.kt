/*
 * Holds seven read-only values, six strings and an Int timestamp, compared field by field.
 */
package com.melrera.goujinbao.entity

data class WxPayEntity(
    val appid: String,
    val noncestr: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: Int
)
