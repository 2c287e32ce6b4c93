/*
 * Wraps an ArrayList of nested Data records; the list reference is fixed, but its contents stay
 * mutable.
 */
package com.melrera.goujinbao.entity

data class MyCollectEntity(
    val list: ArrayList<Data>
){
    /**
     * All fields are read-only strings.
     */
    data class Data(val distance: String,
                    val id: String,
                    val merchant_branch_id: String,
                    val merchant_branch_name: String,
                    val name: String,
                    val pic: String,
                    val price: String,
                    val remark_price: String)
}
