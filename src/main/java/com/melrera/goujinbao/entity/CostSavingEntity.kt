/*
 * Holds a list of nested Data rows, each keeping its order amounts and identifiers as Strings.
 */
package com.melrera.goujinbao.entity

data class CostSavingEntity(
    val list: List<Data>
){
    data class Data(
        val create_at: String,
        val order_money: String,
        val order_no: String,
        val order_savings: String,
        val order_type: String,
        val pay_price: String
    )
}
