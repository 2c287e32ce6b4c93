/*
 * Hands the refund application content reply to PersonViewModel's refund_content;
 * refundContentRequest queues this callback.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 * 功能: 获取申请退款内容
 */

class RefundContentCallback (private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<Any>>(){
    override fun onSuccess(
        call: Call<BaseEntity<Any>>,
        response: Response<BaseEntity<Any>>
    ) {
        // refund_content must already exist or the !! throws; a null body is posted too.
        viewModel.refund_content!!.postValue(response.body())
    }


    override fun onError(msg: String) {
    }
}
