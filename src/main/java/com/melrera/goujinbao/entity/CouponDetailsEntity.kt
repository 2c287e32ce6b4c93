/*
 * Holds one coupon's details as an immutable value, with its branches and custom title/content
 * entries nested as lists of their own small data classes; as data classes, all three get value
 * equality, copy and toString from their constructor properties.
 */
package com.melrera.goujinbao.entity

/**
 * Counts, prices, flags and times are all Strings, so callers must parse them before comparing or
 * doing arithmetic; the two Any fields accept values of any type.
 */
data class CouponDetailsEntity(
        val act: String,
        val after_receive_invalid_time: Any,
        val branch_id: String,
        val branchs: List<Branch>,
        val create_at: String,
        val description: String,
        val discount: String,
        val id: String,
        val is_after_receive_invalid: String,
        val is_show: String,
        val merchant_name: String,
        val merchant_ratio: String,
        val name: String,
        val platform_ratio: String,
        val publisher: String,
        val publisher_id: String,
        val purchase_price: String,
        val receive_limit: String,
        val receive_num: String,
        val receive_time_limit: Any,
        val reduction: String,
        val release_at: String,
        val send_end_time: String,
        val send_start_time: String,
        val status: String,
        val stock: String,
        val store: String,
        val type: String,
        val use_end_time: String,
        val custom: List<Custom>,
        val use_limit: String,
        val use_start_time: String
) {
    /**
     * Coordinates and distance are Strings as well.
     */
    data class Branch(
            val address: String,
            val distance: String,
            val id: String,
            val lat: String,
            val lng: String,
            val mobile: String,
            val name: String,
            val pic: String
    )

    /**
     * One title paired with its content text.
     */
    data class Custom(
            val content: String,
            val title: String
    )
}
