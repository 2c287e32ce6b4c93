/*
 * Hands the coupon-order reply to the view model, so observers of createCouponOrderData receive
 * the parsed BaseEntity.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class CouponOrderCallback(private val viewModel: OrderPackageViewModel) :
    RetrofitCallback<BaseEntity<Any>>() {
    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
        // The !! throws if createCouponOrderData is still null, and a null body is posted
        // unchanged.
        viewModel.createCouponOrderData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
