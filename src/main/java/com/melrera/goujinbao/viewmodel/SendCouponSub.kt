/*
 * Enqueues the couponSub call with the given map and posts the untyped wrapped reply to
 * couponSubData when it succeeds.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.couponSub(map: HashMap<String, String>) {
    orderpackageapi.couponSub(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
        override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
            couponSubData!!.postValue(response.body())
        }

        // On error nothing is posted, so observers are not told.
        override fun onError(msg: String) {}
    })
}
