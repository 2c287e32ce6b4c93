/*
 * Takes the reply to the request that UserPackageDetailsTask enqueues and puts its body into the
 * view model's userPackageDetailsData holder, so any observer of that holder is updated.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.UserPackageDetailsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class UserPackageDetailsCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<UserPackageDetailsEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<UserPackageDetailsEntity>>, response: Response<BaseEntity<UserPackageDetailsEntity>>) {
        // The !! throws if userPackageDetailsData is still null. Retrofit's body() may be null,
        // and a null body is posted unchanged.
        viewModel.userPackageDetailsData!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
