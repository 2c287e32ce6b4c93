package com.melrera.goujinbao.base

import android.app.Service

/**
 * init() runs once in onCreate, before the service is bound or started.
 */
abstract class BaseService : Service() {

    override fun onCreate() {
        super.onCreate()
        init()
    }

    abstract fun init()
}
