/*
 * Sends the map as an asynchronous balance-coupon call; BalanceCouponCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.balanceCouponRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.createBalanceCoupon(map).enqueue(BalanceCouponCallback(this))
}
