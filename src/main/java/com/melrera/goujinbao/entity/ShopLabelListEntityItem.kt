package com.melrera.goujinbao.entity

/**
 * An empty id stands for "all shops".
 */
data class ShopLabelListEntityItem(
    val id: String,
    val name: String
)
