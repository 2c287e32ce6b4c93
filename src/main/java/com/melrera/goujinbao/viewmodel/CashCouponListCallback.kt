/*
 * Carries the coupon reply into PersonViewModel: onSuccess posts the possibly null body into
 * cash_CouponListData. That field must already be set when the reply arrives, or the !! throws.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class CashCouponListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<MyCouponEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<MyCouponEntity>?>, response: Response<BaseEntity<MyCouponEntity>?>) {
        viewModel.cash_CouponListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
