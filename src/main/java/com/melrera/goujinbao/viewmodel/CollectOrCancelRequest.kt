/*
 * Sends a collect-or-cancel request through sendCollection with the query map and posts the
 * untyped response body to the view model's collection data.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

internal class CollectOrCancelRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
  fun execute() {
    viewModel.mainapi.sendCollection(map)
        .enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
          override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
            // The body may be null, and it is posted unchanged.
            viewModel.collectionData!!.postValue(response.body())
          }

          override fun onError(msg: String) {

          }
        })
  }
}
