/*
 * Forwards each history-hot list response body to MainViewModel.historyhotData, from the call that
 * HistoryHotListLauncher enqueues; onError posts nothing, so that data stays unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.HistoryHotEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class HistoryHotListCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<HistoryHotEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<HistoryHotEntity>>,
        response: Response<BaseEntity<HistoryHotEntity>>
    ) {
        // historyhotData must be non-null when the reply arrives, or the !! throws.
        this.model.historyhotData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
