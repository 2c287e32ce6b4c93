package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.IndustryPaymentEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class IndustryPaymentListCallback(private val model: MainViewModel): RetrofitCallback<BaseEntity<IndustryPaymentEntity>>() {
    override fun onError(msg: String) {

    }

    override fun onSuccess(
        call: Call<BaseEntity<IndustryPaymentEntity>>,
        response: Response<BaseEntity<IndustryPaymentEntity>>
    ) {
        // postValue lets this run off the main thread; industryPaymentData must be non-null here,
        // or !! throws.
        model.industryPaymentData!!.postValue(response.body())
    }
}
