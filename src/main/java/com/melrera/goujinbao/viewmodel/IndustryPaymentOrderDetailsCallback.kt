/*
 * Delivers the industry payment order details reply to PersonViewModel's
 * industryPaymentDetailsData, acting as the callback that industryPaymentOrderDetailsRequest
 * queues.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.IndustryPaymentOrderDetailsEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 *  产业促进币支付订单详情
 */
class IndustryPaymentOrderDetailsCallback(private val viewModel: PersonViewModel) :
    RetrofitCallback<BaseEntity<IndustryPaymentOrderDetailsEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<IndustryPaymentOrderDetailsEntity>>,
        response: Response<BaseEntity<IndustryPaymentOrderDetailsEntity>>
    ) {
        // A still-null industryPaymentDetailsData makes the !! throw; a null body is passed on
        // unchanged.
        viewModel.industryPaymentDetailsData!!.postValue(response.body())
    }

    /**
     * Errors post nothing, so observers of industryPaymentDetailsData see no change on failure.
     */
    override fun onError(msg: String) {

    }
}
