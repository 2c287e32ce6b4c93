/*
 * Forwards each user property response body to MainViewModel.personPropertyData, from the call
 * that UserPersonPropertyLauncher enqueues; onError posts nothing, so that data stays unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.UserPropertyEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class UserPersonPropertyCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<UserPropertyEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<UserPropertyEntity>>,
        response: Response<BaseEntity<UserPropertyEntity>>
    ) {
        // personPropertyData must be non-null when the reply arrives, or the !! throws; a null
        // body() is posted as is.
        this.model.personPropertyData!!.postValue(
            response.body()
        )
    }

    override fun onError(msg: String) {

    }
}
