/*
 * Sends the balance refund call asynchronously with the caller's parameter map and posts the
 * wrapped reply to balanceRefundData for observers.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.balanceRefund(map: HashMap<String, String>) {
    orderpackageapi.balanceRefund(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
        override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
            // The !! throws if balanceRefundData was never assigned.
            balanceRefundData!!.postValue(response.body())
        }

        // On failure nothing is posted, so observers keep the previous value.
        override fun onError(msg: String) {}
    })
}
