package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyIndustryPaymentsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class IndustryPaymentListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<MyIndustryPaymentsEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<MyIndustryPaymentsEntity>?>, response: Response<BaseEntity<MyIndustryPaymentsEntity>?>) {
        // industryPaymentListData must exist before the reply arrives, or the !! throws; a null
        // body() is posted as is.
        viewModel.industryPaymentListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
