/*
 * Holds one item's id, discount, name and picture, all as strings, and supports Java
 * serialization.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class IndustryPaymentEntityItem(
    val id: String,
    val industry_discount: String,
    val name: String,
    val pic: String
) : Serializable
