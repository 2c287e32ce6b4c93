/*
 * A Retrofit callback that callers pass to enqueue themselves; on success it posts the
 * HomeTab2Entity body to the view model, and on error it does nothing.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.HomeTab2Entity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class HomeTab2Callback(private val viewModel: MainViewModel): RetrofitCallback<BaseEntity<HomeTab2Entity>>(){
	override fun onSuccess(call: Call<BaseEntity<HomeTab2Entity>>, response: Response<BaseEntity<HomeTab2Entity>>) {
		viewModel.homeTab2Data!!.postValue(response.body())
	}

	override fun onError(msg: String) {

	}

}
