/*
 * Forwards each version update response body to MainViewModel.versionUpdateData, from the call
 * that VersionUpdateLauncher enqueues; onError posts nothing, so that data stays unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.VersionUpdateEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class VersionUpdateCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<VersionUpdateEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<VersionUpdateEntity>>,
        response: Response<BaseEntity<VersionUpdateEntity>>
    ) {
        // versionUpdateData must be non-null when the reply arrives, or the !! throws; a null
        // body() is posted as is.
        this.model.versionUpdateData!!.postValue(
            response.body()
        )
    }

    override fun onError(msg: String) {

    }
}
