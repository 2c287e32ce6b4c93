/*
 * Carries the balance-details reply into PersonViewModel: onSuccess posts the possibly null body
 * into myBalanceListData. That field must be set before the reply arrives, or the !! throws.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BalanceDetailsEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class BalanceListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<BalanceDetailsEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<BalanceDetailsEntity>?>, response: Response<BaseEntity<BalanceDetailsEntity>?>) {
        viewModel.myBalanceListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
