/*
 * Stores the raw JSON array body of a nearby-type reply in MainViewModel.nearByTypeData; errors
 * are ignored and leave it unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.Response

class NearByTypeListCallback(private val model: MainViewModel):RetrofitCallback<BaseEntity<JsonArray>>() {

    override fun onSuccess(call: Call<BaseEntity<JsonArray>>, response: Response<BaseEntity<JsonArray>>) {
        // This assigns value directly rather than calling postValue, and the !! throws if
        // nearByTypeData is null.
        model.nearByTypeData!!.value =response.body()
    }

    override fun onError(msg: String) {

    }
}
