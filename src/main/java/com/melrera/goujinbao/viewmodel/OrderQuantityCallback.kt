/*
 * Takes the reply to the request that OrderQuantityTask enqueues and posts its body into the view
 * model's ordercenter holder, not a holder with a matching name.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.OrderQuantityEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class OrderQuantityCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<OrderQuantityEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<OrderQuantityEntity>>, response: Response<BaseEntity<OrderQuantityEntity>>) {
        // The !! throws if ordercenter is still null. Retrofit's body() may be null, and a null
        // body is posted unchanged.
        viewModel.ordercenter!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
