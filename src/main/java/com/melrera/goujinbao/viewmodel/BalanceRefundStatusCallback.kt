/*
 * Receives the balance refund status reply and hands its body to PersonViewModel's
 * balanceRefundData; balanceRefundStatusRequest queues it.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BalanceRefundStatusEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback

import retrofit2.Call
import retrofit2.Response

/**
 * 功能:余额退款查询
 */

class BalanceRefundStatusCallback(private val viewModel: PersonViewModel) :
    RetrofitCallback<BaseEntity<BalanceRefundStatusEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<BalanceRefundStatusEntity>>,
        response: Response<BaseEntity<BalanceRefundStatusEntity>>
    ) {
        // balanceRefundData must be set before the reply arrives or the !! throws; a null body is
        // posted as is.
        viewModel.balanceRefundData!!.postValue(response.body())
    }

    override fun onError(msg: String) {
    }
}
