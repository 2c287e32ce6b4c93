/*
 * Search result holding a count beside a list of package rows with names, distances and prices.
 */
package com.melrera.goujinbao.entity

data class SearchPackageEntity(
    val count: Int,
    val list: List<PackageEntity>
) {
    /**
     * Every field, including id and distance, is a string.
     */
    data class PackageEntity(
        val business_circle_name: String,//商圈名称
        val create_at: String,
        val distance: String,//距离
        val id: String,
        val merchant_branch_name: String,
        val name: String,
        val pic: String,
        val price: String,
        val remark_price: String//备注价格
    )
}
