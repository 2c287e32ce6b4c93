/*
 * Copies a package details reply into MainViewModel.packageDetailsData by direct assignment.
 * onError is empty, so a failed call leaves the earlier details in place.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.PackageDetailsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class PackageDetailsCallback(private val model: MainViewModel): RetrofitCallback<BaseEntity<PackageDetailsEntity>>(){

    override fun onSuccess(
        call: Call<BaseEntity<PackageDetailsEntity>>,
        response: Response<BaseEntity<PackageDetailsEntity>>
    ) {
        // The !! throws if packageDetailsData is null, and a null body replaces any earlier value.
        model.packageDetailsData!!.value = response.body()
    }

    override fun onError(msg: String) {

    }
}
