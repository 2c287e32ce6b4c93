/*
 * Application subclass that publishes itself through a companion field, initializes MMKV storage,
 * records location privacy consent, and starts crash reporting from attachBaseContext, which runs
 * before onCreate.
 */
package com.melrera.goujinbao.base

import android.app.Application
import android.content.Context
import com.baidu.location.LocationClient
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

class BaseApplication : Application() {
    companion object{
        var app :BaseApplication? = null

        /**
         * Throws NullPointerException if read before onCreate has assigned app.
         */
        val context: Context get() = app!!
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that context can be read by anything the later onCreate steps trigger.
        app = this
        MMKV.initialize(this)

        //隐私授权, 合规处理
        LocationClient.setAgreePrivacy(true)

    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        //异常捕获
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

    }
}
