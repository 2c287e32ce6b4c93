/*
 * Sends the map as an asynchronous order-deletion call; DelOrderCallback posts the reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.delOrderRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.delOrder(map).enqueue(DelOrderCallback(this))
}
