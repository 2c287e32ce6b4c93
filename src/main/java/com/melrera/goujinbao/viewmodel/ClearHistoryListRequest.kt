/*
 * Queues a clear-history request with the query map and posts the untyped response body to the
 * view model's clear-history data for observers.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

internal class ClearHistoryListRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {

	fun execute() {
		viewModel.mainapi.clearHistoryList(map)
				.enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
					override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
						viewModel.clearHistoryData!!.postValue(response.body())
					}

					// Failures are ignored, so observers see no update when the call fails.
					override fun onError(msg: String) {

					}
				})

	}
}
