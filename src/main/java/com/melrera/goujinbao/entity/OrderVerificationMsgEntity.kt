/*
 * Holds one order verification: merchant branch, use_at time, use count and two price strings.
 */
package com.melrera.goujinbao.entity

data class OrderVerificationMsgEntity(
    val merchant_branch: String,
    val use_at: Long,
    val use_num: Int,
    val pay_price:String,
    val purchase_price:String

    )
