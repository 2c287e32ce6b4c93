package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 * 功能: 退款详情返回
 */

class RefundDetailsCallback (private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<Any>>(){
    override fun onSuccess(
        call: Call<BaseEntity<Any>>,
        response: Response<BaseEntity<Any>>
    ) {
        // refund_details must be set before the request, or !! throws; a null body is posted too.
        viewModel.refund_details!!.postValue(response.body())
    }

    override fun onError(msg: String) {
    }
}
