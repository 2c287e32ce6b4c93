/*
 * Describes a package listing as a mutable list of entries, each with its own mutable list of
 * labels.
 */
package com.melrera.goujinbao.entity

data class HomePackageEntity(
    val list: ArrayList<Data>
) {
    /**
     * Price, rate and distance are Strings, so they must be parsed before any arithmetic or
     * numeric sorting.
     */
    data class Data(
        val business_circle_name: String,
        val create_at: String,
        val distance: String,
        val id: String,
        val merchant_branch_name: String,
        val name: String,
        val pic: String,
        val praise_rate: String,
        val price: String,
        val remark_price: String,
        val label : ArrayList<Label>
    )

    data class Label(
        val label_id: String,
        val url: String,
        val name: String,
        val position: String
    )

}
