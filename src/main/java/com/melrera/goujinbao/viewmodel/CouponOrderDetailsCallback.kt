/*
 * Carries the coupon-order detail reply into PersonViewModel: onSuccess posts the possibly null
 * body into couponOrderDetailsData. That field must already be set when Retrofit calls back, or
 * the !! throws.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponOrderDetailEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class CouponOrderDetailsCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<CouponOrderDetailEntity>?>() {

    override fun onSuccess(call: Call<BaseEntity<CouponOrderDetailEntity>?>, response: Response<BaseEntity<CouponOrderDetailEntity>?>) {
        viewModel.couponOrderDetailsData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
