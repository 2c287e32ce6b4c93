/*
 * Here can_refund_number is a String, so it has to be parsed before any counting.
 */
package com.melrera.goujinbao.entity

data class GetRefundCouponEntity(
    val act: String,
    val can_refund_number: String,
    val description: String,
    val name: String,
    val purchase_price: String,
    val reduction: String
)
