/*
 * Routes each Retrofit reply by the code field of its BaseEntity body, not by the HTTP status. A
 * 200 code calls onSuccess with the untouched response. A 301 posts a MsgEvent on EventBus. A 401
 * is left alone because RequestHeadInterceptor has already handled it. Any other code calls
 * onError and shows a toast. Transport errors become a readable message passed to the two-argument
 * onFailure, which subclasses may override and which by default only logs.
 */
package com.melrera.goujinbao.network

import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.base.BaseApplication
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.MainActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

abstract class RetrofitCallback<T> : Callback<T> {
    /**
     * Stands in as the code whenever there is no server code: a missing body or a transport error.
     */
    private val RESPONSE_CODE_FAILED = -1
    open fun onFailure(responseCode: String, error: String?) {
        // Every call from this class passes -1, so the default implementation always logs.
        if (responseCode == RESPONSE_CODE_FAILED.toString()) {
            LogUtils.d("onFailure-------->", error)
        }
    }

    abstract fun onSuccess(call: Call<T>, response: Response<T>)
    abstract fun onError(msg: String)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // The body may carry tokens, so only a debuggable build logs it.
        if (response.isSuccessful && AppUtils.isAppDebug()) {
            LogUtils.d("----->", call.request().url.toString())
            LogUtils.d("----->", response.body().toString())
        }
        // Retrofit gives a null body for non-2xx HTTP statuses; such a reply goes to onError with
        // the HTTP status text, as a failed code does.
        val result = response.body() as BaseEntity<*>? ?: BaseEntity(RESPONSE_CODE_FAILED, response.message(), null)
        LogUtils.d("result code ----->", result.code)
        if (result.code == 200) {
            onSuccess(call, response)
        } else if (result.code == 301) {
            val msgEvent = MsgEvent()
            // Subscribers match on this exact string.
            msgEvent.msg  = "EVENT_LOGIN_FAILED"
            EventBus.getDefault().post(msgEvent)


        }else if (result.code == 401) {
            // 401 不做处理

        } else {
            onError("api报错--------->" + result.message)
            LogUtils.d("api报错--------->")
            ToastUtils.showShort(result.message)
        }

    }

    private fun goMain() {
        val i = Intent(BaseApplication.app, MainActivity::class.java)
        i.action = "login"
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        BaseApplication.app!!.startActivity(i)
    }


    override fun onFailure(call: Call<T>, t: Throwable) {
        var s = "Data Receiver Fail" + t.message
        if (t is SocketTimeoutException) {
            s = "服务器响应超时"
        } else if (t is ConnectException) {
            s = "网络连接异常，请检查网络"
        } else if (t is RuntimeException) {
            s = t.message.toString()
        } else if (t is UnknownHostException) {
            s = "无法解析主机，请检查网络连接"
        } else if (t is UnknownServiceException) {
            s = "未知的服务器错误"
        } else if (t is HttpException) {
            val httpException: HttpException = t
            val convertedThrowable = httpException.response() as Response<*>
            s = convertedThrowable.message()
        }
        // The message goes to the overridable onFailure, not to onError.
        onFailure(RESPONSE_CODE_FAILED.toString(), s)
    }
}
