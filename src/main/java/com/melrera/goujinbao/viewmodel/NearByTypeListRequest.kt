/*
 * Starts an asynchronous getNearByType_List call with the map, and NearByTypeListCallback handles
 * the reply.
 */
package com.melrera.goujinbao.viewmodel

internal class NearByTypeListRequest(private val model: MainViewModel, private val map: HashMap<String, String>) {

    fun fetch() {
        model.mainapi.getNearByType_List(map).enqueue(NearByTypeListCallback(model))
    }
}
