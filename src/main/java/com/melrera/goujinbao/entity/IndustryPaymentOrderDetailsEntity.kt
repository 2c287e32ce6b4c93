/*
 * Holds the details of one industry payment order, with every amount, time and state kept as a
 * string.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

/**
 * Serializable allows Java serialization; only merchant_branch_name and use_at are var, so only
 * they can be reassigned after construction.
 */
data class IndustryPaymentOrderDetailsEntity(
    val apply_state: String,
    val balance_pay: String,
    val create_at: String,
    val id: String,
    val industry_discount: String,
    val industry_name: String,
    val is_refund: String,
    var merchant_branch_name: String,
    val order_no: String,
    val pay_at: String,
    val pay_price: String,
    val pic: String,
    val purchase_price: String,
    val refund_at: String,
    val refund_money: String,
    val state_order: String,
    val state_pay: String,
    var use_at: String,
    val open_time:String,
    val branch_id:String
) : Serializable
