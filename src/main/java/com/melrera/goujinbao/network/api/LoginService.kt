package com.melrera.goujinbao.network.api

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Every call is a form-encoded POST whose fields come from the HashMap. Retrofit rejects null keys
 * or values, and the Kotlin String types keep both non-null. Paths have no leading slash, so they
 * resolve under the base URL path. All calls except JiGuang_login declare data as Any, so callers
 * must convert it themselves, as TokenAuthenticator does for Refresh_token.
 */
interface LoginService {
    //密码登陆
    @FormUrlEncoded
    @POST("user/auth/password-login")
    fun Account_login(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //验证码登陆
    @FormUrlEncoded
    @POST("user/auth/verification-code-login")
    fun Code_login(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //极光一键登陆
    @FormUrlEncoded
    @POST("user/auth/one-button-login")
    fun JiGuang_login(@FieldMap map: HashMap<String,String>): Call<BaseEntity<LoginEntity>>

    //发送验证码
    @FormUrlEncoded
    @POST("user/auth/login-code")
    fun sendVerificationCode(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //设置密码
    @FormUrlEncoded
    @POST("user/auth/set-password")
    fun Setting_psw(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //忘记密码-发送验证码
    @FormUrlEncoded
    @POST("user/auth/forgot-code")
    fun forgotpassword_SendCode(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //忘记密码-检测验证码是否正确
    @FormUrlEncoded
    @POST("user/auth/forgot-code-verify")
    fun checkingCode(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //重置密码请求
    @FormUrlEncoded
    @POST("user/auth/forgot-password")
    fun resetting_Psw(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //修改用户名称
    @FormUrlEncoded
    @POST("user/mini-program/set-info")
    fun updateUsername(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //用户修改头像
    @FormUrlEncoded
    @POST("user/auth/upload-pic")
    fun updateUserIcon(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //退出登陆
    @FormUrlEncoded
    @POST("user/auth/logout")
    fun logout(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>

    //刷新token
    @FormUrlEncoded
    @POST("user/auth/session")
    fun Refresh_token(@FieldMap map: HashMap<String,String>): Call<BaseEntity<Any>>


}
