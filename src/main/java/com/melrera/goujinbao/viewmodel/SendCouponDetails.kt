/*
 * Requests one coupon's details with the given parameters and posts the wrapped
 * CouponDetailsEntity to coupondetail once the enqueued call succeeds. The function itself returns
 * before any reply arrives.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponDetailsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

fun OrderPackageViewModel.couponDetails(map: HashMap<String, String>) {
    orderpackageapi.couponDetails(map)
        .enqueue(object : RetrofitCallback<BaseEntity<CouponDetailsEntity>>() {
            override fun onSuccess(
                call: Call<BaseEntity<CouponDetailsEntity>>,
                response: Response<BaseEntity<CouponDetailsEntity>>
            ) {
                coupondetail!!.postValue(response.body())
            }

            // Errors are dropped, so coupondetail is left unchanged.
            override fun onError(msg: String) {}
        })
}
