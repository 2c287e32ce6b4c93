/*
 * Refund record fields are all strings except use_at, typed Any, so its type is not fixed.
 */
package com.melrera.goujinbao.entity

data class BalanceRefundDetailsEntity(
    val branch_name: String,
    val create_at: String,
    val pay_balance: String,
    val refund_reason: String,
    val usage_status: String,
    val usage_status_name: String,
    val use_at: Any
)
