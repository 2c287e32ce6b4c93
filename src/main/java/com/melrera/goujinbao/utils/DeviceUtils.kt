/*
 * Gives a random device id of 32 hex characters and the app's versionName, read through
 * SystemCallUtils.
 */
package com.melrera.goujinbao.utils

import android.content.Context
import java.util.UUID

object DeviceUtils {

    //设备id：每次调用生成新的随机id，调用方只在首次启动时取一次并保存
    fun getDeviceId(): String = UUID.randomUUID().toString().replace("-", "")

    //app版本号(versionName)
    fun getAppVersion(context: Context): String = SystemCallUtils.getVersionNumber(context)
}
