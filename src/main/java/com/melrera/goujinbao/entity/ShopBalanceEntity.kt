/*
 * Carries a single shop balance, held as a string rather than a number.
 */
package com.melrera.goujinbao.entity

data class ShopBalanceEntity(
    val balance: String
)
