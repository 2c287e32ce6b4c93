/*
 * Sends a coupon payment with the given parameters and posts the untyped wrapped reply to
 * couponPay, a field that shares this function's name.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.couponPay(map: HashMap<String, String>) {
    orderpackageapi.couponPay(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
        override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
            couponPay!!.postValue(response.body())
        }

        // Failures post nothing.
        override fun onError(msg: String) {}
    })
}
