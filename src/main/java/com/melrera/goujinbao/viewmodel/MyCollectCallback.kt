/*
 * Takes the reply to the request that MyCollectTask enqueues and puts its body into the view
 * model's mycollect holder, so observers of that holder get the result.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyCollectEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class MyCollectCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<MyCollectEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<MyCollectEntity>>, response: Response<BaseEntity<MyCollectEntity>>) {
        // The !! throws if mycollect is still null. Retrofit's body() may be null, and a null body
        // is posted unchanged.
        viewModel.mycollect!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
