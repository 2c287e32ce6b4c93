/*
 * Refund record that adds balance_pay and pay_price; every amount is a String and the count is an
 * Int.
 */
package com.melrera.goujinbao.entity

data class GetRefundIndustryPaymentEntity(
    val balance_pay: String,
    val can_refund_number: Int,
    val name: String,
    val pay_price: String,
    val pic: String,
    val purchase_price: String
)
