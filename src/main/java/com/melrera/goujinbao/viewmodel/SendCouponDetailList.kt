/*
 * Fetches the coupon detail list for the given parameters and posts the wrapped CouponsListEntity
 * to coupondetailListData. Observers pick it up after the asynchronous call finishes.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponsListEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.couponDetailsList(map: HashMap<String, String>) {
    orderpackageapi.couponDetailList(map)
        .enqueue(object : RetrofitCallback<BaseEntity<CouponsListEntity>>() {
            override fun onSuccess(
                call: Call<BaseEntity<CouponsListEntity>>,
                response: Response<BaseEntity<CouponsListEntity>>
            ) {
                // The !! throws if coupondetailListData was never assigned.
                coupondetailListData!!.postValue(response.body())
            }

            // Errors are dropped without posting.
            override fun onError(msg: String) {}
        })
}
