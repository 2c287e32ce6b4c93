/*
 * Retrofit interface; the GET path resolves against the client's base URL.
 */
package com.melrera.goujinbao.network.api

import retrofit2.Call
import retrofit2.http.GET

interface WanAndroidService {
    @GET("friend/json")
    fun common_websites(): Call<HotkeyEntity>
}
