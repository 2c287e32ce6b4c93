/*
 * Adds a coupon by enqueuing the couponAdd call with the given map and posting the untyped wrapped
 * reply to couponAddData.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.couponAdd(map: HashMap<String, String>) {
    orderpackageapi.couponAdd(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
        override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
            couponAddData!!.postValue(response.body())
        }

        // On failure couponAddData keeps its last value.
        override fun onError(msg: String) {}
    })
}
