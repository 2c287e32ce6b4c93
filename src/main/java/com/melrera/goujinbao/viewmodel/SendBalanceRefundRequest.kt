/*
 * Sends the balance refund request call asynchronously and, on success, posts the wrapped
 * BalanceRefundRequestEntity reply to balanceRefundRequestData. The function returns at once, and
 * callers read the result by observing that field.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BalanceRefundRequestEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.balanceRefundRequest(map: HashMap<String, String>) {
    orderpackageapi.balanceRefundRequest(map)
        .enqueue(object : RetrofitCallback<BaseEntity<BalanceRefundRequestEntity>>() {
            override fun onSuccess(
                call: Call<BaseEntity<BalanceRefundRequestEntity>>,
                response: Response<BaseEntity<BalanceRefundRequestEntity>>
            ) {
                // The body is nullable in Retrofit, so observers may receive null.
                balanceRefundRequestData!!.postValue(response.body())
            }

            // An error posts nothing, so observers see no change.
            override fun onError(msg: String) {}
        })
}
