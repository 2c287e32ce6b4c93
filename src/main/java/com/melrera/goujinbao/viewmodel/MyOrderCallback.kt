/*
 * Takes the reply to the request that MyOrderTask enqueues and puts its body into the view model's
 * myorder holder, where observers pick it up.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyOrderEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class MyOrderCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<MyOrderEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<MyOrderEntity>>, response: Response<BaseEntity<MyOrderEntity>>) {
        // The !! throws if myorder is still null. Retrofit's body() may be null, and a null body
        // is posted unchanged.
        viewModel.myorder!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
