/*
 * Fetches the websites list through the Retrofit service and publishes the response body in
 * testdata; testRequest only enqueues the call, and the callback writes the result later.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.network.api.HotkeyEntity
import com.melrera.goujinbao.network.api.WanAndroidService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

class TestModel:ViewModel() {
    val api:WanAndroidService by lazy {
        RetrofitClient.wanAndroidService
    }
    /**
     * Gets null for non-success HTTP statuses, where body() is null.
     */
    var testdata : MutableLiveData<HotkeyEntity?> = MutableLiveData()

    fun testRequest(){

        viewModelScope.launch {
            launch (Dispatchers.IO) {
                api.common_websites().enqueue(object : retrofit2.Callback<HotkeyEntity?> {
                    override fun onResponse(
                        call: retrofit2.Call<HotkeyEntity?>,
                        response: Response<HotkeyEntity?>
                    ) {
                        // value needs the main thread; Retrofit on Android delivers callbacks
                        // there by default.
                        testdata.value=response.body()
                        LogUtils.d("打印的数据","${response.body()}")
                    }
                    // Transport or conversion failures only; testdata keeps its previous value.
                    override fun onFailure(call: retrofit2.Call<HotkeyEntity?>, t: Throwable) {
                        ToastUtils.showShort("请求错误")
                    }
                })

            }
        }
    }
}
