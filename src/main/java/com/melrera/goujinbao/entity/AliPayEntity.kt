/*
 * Holds Alipay payment parameters as plain strings, together with their signature and its signing
 * type.
 */
package com.melrera.goujinbao.entity

data class AliPayEntity(
    val alipay_sdk: String,
    val app_id: String,
    val biz_content: String,
    val charset: String,
    val format: String,
    val method: String,
    val sign_type: String,
    val timestamp: String,
    val version: String,
    val sign: String
)
