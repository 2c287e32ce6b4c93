/*
 * Cancels a coupon order identified by the map's parameters and reports the server's reply through
 * cancelCouponOrderData. The payload is typed as Any, so callers get no typed data beyond the
 * BaseEntity wrapper.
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
 * Each call launches its own coroutine and request, so calling twice sends two cancellations and
 * can post two replies.
 */
fun PersonViewModel.cancelCouponOrder(map: HashMap<String, String>)= viewModelScope.launch {
    withContext(Dispatchers.IO) {
        userapi.cancelCouponOrder(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
            override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                cancelCouponOrderData!!.postValue(response.body())
            }
            // On error nothing is posted, so observers only ever receive replies that reached
            // onSuccess.
            override fun onError(msg: String) {
            }
        })
    }
}
