/*
 * Immutable refund record in which can_refund_number is an Int and purchase_price is a String.
 */
package com.melrera.goujinbao.entity

data class GetRefundContentEntity (
    val can_refund_number: Int,
    val name: String,
    val pic: String,
    val purchase_price: String
)
