package com.melrera.goujinbao.network

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.base.BaseApplication
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.utils.PageStorageUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Call

/**
 * @Description  检测到返回token过期后，重试
 */

class TokenAuthenticator : Authenticator {
    /**
     * OkHttp calls this for both 401 and 407 challenges; only 401 starts a token refresh, and any
     * other code just returns the same request.
     */
    override fun authenticate(route: Route?, responses: Response): Request? {
        if (responses.code == 401) {
            LogUtils.d("token过期了，请求一遍------------->")

            // Throws if BaseApplication.app is still null. The stored uuid is sent as device_id so
            // the refresh is tied to this device.
            var uuid = PageStorageUtils.getUuid(BaseApplication.app!!)
            var map = HashMap<String, String>()

            map["role"] = "user"
            map["device_id"] = uuid

            // execute waits for the refresh on this thread and its reply is handed to the callback
            // here, so the new token is saved before the retry below.
            val refreshCall = RetrofitClient.getLoginService().Refresh_token(map)
            var token: String? = null
            object : RetrofitCallback<BaseEntity<Any>>() {
                override fun onSuccess(
                    call: Call<BaseEntity<Any>>,
                    response: retrofit2.Response<BaseEntity<Any>>
                ) {
                    // data is typed Any in Refresh_token, so it is serialised back to JSON and
                    // then parsed as LoginEntity to get typed fields.
                    val result = response.body()?.data
                    var resultjson = Gson().toJson(result)
                    var loginBean = Gson().fromJson<LoginEntity>(
                        resultjson,
                        object : TypeToken<LoginEntity>() {}.type
                    )

                    // These nine fields are copied into the saved JSON, as every login stores
                    // them. Any other LoginEntity field is dropped from storage.
                    var loginJson = JsonObject()

                    loginJson.addProperty("token", loginBean.token)
                    loginJson.addProperty("id", loginBean.id)
                    loginJson.addProperty("level_id", loginBean.level_id)
                    loginJson.addProperty("mobile", loginBean.mobile)
                    loginJson.addProperty("name", loginBean.name)
                    loginJson.addProperty("pic", loginBean.pic)
                    loginJson.addProperty("sex", loginBean.sex)
                    loginJson.addProperty("create_at", loginBean.create_at)
                    loginJson.addProperty("invitation_code", loginBean.invitation_code)

                    PageStorageUtils.saveloginData(loginJson.toString())
                    token = loginBean.token

                }

                // A failed refresh leaves the saved login data as it is, and the 401 is given up.
                override fun onError(msg: String) {
                }

            }.onResponse(refreshCall, refreshCall.execute())
            // A non-null return makes OkHttp retry this request, here with the new token. null makes
            // it give up and return the 401.
            return token?.let { responses.request.newBuilder().header("Authorization", it).build() }
        }

        return responses.request
    }
}
