/*
 * Queues the home tab request with the query map and posts the parsed tab entity to the view
 * model's home tab data; a failed call sends observers nothing.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

internal class HomeTabRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
  fun execute() {
    viewModel.mainapi.getHomeTab(map)
        .enqueue(object : RetrofitCallback<BaseEntity<HomeTabEntity>>() {
								override fun onSuccess(call: Call<BaseEntity<HomeTabEntity>>, response: Response<BaseEntity<HomeTabEntity>>) {
                  // The !! throws if homeTabData is null when the reply lands.
                  viewModel.homeTabData!!.postValue(response.body())
                }

                override fun onError(msg: String) {

                }
              })
  }
}
