/*
 * Holds one item's id, name, description, picture, price and is_list flag, all as strings.
 */
package com.melrera.goujinbao.entity

data class PlaceOrderEntity(
    val describe: String,
    val id: String,
    val is_list: String,
    val name: String,
    val pic: String,
    val price: String
)
