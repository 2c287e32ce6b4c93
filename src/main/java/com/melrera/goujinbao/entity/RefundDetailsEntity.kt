/*
 * Holds an ordinary product refund's details as immutable values, pairing the purchased product
 * with its refund application.
 */
package com.melrera.goujinbao.entity

data class RefundDetailsEntity(
        val product: Product,
        val refund_application: RefundApplication
) {
    /**
     * Unlike the coupon variant, this product carries a pic field and has no act, description or
     * reduction fields.
     */
    data class Product(
            val name: String,
            val pic: String,
            val purchase_price: String
    )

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
