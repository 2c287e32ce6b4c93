/*
 * Bundles a name, money amount and order number; all fields are Strings, so Serializable works
 * without extra handling.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class ShopBalancePaymentQrCodeEntity(
    val name: String,
    val money: String,
    val order_no: String
): Serializable
