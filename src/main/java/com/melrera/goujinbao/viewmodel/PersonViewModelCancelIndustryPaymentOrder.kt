/*
 * Cancels an industry payment order using the map as request parameters and posts the reply to
 * cancelIndustryPaymentData. The function returns a Job at once, and the result arrives later
 * through the LiveData.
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

fun PersonViewModel.cancelIndustryPaymentOrder(map: HashMap<String, String>)= viewModelScope.launch {
    withContext(Dispatchers.IO) {
        userapi.cancelIndustryPaymentOrder(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                // postValue hands the value to the main thread, so observers run there whichever
                // thread delivers this callback.
                cancelIndustryPaymentData!!.postValue(response.body())
            }
            override fun onError(msg: String) {
            }
        })
    }
}
