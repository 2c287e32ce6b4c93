/*
 * Immutable data classes holding one package's details: the outer type pairs a single Data record
 * with a list of Shop entries, and Data nests its own list of Custom entries.
 */
package com.melrera.goujinbao.entity

/**
 *套餐详情
 */
data class PackageDetailsEntity(
    val data: Data,
    val list: List<Shop>
) {
    /**
     * Price, coordinates, distance, stock and counts are all Strings, so arithmetic or map use
     * needs parsing first; comment and merchant_branch_pic are typed Any.
     */
    data class Data(
        val comment: Any,
        val address: String,
        val comment_count: String,
        val describe: String,
        val distance: String,
        val favorite: Boolean,
        val id: String,
        val images: List<String>,
        val lat: String,
        val lng: String,
        val merchant_branch_id: String,
        val merchant_branch_name: String,
        val merchant_branch_pic: Any,
        val merchant_id: String,
        val name: String,
        val pic: String,
        val price: String,
        val remark_price: String,
        val service_phone: String,
        val stock: String,
        val use_method: String,
        val use_time: String,
        val custom: List<Custom>,
        val open_time: String,
        val average: String
    )

    /**
     * Each shop carries only an id and a name.
     */
    data class Shop(
        val id: String,
        val name: String
    )

    /**
     * Stars and both timestamps are kept as Strings.
     */
    data class Comment(
        val content: String,
        val create_at: String,
        val images: List<String>,
        val merchant_reply: String,
        val package_comment_id: String,
        val pic: String,
        val reply_time: String,
        val stars: String,
        val user_name: String
    )

    /**
     * One titled block of free text.
     */
    data class Custom(
        val content: String,
        val title: String
    )
}
