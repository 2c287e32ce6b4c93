/*
 * Starts an asynchronous getShopCardDetails call with the map, and ShopCardDetailsCallback handles
 * the reply.
 */
package com.melrera.goujinbao.viewmodel

internal class ShopCardDetailsRequest(private val model: MainViewModel, private val map: HashMap<String, String>) {

    fun fetch() {
        model.mainapi.getShopCardDetails(map).enqueue(ShopCardDetailsCallback(model))
    }
}
