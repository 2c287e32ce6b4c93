/*
 * Posts the refund application reply to PersonViewModel's refund_apply; sendRefundApplyRequest
 * queues this callback.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 * 功能:发起退款返回
 */

class SendRefundApplyCallback (private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<Any>>(){
    override fun onSuccess(
        call: Call<BaseEntity<Any>>,
        response: Response<BaseEntity<Any>>
    ) {
        // refund_apply must be set before the reply arrives or the !! throws; a null body is
        // posted.
        viewModel.refund_apply!!.postValue(response.body())
    }

    override fun onError(msg: String) {
    }
}
