/*
 * Pairs a count with a list of balance records; count is stored on its own, not derived from the
 * list's size.
 */
package com.melrera.goujinbao.entity

data class BalanceDetailsEntity(
    val count: Int,
    val list: List<Data>
) {
    data class Data(
        val money: String,
        val operate_at: String,
        val type: String,
        val real_money: String,
        val order_no: String,
        val status: String,
        val comment: String,
        val id: String
    )
}
