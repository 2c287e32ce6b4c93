/*
 * Takes the reply to the request that UserAddressListTask enqueues and puts its untyped body into
 * the view model's useraddressData holder.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class UserAddressListCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<Any>>() {

    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
        // The !! throws if useraddressData is still null. A null body is posted unchanged.
        viewModel.useraddressData!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
