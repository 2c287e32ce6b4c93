/*
 * Sends the map as an asynchronous coupon-deletion call; DelCouponCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.delCouponRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.delCouponData(map).enqueue(DelCouponCallback(this))
}
