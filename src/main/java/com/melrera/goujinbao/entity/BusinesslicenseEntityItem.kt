/*
 * Holds one picture entry; every field, even type, is a String.
 */
package com.melrera.goujinbao.entity

data class BusinesslicenseEntityItem(
    val id: String,
    val merchant_branch_id: String,
    val pic: String,
    val type: String
)
