/*
 * Holds the details of one coupon order together with its coupon codes, mostly as plain strings,
 * and marks both the outer and nested classes Serializable.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

/**
 * max_use_time is typed Any, so callers must check its runtime type before using it.
 */
data class CouponOrderDetailEntity(
    val coupon_no: List<CouponNo>,
    val coupons_name: String,
    val create_at: String,
    val id: String,
    val kind: String,
    val max_use_time: Any,
    val merchant_name: String,
    val order_no: String,
    val pay_at: String,
    val pay_price: String,
    val pay_type: String,
    val purchase_num: String,
    val purchase_price: String,
    val reduction: String,
    val state_order: String,
    val order_type: String,
    val state_pay: String,
    val total_price: String,
    val is_refund: String
) : Serializable {
    /**
     * Each entry pairs one coupon code with its use state and use time.
     */
    data class CouponNo(
        val code: String,
        val is_use: String,
        val use_time: String
    ) :Serializable
}
