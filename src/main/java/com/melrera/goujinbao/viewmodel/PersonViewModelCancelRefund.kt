/*
 * Cancels a refund described by the map and posts the server's reply into cancel_refund. It
 * follows the same enqueue-and-post pattern as the other PersonViewModel extensions.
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

fun PersonViewModel.cancelRefund(map: HashMap<String, String>)= viewModelScope.launch {
    withContext(Dispatchers.IO) {
        // enqueue returns immediately, so withContext ends and the Job completes before onSuccess
        // runs.
        userapi.cancelRefund(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                // cancel_refund must be non-null here, or !! throws inside the callback rather
                // than where cancelRefund was called.
                cancel_refund!!.postValue(response.body())
            }
            // Nothing is posted on failure, so cancel_refund keeps its previous value and
            // observers get no signal that the cancellation failed.
            override fun onError(msg: String) {
            }
        })
    }
}
