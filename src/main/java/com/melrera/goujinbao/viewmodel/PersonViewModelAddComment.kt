/*
 * Sends a comment to the server through userapi and publishes the decoded reply in addCommentData
 * for observers. The map goes through unchanged as the request parameters, and a failed call posts
 * nothing.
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
 * The returned Job finishes as soon as the call is enqueued, not when the reply arrives, so
 * cancelling it does not stop the request.
 */
fun PersonViewModel.addComment(map: HashMap<String, String>) = viewModelScope.launch {
    withContext(Dispatchers.IO) {
        userapi.sendComment(map).enqueue(object :
            RetrofitCallback<BaseEntity<Any>>(){
            override fun onSuccess(
                call: Call<BaseEntity<Any>>,
                response: Response<BaseEntity<Any>>
            ) {
                // postValue can be called from any thread, but if two replies arrive before the
                // main thread runs, observers see only the later one.
                addCommentData!!.postValue(response.body())
            }

            override fun onError(msg: String) {

            }


        })
    }
}
