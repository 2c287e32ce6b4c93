/*
 * Two Retrofit callbacks each copy a reply body into a view model field: one fills
 * MainViewModel.industryPaymentData and the other PersonViewModel.industryPaymentListData. Both
 * onError methods do nothing, so after a failure the fields keep their earlier contents.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.IndustryPaymentEntity
import com.melrera.goujinbao.entity.MyIndustryPaymentsEntity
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
        // The !! throws a NullPointerException if industryPaymentData was never set, and a null
        // body is posted as null.
        model.industryPaymentData!!.postValue(response.body())
    }
}

class IndustryPaymentOrderListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<MyIndustryPaymentsEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<MyIndustryPaymentsEntity>?>, response: Response<BaseEntity<MyIndustryPaymentsEntity>?>) {
        // The same rule applies here: an unset industryPaymentListData throws, and a null body is
        // posted unchanged.
        viewModel.industryPaymentListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
