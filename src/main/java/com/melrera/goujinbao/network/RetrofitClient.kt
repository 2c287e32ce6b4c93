/*
 * Builds and caches one Retrofit service per API interface, all against BASE_URL. Each service
 * gets its own OkHttpClient from buildOkHttpClient, so each has its own connection pool and its
 * own RequestHeadInterceptor, whose refresh path calls getLoginService. Services are created on
 * first use, either by the double-checked getters or, for wanAndroidService, by a lazy delegate.
 */
package com.melrera.goujinbao.network

import com.melrera.goujinbao.network.api.LoginService
import com.melrera.goujinbao.network.api.MainService
import com.melrera.goujinbao.network.api.OrderPackageService
import com.melrera.goujinbao.network.api.UserService
import com.melrera.goujinbao.network.api.WanAndroidService
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.AppUtils
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // The system property goujinbao.server (e.g. http://127.0.0.1:8080/) points the app at another backend.
    val BASE_URL = System.getProperty("goujinbao.server") ?: "https://api.app-backend.example/"

    fun wsUrl(given: String) = System.getProperty("goujinbao.server")?.replaceFirst("http", "ws") ?: given
    private const val READ_TIME_OUT: Long = 10
    private const val CONNECTION_TIME_OUT: Long = 10

    /**
     * These are public and mutable, so setting one to null makes the next getter build that
     * service again.
     */
    var loginapi: LoginService? = null
    var mainapi: MainService? = null
    var orderpackageapi :OrderPackageService? = null
    var userapi : UserService? = null

    /**
     * Without JvmName, this property's getter would have the JVM signature getLoginService(),
     * which clashes with the function below. Java callers therefore call loginService().
     */
    @get:JvmName("loginService") val loginService: LoginService get() = getLoginService()
    @get:JvmName("mainService") val mainService: MainService get() = getMainService()
    @get:JvmName("orderPackageService") val orderPackageService: OrderPackageService get() = getOrderPackageService()
    val wanAndroidService: WanAndroidService by lazy { buildRetrofit(BASE_URL, buildOkHttpClient()).create(WanAndroidService::class.java) }


    fun getLoginService(): LoginService {
        // The outer check skips the lock once the service exists. The inner check stops a second
        // thread that waited on the lock from building it again.
        if (loginapi == null) {
            synchronized(this) {
                if (loginapi== null) {
                    loginapi = buildRetrofit(BASE_URL, buildOkHttpClient()).create(LoginService::class.java)
                }
            }
        }
        return loginapi!!
    }
    fun getMainService(): MainService {
        if (mainapi == null) {
            synchronized(this) {
                if (mainapi== null) {
                    mainapi = buildRetrofit(BASE_URL, buildOkHttpClient()).create(MainService::class.java)
                }
            }
        }
        return mainapi!!
    }
    fun getOrderPackageService(): OrderPackageService {
        if (orderpackageapi == null) {
            synchronized(this) {
                if (orderpackageapi== null) {
                    orderpackageapi = buildRetrofit(BASE_URL, buildOkHttpClient()).create(OrderPackageService::class.java)
                }
            }
        }
        return orderpackageapi!!
    }

    /**
     * Unlike the other three services, this one has no property wrapper.
     */
    fun getUserService():UserService {
        if (userapi == null) {
            synchronized(this) {
                if (userapi== null) {
                    userapi = buildRetrofit(BASE_URL, buildOkHttpClient()).create(UserService::class.java)
                }
            }
        }
        return userapi!!
    }

    private fun buildOkHttpClient(): OkHttpClient.Builder {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level reads and prints full request and response bodies, including tokens, so only a
        // debuggable build logs at all.
        loggingInterceptor.level = if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Logging comes first, so it sees the request before RequestHeadInterceptor adds
        // Authorization. It also sees the reply that interceptor returns, which is the retried one
        // after a refresh.
        return  OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(RequestHeadInterceptor())
            .connectTimeout(CONNECTION_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
            .proxy(Proxy.NO_PROXY)

    }

    /**
     * Takes a builder rather than a client, so each call builds a new OkHttpClient.
     */
    private fun buildRetrofit(baseUrl: String, builder: OkHttpClient.Builder): Retrofit {
        val build: OkHttpClient = builder.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            // Replies reach the callbacks on the main thread, as Retrofit does by default on a device.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .client(build)
            .build()
    }
}
