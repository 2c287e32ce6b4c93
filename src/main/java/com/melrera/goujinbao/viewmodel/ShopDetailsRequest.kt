/*
 * Starts an asynchronous getShopDetails call with the map, and ShopDetailsCallback handles the
 * reply.
 */
package com.melrera.goujinbao.viewmodel

internal class ShopDetailsRequest(private val model: MainViewModel, private val map: HashMap<String, String>) {

    fun fetch(){
        model.mainapi.getShopDetails(map).enqueue(ShopDetailsCallback(model))
    }
}
