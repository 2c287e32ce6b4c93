/*
 * Pairs a balance string with an untyped list of orders.
 */
package com.melrera.goujinbao.entity

data class BalanceRefundRequestEntity(
    val balance: String,
    val orders: List<Any>
)
