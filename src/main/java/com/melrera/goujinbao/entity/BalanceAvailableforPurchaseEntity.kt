/*
 * Carries one integer field, max_number, as its whole payload.
 */
package com.melrera.goujinbao.entity

data class BalanceAvailableforPurchaseEntity(
    val max_number: Int
)
