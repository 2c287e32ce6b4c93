/*
 * Queues the home package list request and stores the parsed package entity in the view model's
 * home package data once the asynchronous call returns.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

internal class HomePackageListRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
  fun execute() {
    viewModel.mainapi.getHomePackageList(map).enqueue(object : RetrofitCallback<BaseEntity<HomePackageEntity>>() {
      override fun onSuccess(call: Call<BaseEntity<HomePackageEntity>>, response: Response<BaseEntity<HomePackageEntity>>) {
        // The result is set through value rather than postValue, so the update is applied during
        // this callback.
        viewModel.homepackageData!!.value = response.body()
      }

      override fun onError(msg: String) {

      }
    })
  }
}
