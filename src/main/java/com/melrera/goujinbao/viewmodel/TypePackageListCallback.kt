/*
 * Forwards each DeliciousFoodEntity response body to MainViewModel.typePackageData, from the call
 * that TypePackageListLauncher enqueues; failures leave that data unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class TypePackageListCallback(private val model: MainViewModel) :
    RetrofitCallback<BaseEntity<DeliciousFoodEntity>>() {
    override fun onSuccess(
        call: Call<BaseEntity<DeliciousFoodEntity>>,
        response: Response<BaseEntity<DeliciousFoodEntity>>
    ) {
        // typePackageData must be non-null when the reply arrives, or the !! throws; body() is
        // posted as is.
        this.model.typePackageData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
