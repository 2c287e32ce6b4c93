/*
 * Wraps an ArrayList of nested Data records in one data class.
 */
package com.melrera.goujinbao.entity

data class MyCouponEntity(
    val list: ArrayList<Data>
) {
    /**
     * Every property is a reassignable String, so prices, counts and states stay unparsed text.
     */
    data class Data(
        var apply_state: String,
        var create_at: String,
        var id: String,
        var merchant_name: String,
        var name: String,
        var order_no: String,
        var pay_price: String,
        var purchase_num: String,
        var purchase_price: String,
        var reduction: String,
        var state_order: String,
        var total_price: String,
        var state_pay: String
    )
}
