/*
 * Takes the reply to the request that NumberofNewRecruitsTask enqueues and puts its body into the
 * view model's numberofNewRecruits holder, so any observer of that holder is updated.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.NumberofNewRecruitsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class NumberofNewRecruitsCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<NumberofNewRecruitsEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<NumberofNewRecruitsEntity>>, response: Response<BaseEntity<NumberofNewRecruitsEntity>>) {
        // The !! throws if numberofNewRecruits is still null. Retrofit's body() may be null, and a
        // null body is posted unchanged.
        viewModel.numberofNewRecruits!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
