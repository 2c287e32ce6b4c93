/*
 * Describes a food listing as a list of merchant entries plus a count, each entry holding its own
 * coupons, packages and labels. Every nested class implements MultiItemEntity, so each row
 * supplies an itemType that a multi-type adapter can read to pick its layout.
 */
package com.melrera.goujinbao.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 美食 实体类
 **/
data class DeliciousFoodEntity(
    val list: ArrayList<Data>,
    val count: Int,
) {

    /**
     * One merchant entry; type is its only mutable field, so it can change after construction
     * while itemType stays fixed.
     */
    data class Data(
        val average: String,
        val coupons: ArrayList<Coupon>,
        val distance: String,
        val id: String,
        val merchant_id: String,
        val name: String,
        val open_time: String,
        val packages: ArrayList<Package>,
        val pic: String,
        val label: ArrayList<Label>,
        var type: Int,
        override val itemType: Int
    ) : MultiItemEntity

    data class Package(
        val id: String,
        val name: String,
        val price: String,
        val remark_price: String,
        override val itemType: Int
    ) : MultiItemEntity

    data class Coupon(
        val name: String,
        val purchase_price: String,
        val reduction: String,
        override val itemType: Int
    ) : MultiItemEntity

    data class Label(
        val label_id: String,
        val url: String,
        val name: String,
        val position: String,
        override val itemType: Int
    ) : MultiItemEntity
}
