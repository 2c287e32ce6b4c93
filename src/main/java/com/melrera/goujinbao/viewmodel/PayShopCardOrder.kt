/*
 * Submits a market-card consumption payment using the supplied map. enqueue returns at once, so
 * the function finishes before the reply arrives.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

//集市卡消费支付
suspend fun OrderPackageViewModel.payShopCardOrder(map: HashMap<String, String>) {
    orderpackageapi.payShopCardOrder(map)
        .enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(
                call: Call<BaseEntity<Any>>,
                response: Response<BaseEntity<Any>>
            ) {
                // Posts the reply body to payshopcardOrderData, which must be non-null at this
                // point.
                payshopcardOrderData!!.postValue(response.body())
            }

            override fun onError(msg: String) {

            }

        })
}
