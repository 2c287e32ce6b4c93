/*
 * Holds one page of shop card orders as an Int count plus the order list; count is passed in on
 * its own and is not computed from the list size.
 */
package com.melrera.goujinbao.entity

data class ShopCardOrderListEntity(
    val count: Int,
    val list: List<Order>
) {
    /**
     * Each order keeps amounts and quantities such as price, pay_price and purchase_num as String,
     * so callers must parse them before doing arithmetic.
     */
    data class Order(
        val branch_name: String,
        val card_name: String,
        val card_number: String,
        val card_type: String,
        val card_type_name: String,
        val create_at: String,
        val operate: List<String>,
        val order_number: String,
        val order_status_name: String,
        val pay_price: String,
        val pic_url: String,
        val price: String,
        val purchase_num: String,
        val state_order: String
    )
}
