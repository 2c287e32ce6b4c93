/*
 * Carries the order-list reply into PersonViewModel: Retrofit invokes onSuccess, which posts the
 * body, possibly null, into allOrderData for its observers.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class AllOrderCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<Any>?>() {
    override fun onSuccess(call: Call<BaseEntity<Any>?>, response: Response<BaseEntity<Any>?>) {
        viewModel.allOrderData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
