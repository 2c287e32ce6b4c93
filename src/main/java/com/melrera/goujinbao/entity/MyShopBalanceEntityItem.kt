/*
 * One branch's balance and refundable amount, stored as strings; only balance can be reassigned,
 * and Serializable allows Java serialization.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class MyShopBalanceEntityItem(
    var balance: String,
    val merchant_branch_id: String,
    val merchant_branch_name: String,
    val pic: String,
    val refundable_amount: String
):Serializable
