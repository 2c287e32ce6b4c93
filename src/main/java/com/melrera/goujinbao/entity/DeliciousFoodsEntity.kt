/*
 * Immutable holder that nests a count and a list of Datas, each of which carries its own lists of
 * Coupon and Package entries.
 */
package com.melrera.goujinbao.entity

data class DeliciousFoodsEntity (
    val data:Data
){
    data class Data(
        val count:Int,
        val list: List<Datas>
    )
    /**
     * Average, distance and every price are held as String, so any arithmetic on them needs
     * explicit parsing first.
     */
    data class Datas(
        val average:String,
        val coupons: List<Coupon>,
        val distance:String,
        val id:String,
        val merchant_id:String,
        val name:String,
        val open_time:String,
        val packages: List<Package>,
        val pic:String
    )
    data class Coupon(
        val name:String,
        val purchase_price:String,
        val reduction:String
    )
    data class Package(
        val id:String,
        val name:String,
        val price:String,
        val remark_price:String
    )
}
