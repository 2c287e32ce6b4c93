/*
 * Carries the invited-users reply into PersonViewModel: onSuccess posts the possibly null body
 * into inviteusersData. That field must already be set when Retrofit calls back, or the !! throws.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.InviteNumListEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class InviteusersListCallback(private val viewModel: PersonViewModel) : RetrofitCallback<BaseEntity<InviteNumListEntity>?>() {
    override fun onSuccess(call: Call<BaseEntity<InviteNumListEntity>?>, response: Response<BaseEntity<InviteNumListEntity>?>) {
        viewModel.inviteusersData!!.postValue(response.body())
    }

    override fun onError(msg: String) {}
}
