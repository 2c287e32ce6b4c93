/*
 * Attaches the stored login token to every outgoing call and inspects the JSON code in each reply.
 * The stored login is a JSON string in PageStorageUtils: a refresh rewrites it, and a failed
 * refresh or a 301 clears it, so later requests go out with no Authorization header. The reply
 * body is pulled into OkHttp's buffer and parsed from a copy, so the converter that runs after
 * this interceptor can still read it. The refresh runs synchronously on the calling thread through
 * RetrofitClient's login service, whose client carries its own instance of this interceptor.
 */
package com.melrera.goujinbao.network

import android.os.Bundle
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.base.BaseApplication
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource

/**
 * Sends each request with the stored token, then reads the body's code field, not the HTTP status:
 * 401 refreshes the token and retries once, 301 clears the stored login, anything else is returned.
 */
class RequestHeadInterceptor : Interceptor {

    /**
     * The lock is this instance, and RetrofitClient builds a new interceptor for every client, so
     * only calls through the same client wait on each other, including during their network I/O.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
        // With no login, the stored value is either the text "null" or empty, and both cases send
        // the request without a token.
        val loginData= PageStorageUtils.getloginData()
        Log.d("登录信息是------------->", (loginData != "null" && loginData != "").toString())

        if (loginData !="null" && loginData != ""){
            val info = Gson().fromJson(loginData, LoginEntity::class.java)
            // The raw token is the whole header value, with no scheme prefix.
            requestBuilder.addHeader("Authorization", info.token)
        }
        val response = chain.proceed(requestBuilder.build())


        LogUtils.d("响应码------------->", response.code)
        val baseEntity = parseBaseEntity(response)
        // parseBaseEntity returns null for a zero-length body; such a response is returned as it is.
        if (baseEntity?.code == 401) {
            // 刷新请求的token
            val loginParams: HashMap<String, String> = HashMap()
            loginParams["role"] = "user"
            // Throws if BaseApplication.app has not been set yet.
            loginParams["device_id"] = PageStorageUtils.getUuid(BaseApplication.app!!)


            // execute() blocks this thread until the refresh reply arrives.
            val refreshResponse =   RetrofitClient.getLoginService().Refresh_token(loginParams).execute()

            var result:BaseEntity<Any> ?=refreshResponse.body()


            LogUtils.d("刷新请求的token------->", result?.code)


            if (result != null) {
                if (result.code == 200) {

                    // data arrives as an untyped Gson structure, so it is written back to JSON and
                    // parsed again as LoginEntity.
                    var dataJson = Gson().toJson(result.data)
                    val info =  Gson().fromJson(dataJson,
                        object : TypeToken< LoginEntity>() {}.type) as  LoginEntity

                    // Only these nine properties are stored, and the next intercept parses exactly
                    // this JSON back into LoginEntity.
                    val jsonElement = JsonObject()
                    jsonElement.addProperty("token", info.token)
                    jsonElement.addProperty("id", info.id)
                    jsonElement.addProperty("level_id", info.level_id)
                    jsonElement.addProperty("mobile", info.mobile)
                    jsonElement.addProperty("name", info.name)
                    jsonElement.addProperty("pic", info.pic)
                    jsonElement.addProperty("sex", info.sex)
                    jsonElement.addProperty("create_at", info.create_at)
                    jsonElement.addProperty("invitation_code",info.invitation_code)

                    PageStorageUtils.saveloginData(jsonElement.toString())

                    LogUtils.d("刷新token成功-------------->")

                    LogUtils.d("刷新保存新的数据")

                    LogUtils.d("------------刷新token1")
                    // header replaces the stale token the first send carried.
                    val newRequest = requestBuilder.header("Authorization", info.token).build()

                    LogUtils.d("------------刷新token2")
                    // Closing the first reply releases its connection before the retry.
                    response.close()
                    // 重新请求
                    return chain.proceed(newRequest)
                }

            }
            // Reached when the refresh reply has no body or its code is not 200. The original 401
            // reply is still returned, and RetrofitCallback ignores it.
            PageStorageUtils.cleanloginData()
            val bundle=   Bundle()
            bundle.putString("notlogin","1")
            UIHelperUtils.jump(BaseApplication.context, JiGuangLoginAct::class.java,bundle)
            LogUtils.d("走了------------>1")



        } else if (baseEntity?.code == 301) {

            PageStorageUtils.cleanloginData()



            // The reply is still returned, and RetrofitCallback then posts its login-failed event
            // for the same 301.
            ToastUtils.showShort(baseEntity.message)

        }
        return response
    }

    /**
     * 将响应体解析为 BaseEntity，用于判断 token 是否过期
     */
    private fun parseBaseEntity(response: Response): BaseEntity<*>? {
        var baseEntity: BaseEntity<*>? = null
        val responseBody: ResponseBody? = response.body
        // A length of -1 means unknown, for example a chunked body, and that body is still parsed
        // below. Only an explicit 0 skips parsing.
        val contentLength: Long = responseBody!!.contentLength()
        val source: BufferedSource = responseBody.source()
        try {
            // Buffers the entire body in memory. An IOException is only printed, and parsing goes
            // on with whatever was buffered.
            source.request(Long.MAX_VALUE)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val buffer: Buffer = source.buffer
        var charset: Charset = Charset.forName("UTF-8")
        val contentType: MediaType? = responseBody.contentType()
        if (contentType != null) {
            try {
                // Falls back to UTF-8 when the Content-Type has no charset parameter.
                charset = contentType.charset(charset)!!
            } catch (e: UnsupportedCharsetException) {
                e.printStackTrace()
            }
        }
        if (contentLength != 0L) {
            // Reading from a clone leaves the original buffer unread for the next consumer.
            val clone: Buffer = buffer.clone()
            val json: String = clone.readString(charset)
            // A body that is not JSON makes Gson throw an unchecked exception, which propagates
            // out of intercept.
            baseEntity = Gson().fromJson(json, object : TypeToken<BaseEntity<*>?>() {}.type)
        }
        return baseEntity
    }
}
