/*
 * Fetches the total coupon amount while an order is being placed and posts the successful reply
 * body to totalCouponPriceData.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

//下单时获取优惠券总金额
suspend fun OrderPackageViewModel.totalCouponPrice(map: HashMap<String, String>) {
    orderpackageapi.totalCouponPrice(map)
        .enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(
                call: Call<BaseEntity<Any>>,
                response: Response<BaseEntity<Any>>
            ) {
                // postValue can be called from any thread and passes the value to observers on the
                // main thread; the field must already exist.
                totalCouponPriceData!!.postValue(response.body())
            }

            override fun onError(msg: String) {

            }

        })
}
