/*
 * Queues an activity picture request with the query map and posts the JSON array wrapper to the
 * view model's home banner data, where observers pick it up.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.Response

internal class HomeBannerRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
  fun execute() {
    viewModel.mainapi.getActivity_pic(map).enqueue(object : RetrofitCallback<BaseEntity<JsonArray>>() {
      override fun onSuccess(call: Call<BaseEntity<JsonArray>>, response: Response<BaseEntity<JsonArray>>) {
        viewModel.homeBannerData!!.postValue(response.body())
      }

      // Errors leave the banner data unchanged.
      override fun onError(msg: String) {

      }
    })
  }
}
