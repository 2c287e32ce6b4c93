/*
 * Sends the map as an asynchronous shop-card order call; ShopCardOrderCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.shopCardOrderRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.createShopCardOrder(map).enqueue(ShopCardOrderCallback(this))
}
