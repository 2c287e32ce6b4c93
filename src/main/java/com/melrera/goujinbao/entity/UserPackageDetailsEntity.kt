/*
 * Holds one user package order's details, every field as a String, so callers must parse any
 * price, count or time themselves.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

/**
 * Serializable lets an instance travel whole; only merchant_branch_name, use_time and remark_price
 * are var and can change after construction.
 */
data class UserPackageDetailsEntity(
    val apply_state: String,
    val create_at: String,
    val id: String,
    val is_comment: String,
    val is_refund: String,
    val max_use_time: String,
    val merchant_branch_id: String,
    var merchant_branch_name: String,
    val merchant_branch_pic: String,
    val name: String,
    val order_no: String,
    val pay_at: String,
    val pay_price: String,
    val pay_type: String,
    val pic: String,
    val purchase_num: String,
    val purchase_price: String,
    val refund_money: String,
    val refund_num: String,
    val state_order: String,
    val state_pay: String,
    val use_num: String,
    var use_time: String,
    var remark_price: String,
): Serializable
