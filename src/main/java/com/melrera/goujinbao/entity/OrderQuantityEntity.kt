package com.melrera.goujinbao.entity

/**
 * Order count and waiting-for-use counts, all held as strings rather than numbers.
 */
data class OrderQuantityEntity(
    val coupons_wait_use_count: String,
    val order_count: String,
    val package_wait_use_count: String,
    val wait_use_count: String
)
