/*
 * Starts an asynchronous getNearbyPackagelist call with the map, and NearbyPackageListCallback
 * handles the reply.
 */
package com.melrera.goujinbao.viewmodel

internal class NearbyPackageListRequest(private val model: MainViewModel, private val map: HashMap<String, String>) {

    fun fetch() {
        model.mainapi.getNearbyPackagelist(map).enqueue(NearbyPackageListCallback(model))
    }
}
