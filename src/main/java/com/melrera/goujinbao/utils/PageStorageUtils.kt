/*
 * Persists small app state in two stores: private SharedPreferences files hold a first-launch
 * flag, a first-permission flag and a device id, while the default MMKV instance holds the login
 * data string. Each value has a write function and a read function that share one file name and
 * key, so a read returns only what its paired write stored.
 */
package com.melrera.goujinbao.utils

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.LogUtils
import com.tencent.mmkv.MMKV

object PageStorageUtils {

    private val DEVICE_UUID = "device_uuid"
    private val OPEN_APP:String = "open_app"
    private val GET_PERMISSION:String = "get_permission"

    //第一次启动app
    fun first_OpenApp(context: Context) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so getFirst_OpenApp returns 1 as
        // soon as this call returns.
        val sp = context.getSharedPreferences(OPEN_APP, 0)
        val ed = sp.edit()
        ed.putInt("openapp",1 )
        ed.commit()
    }
    fun getFirst_OpenApp(context: Context):Int {
        val sp = context.getSharedPreferences(OPEN_APP, 0)
        // Returns 0 until first_OpenApp has run once, and 1 after that.
        return sp.getInt("openapp",0)
    }

    //存储Uuid
    fun saveUuid(context: Context, id: String){
        val sp = context.getSharedPreferences(DEVICE_UUID, 0)
        val ed = sp.edit()
        ed.putString("app_uuid", id)
        ed.commit()
    }

    //获取uuid
    fun getUuid(context: Context): String {
        val sp = context.getSharedPreferences(DEVICE_UUID, 0)
        // Returns an empty string when no id has been saved.
        return sp.getString("app_uuid", "")!!
    }

    //读取Uuid（不会清除）
    fun readUuid(context: FragmentActivity): String {
        val sp = context.getSharedPreferences(DEVICE_UUID, 0)
        return sp.getString("app_uuid", "")!!
    }

    //存储loginData
    fun saveloginData(data: String){
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("LOGINDATA", data)
    }

    //取出loginData
    fun getloginData(): String{
        val mmkv = MMKV.defaultMMKV()
        // If LOGINDATA was never written, toString on the null result gives the text null. After
        // cleanloginData it gives an empty string.
        return mmkv.decodeString("LOGINDATA").toString()
    }

    //清除loginData
    fun cleanloginData(){
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("LOGINDATA","")
        LogUtils.d("del logindata -->" + mmkv.decodeString("LOGINDATA"))
    }


    //第一次获取权限
    fun first_permission(context: Context) {
        val sp = context.getSharedPreferences(GET_PERMISSION, 0)
        val ed = sp.edit()
        ed.putInt("permission",1 )
        ed.commit()
    }
    fun getFirst_Permission(context: Context):Int {
        val sp = context.getSharedPreferences(GET_PERMISSION, 0)
        return sp.getInt("permission",0)
    }

}
