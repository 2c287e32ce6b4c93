/*
 * Sends the map as an asynchronous coupon-order call; CouponOrderCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.couponOrderRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.createCouponOrder(map).enqueue(CouponOrderCallback(this))
}
