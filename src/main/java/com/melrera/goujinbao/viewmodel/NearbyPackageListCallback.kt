/*
 * Writes the untyped body of a nearby package list reply into nearByPackageData; errors are
 * ignored.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class NearbyPackageListCallback(private val model: MainViewModel): RetrofitCallback<BaseEntity<Any>>() {

    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
        // A null body is stored as null, and the !! throws if nearByPackageData was never set.
        model.nearByPackageData!!.value =response.body()
    }

    override fun onError(msg: String) {

    }
}
