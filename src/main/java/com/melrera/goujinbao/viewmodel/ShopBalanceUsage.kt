/*
 * Requests the market-card coupon deduction for the given map; a successful reply body is pushed
 * to balanceUsageData for the screen to observe.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

//集市卡消费券抵扣
suspend fun OrderPackageViewModel.shopBalanceUsage(map: HashMap<String, String>) {
    orderpackageapi.shopBalanceUsage(map)
        .enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(
                call: Call<BaseEntity<Any>>,
                response: Response<BaseEntity<Any>>
            ) {
                // !! throws if balanceUsageData was never set up.
                balanceUsageData!!.postValue(response.body())
            }

            override fun onError(msg: String) {
            }

        })
}
