/*
 * Sends the map as an asynchronous create-order call; CreateOrderCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.createOrderRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.createOrder(map).enqueue(CreateOrderCallback(this))
}
