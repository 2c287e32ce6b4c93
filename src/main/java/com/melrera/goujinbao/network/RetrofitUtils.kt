/*
 * Wraps one OkHttpClient.Builder: addTimeOut configures it and build turns it into a client.
 * Timeouts and interceptors apply only if addTimeOut runs before build. getInstance stores the
 * object it creates in a field of the instance it is called on, not in a shared static.
 */
package com.melrera.goujinbao.network

import com.blankj.utilcode.util.AppUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class RetrofitUtils {
     private var mOkHttpUtils: RetrofitUtils? = null

     private val DEFAULT_TIMEOUT = 30
     private val mTimeUnitSECONDS: TimeUnit = TimeUnit.SECONDS
     private val build: OkHttpClient.Builder = OkHttpClient.Builder()
    fun getInstance(): RetrofitUtils? {
        if (mOkHttpUtils == null) {
            mOkHttpUtils = RetrofitUtils()
        }
        return mOkHttpUtils
    }


     fun build(): OkHttpClient {
        return build.build()
    }





    fun addTimeOut(timeOut: Int): RetrofitUtils? {
        // A value of zero or less falls back to 30, so addTimeOut(0) sets connect, write and read
        // timeouts of 30 seconds each.
        val finalTimeOut = if (timeOut <= 0) DEFAULT_TIMEOUT else timeOut
        val interceptor = initLogInterceptor()
        // Each call adds another logging and header interceptor to the same builder.
        build.connectTimeout(finalTimeOut.toLong(), mTimeUnitSECONDS)
            .addNetworkInterceptor(interceptor)//添加日志拦截器
            .addInterceptor(RequestHeadInterceptor()) //请求头
            .writeTimeout(finalTimeOut.toLong(), mTimeUnitSECONDS)
            .readTimeout(finalTimeOut.toLong(), mTimeUnitSECONDS)
        return this
    }

    private fun initLogInterceptor(): Interceptor {
        val logInterceptor = HttpLoggingInterceptor()
        // Bodies and headers, tokens included, are logged only by a debuggable build.
        logInterceptor.setLevel(if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        return logInterceptor
    }
}
