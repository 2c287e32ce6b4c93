/*
 * Submits a user address built from the given map through userapi and hands the reply to
 * addUseraddressData, which observers watch for the result. Errors post nothing.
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

fun PersonViewModel.addUserAddress(map: HashMap<String, String>) = viewModelScope.launch {
    withContext(Dispatchers.IO) {
        // Dispatchers.IO only covers the enqueue call; the request then runs on Retrofit's own
        // executor, and the reply arrives later through this callback.
        userapi.addUserAddress(map).enqueue(object :
            RetrofitCallback<BaseEntity<Any>>(){
            override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                // body() can be null, in which case observers receive null rather than a
                // BaseEntity.
                addUseraddressData!!.postValue(response.body())
            }
            override fun onError(msg: String) {
            }


        })
    }
}
