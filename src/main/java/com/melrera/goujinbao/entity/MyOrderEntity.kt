/*
 * Holds a list of order records, one Data per order, with branch, item name, quantity, prices,
 * comment flag and states.
 */
package com.melrera.goujinbao.entity

import java.util.ArrayList

data class MyOrderEntity (
    val list: ArrayList<Data>
){
    /**
     * Quantity and prices are kept as Strings and must be parsed before any math.
     */
    data class Data(
            var apply_state: String,
            var create_at: String,
            var id: String,
            var is_comment: String,
            var merchant_branch_name: String,
            var merchant_branch_pic: String,
            var name: String,
            var pay_price: String,
            var pic: String,
            var purchase_num: String,
            var purchase_price: String,
            var state_order: String,
            var state_pay: String
    )

}
