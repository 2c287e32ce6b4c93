/*
 * Sends the map to getHomeTab2 asynchronously; a HomeTab2Callback bound to the same model receives
 * the reply.
 */
package com.melrera.goujinbao.viewmodel

internal class HomeTab2Request(private val model: MainViewModel, private val map: HashMap<String, String>) {


    fun fetch() {
        model.mainapi.getHomeTab2(map).enqueue(
             HomeTab2Callback(model)
        )
    }

}
