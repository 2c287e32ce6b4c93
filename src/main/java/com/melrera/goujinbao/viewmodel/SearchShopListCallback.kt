/*
 * Forwards each shop search response body to MainViewModel.searchShopData, from the call that
 * SearchShopListLauncher enqueues; onError posts nothing, so that data stays unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.SearchShopEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class SearchShopListCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<SearchShopEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<SearchShopEntity>>,
        response: Response<BaseEntity<SearchShopEntity>>
    ) {
        // searchShopData must be non-null when the reply arrives, or the !! throws.
        this.model.searchShopData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
