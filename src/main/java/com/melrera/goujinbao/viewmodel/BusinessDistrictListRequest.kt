/*
 * Queues a business-district request with the query map and stores the body, which wraps a JSON
 * array, in the view model's district data.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.Response

internal class BusinessDistrictListRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
  fun execute() {
    viewModel.mainapi.getBusinessDistrict_List(map)
        .enqueue(object : RetrofitCallback<BaseEntity<JsonArray>>() {
      override fun onSuccess(call: Call<BaseEntity<JsonArray>>, response: Response<BaseEntity<JsonArray>>) {
        // This assigns value directly instead of calling postValue as the sibling requests do, so
        // the update happens on the thread running this callback.
        viewModel.businessDistrictData!!.value = response.body()
      }

      override fun onError(msg: String) {

      }
    })
  }
}
