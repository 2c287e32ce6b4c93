/*
 * Holds a coupon refund's details as immutable values, pairing the coupon product that was bought
 * with the refund application filed for its order.
 */
package com.melrera.goujinbao.entity

/**
 * 优惠券退款详情数据
 */
data class RefundCouponDetailsEntity(
    val product: Product,
    val refund_application: RefundApplication
) {
    data class Product(
        val act: String,
        val description: String,
        val name: String,
        val purchase_price: String,
        val reduction: String
    )

    /**
     * Money amounts stay as String, while ids, counts, state and times are Int, so any arithmetic
     * on refund_money needs an explicit conversion.
     */
    data class RefundApplication(
        val apply_state: Int,
        val audit_at: Int,
        val create_at: Int,
        val id: Int,
        val order_id: Int,
        val order_type: String,
        val reason_refund: String,
        val refund_comment: String,
        val refund_money: String,
        val refund_num: Int,
        val reject_comment: String,
        val user_id: Int
    )
}
