/*
 * Hands the industry-payment order reply to the view model; unlike the other order callbacks, its
 * body is typed as BaseEntity of CreateIndustryPaymentEntity rather than Any.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CreateIndustryPaymentEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class IndustryPaymentOrderCallback(private val viewModel: OrderPackageViewModel) :
    RetrofitCallback<BaseEntity<CreateIndustryPaymentEntity>>() {
    override fun onSuccess(call: Call<BaseEntity<CreateIndustryPaymentEntity>>, response: Response<BaseEntity<CreateIndustryPaymentEntity>>) {
        // Observers of createIndustryPaymentOrderData get the typed entity; the !! throws if that
        // field is still null.
        viewModel.createIndustryPaymentOrderData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
