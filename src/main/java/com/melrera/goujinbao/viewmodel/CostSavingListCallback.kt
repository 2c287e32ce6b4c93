/*
 * Carries the cost-saving reply into PersonViewModel: onSuccess posts the possibly null body into
 * costSavingData. That field must already be set when the reply arrives, or the !! throws.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CostSavingEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class CostSavingListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<CostSavingEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<CostSavingEntity>?>, response: Response<BaseEntity<CostSavingEntity>?>) {
        viewModel.costSavingData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}

}
