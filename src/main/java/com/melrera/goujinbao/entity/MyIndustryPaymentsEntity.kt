/*
 * Holds a list of industry payment records, one Data per order, covering branch, prices, and
 * payment and refund states.
 */
package com.melrera.goujinbao.entity

import java.util.ArrayList

data class MyIndustryPaymentsEntity (
    val list: ArrayList<Data>
){
    /**
     * All fields are mutable non-null Strings, so prices need parsing before any arithmetic.
     */
    data class Data(
            var apply_state: String,
            var create_at: String,
            var id: String,
            var industry_name: String,
            var is_refund: String,
            var merchant_branch_name: String,
            var order_no: String,
            var pay_price: String,
            var pic: String,
            var purchase_price: String,
            var state_order: String,
            var state_pay: String
    )

}
