/*
 * Queues an area-list request built from the query map and posts its parsed body to the view
 * model's area data, so execute returns before any reply arrives.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CityEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

internal class AreaListRequest (private val viewModel: MainViewModel, private val map: HashMap<String, String>) {
	fun execute() {
		viewModel.mainapi.getAreaList(map).enqueue(object : RetrofitCallback<BaseEntity<CityEntity>>() {
			override fun onSuccess(call: Call<BaseEntity<CityEntity>>, response: Response<BaseEntity<CityEntity>>) {
				// The !! throws if areaData is still null when the reply arrives.
				viewModel.areaData!!.postValue(response.body())
			}
			override fun onError(msg: String) {

			}
		})
	}
}
