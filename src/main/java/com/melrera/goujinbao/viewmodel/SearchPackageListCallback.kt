/*
 * Forwards each package search response body to MainViewModel.searchPackageData, from the call
 * that SearchPackageListLauncher enqueues; failures leave that data unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.SearchPackageEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class SearchPackageListCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<SearchPackageEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<SearchPackageEntity>>,
        response: Response<BaseEntity<SearchPackageEntity>>
    ) {
        // searchPackageData must be non-null when the reply arrives, or the !! throws; body() is
        // posted as is.
        this.model.searchPackageData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
