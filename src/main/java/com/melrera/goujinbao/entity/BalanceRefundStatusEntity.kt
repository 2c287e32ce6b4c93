/*
 * Carries a single integer field, is_balance_refund, as its whole content.
 */
package com.melrera.goujinbao.entity

data class BalanceRefundStatusEntity(
    val is_balance_refund: Int
)
