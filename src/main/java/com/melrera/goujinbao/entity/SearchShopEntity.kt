/*
 * Holds a shop search result as nested immutable data: a list of shops, each carrying its own
 * coupons and packages.
 */
package com.melrera.goujinbao.entity

data class SearchShopEntity(
    val list: List<ShopEntity>
){
    /**
     * Distance, average and the prices below are kept as strings, so sorting or arithmetic on them
     * needs parsing first.
     */
    data class ShopEntity(
        val average: String,
        val coupons: List<Coupon>,
        val distance: String,
        val id: String,
        val merchant_id: String,
        val name: String,
        val open_time: String,
        val packages: List<Package>,
        val pic: String
    )

    data class Coupon(
        val name: String,
        val purchase_price: String,
        val reduction: String
    )

    data class Package(
        val id: String,
        val name: String,
        val price: String,
        val remark_price: String
    )
}
