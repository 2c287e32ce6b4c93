/*
 * Cancels a package using the parameters in the map and publishes the untyped reply in
 * cancelPackageData. Failures post nothing, so observers hear only about calls that reach
 * onSuccess.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.viewModelScope
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

/**
 * The launch is tied to viewModelScope, but the enqueued request is not, so it can still complete
 * after the ViewModel is cleared.
 */
fun PersonViewModel.cancelPackage(map: HashMap<String, String>)= viewModelScope.launch {
    withContext(Dispatchers.IO) {
        userapi.cancelPackage(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                // cancelPackageData must exist before the reply arrives, since !! throws inside
                // the callback otherwise.
                cancelPackageData!!.postValue(response.body())
            }
            override fun onError(msg: String) {
            }
        })
    }
}
