/*
 * Provides navigation and system-setting helpers: starting activities with optional extras, flags
 * or a request code, opening a settings screen by action string, checking GPS, and setting
 * fitsSystemWindows on the layout root. Kotlin picks the jump overload by the static type of the
 * context, so passing an Activity selects the Activity versions, which add no task flags.
 */
package com.melrera.goujinbao.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

object UIHelperUtils {
    fun setRootViewFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // android.R.id.content is the frame that holds the layout from setContentView, so
            // child 0 is the activity's root view. Nothing happens before a layout is set or below
            // KitKat.
            val winContent: ViewGroup =
                activity.findViewById<View>(android.R.id.content) as ViewGroup
            if (winContent.childCount > 0) {
                val rootView: View = winContent.getChildAt(0)
                rootView.setFitsSystemWindows(fitSystemWindows)
            }
        }
    }

    /**
     * 判断GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    fun checkGPSIsOpen(context: Context): Boolean {
        val locationManager: LocationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gps
    }



    /**
     * 去系统设置界面
     *
     * @param context
     */
    fun goSystemSetting(context: Context, settings: String) {
        // settings is an intent action, such as a Settings.ACTION_* constant. startActivity throws
        // ActivityNotFoundException if no activity handles it.
        val intent = Intent(settings)
        context.startActivity(intent)
    }

    /**
     * 清空任务栈后跳转到另一个页面
     *
     * @param clazz 跳转目标的类
     */
    fun cleanup_jump(context: Activity, clazz: Class<*>){
        val intent = Intent(context, clazz)
        // CLEAR_TASK takes effect only together with NEW_TASK. It finishes every activity already
        // in the target task, so the new clazz activity becomes the only one in that task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * 跳转另一个新的Activity
     *
     * @param clazz  跳转目标Activity的类
     */
    fun jump(context: Activity, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        context.startActivity(intent)
    }

    fun jump(context: Context, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        context.startActivity(intent)
    }

    /**
     * 跳转另一个新的Activity
     *
     * @param clazz  跳转目标Activity的类
     */
    fun jump(context: Activity, clazz: Class<*>, bundle: Bundle) {
        val intent = Intent(context, clazz)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * 跳转另一个新的Activity
     *
     * @param clazz       跳转目标Activity的类
     * @param requestCode 请求码,回传时确定目标
     */
    fun jump(context: Activity, clazz: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(context, clazz)
        intent.putExtras(bundle)
        context.startActivityForResult(intent, requestCode)
    }

    /**
     * 以新任务栈跳转另一个新的Activity
     *
     * @param clazz  跳转目标Activity的类
     */
    fun jump(context: Context, clazz: Class<*>, bundle: Bundle) {
        val intent = Intent(context, clazz)
        intent.putExtras(bundle)
        // Starting an activity from a non-Activity context, such as an Application or a Service,
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

}
