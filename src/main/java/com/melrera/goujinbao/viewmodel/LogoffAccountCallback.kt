/*
 * Passes the account logoff reply body to PersonViewModel's accountlogoffData;
 * logoffAccountRequest queues this callback.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 *  发起注销账号请求
 */

class LogoffAccountCallback (private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<Any>>(){
    override fun onSuccess(
        call: Call<BaseEntity<Any>>,
        response: Response<BaseEntity<Any>>
    ) {
        // accountlogoffData must be non-null by now or the !! throws.
        viewModel.accountlogoffData!!.postValue(response.body())

    }

    override fun onError(msg: String) {
    }
}
