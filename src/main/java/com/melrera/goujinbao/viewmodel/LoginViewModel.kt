/*
 * Wraps login and account network calls as asynchronous Retrofit requests and publishes each
 * parsed reply through its own LiveData field for the UI to observe. Every public method follows
 * one path: it starts a coroutine in viewModelScope, starts a child coroutine on the IO
 * dispatcher, and enqueues a call from the shared LoginService. When the call succeeds, the
 * callback stores the response body in the field for that method. Failures go to an empty onError,
 * so the fields only ever hold successful replies. The methods share no state beyond the service
 * instance and the fields, and can be called in any order.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.network.RetrofitCallback
import com.melrera.goujinbao.network.api.LoginService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response

class LoginViewModel:ViewModel() {
    /**
     * The service is fetched from RetrofitClient on first use and then reused, so later calls do
     * not repeat that lookup.
     */
    val loginapi: LoginService by lazy { RetrofitClient.loginService }

    /**
     * Each field is a var, so the UI must observe the instance the field holds; if a field is
     * replaced, observers on the old LiveData stop getting results.
     */
    var loginVerificationData = MutableLiveData<BaseEntity<Any>>()
    var forgotpasswordCodeData = MutableLiveData<BaseEntity<Any>>()
    /**
     * This is the only result with a typed payload (LoginEntity); the other results keep their
     * data as Any, so observers must cast it themselves.
     */
    var jiguang_loginData = MutableLiveData<BaseEntity<LoginEntity>>()
    var code_loginData = MutableLiveData<BaseEntity<Any>>()
    var account_loginData = MutableLiveData<BaseEntity<Any>>()
    var settings_psw = MutableLiveData<BaseEntity<Any>>()
    var resetting_Psw = MutableLiveData<BaseEntity<Any>>()
    var login_logout = MutableLiveData<BaseEntity<Any>>()
    var refresh_token = MutableLiveData<BaseEntity<Any>>()
    var updatenameData = MutableLiveData<BaseEntity<Any>>()
    var updateUserIconData = MutableLiveData<BaseEntity<Any>>()
    var checkingCodeData = MutableLiveData<BaseEntity<Any>>()

    /**
     * The map is passed to the service unchanged and becomes the request parameters, so the caller
     * must supply every key the endpoint needs.
     */
    fun SendLoginVerificationCode(map: HashMap<String, String>){
        viewModelScope.launch {
            // enqueue returns at once and delivers the result through the callback, so this IO
            // coroutine ends before the reply arrives. Cancelling viewModelScope therefore does
            // not cancel a request that has already been enqueued.
            launch (Dispatchers.IO){
                loginapi.sendVerificationCode(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                        // setValue must run on the main thread, so this line depends on the
                        // callback being delivered there. body() is nullable, so observers can
                        // receive null.
                        loginVerificationData.setValue(response.body())
                        ToastUtils.showShort("发送成功")
                    }

                    // A failed call leaves loginVerificationData unchanged and shows no toast, so
                    // observers cannot tell a failure from a request still in progress.
                    override fun onError(msg: String) {

                    }


                })
            }
        }
    }

    fun forgotpassword_SendCode(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.forgotpassword_SendCode(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // This stores the reply with setValue, as the verification-code sender
                        // does, and then shows the same short success toast.
                        forgotpasswordCodeData.setValue(response.body())
                        ToastUtils.showShort("发送成功")
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }
    fun checkingCode(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                loginapi.checkingCode(map).enqueue(object : RetrofitCallback<BaseEntity<Any>>() {
                    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                        // postValue can be called from any thread. If two replies arrive before
                        // the main thread runs, only the later one reaches observers.
                        checkingCodeData.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }


                })
            }
        }
    }

    fun Code_Login(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.Code_login(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // The code-login result is set with setValue, so it has the same
                        // main-thread requirement as the verification-code results.
                        code_loginData.setValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }


    fun JiGuang_Login(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.JiGuang_login(map).enqueue(object :RetrofitCallback<BaseEntity<LoginEntity>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<LoginEntity>>,
                        response: Response<BaseEntity<LoginEntity>>
                    ) {
                        // This stores the reply as BaseEntity<LoginEntity>, and it reaches
                        // observers asynchronously through postValue.
                        jiguang_loginData.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun login_Logout(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.logout(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                        // The logout reply is posted and nothing else is cleared here, so any
                        // local session cleanup must happen in whatever observes login_logout.
                        login_logout.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun AccountPsw_Login(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.Account_login(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // The account and password login reply goes to account_loginData; it does
                        // not write to code_loginData or jiguang_loginData.
                        account_loginData.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun Setting_Psw(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.Setting_psw(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // This posts the reply from the password-setting call. A failure never
                        // reaches settings_psw.
                        settings_psw.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun resetting_Psw(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                // The method, the field and the service call all share the name resetting_Psw.
                // Inside the callback, the name refers to the property, which is why postValue can
                // be called on it.
                loginapi.resetting_Psw(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        resetting_Psw.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun Refresh_token(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.Refresh_token(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
                        // The refresh reply is only published here and not stored anywhere else in
                        // this class, so the observer has to persist any new token.
                        refresh_token.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }

    fun updateUsername(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.updateUsername(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // Name and icon updates each have their own field, so one observer does
                        // not receive the other's replies.
                        updatenameData.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }
    fun updateUserIcon(map: HashMap<String, String>){
        viewModelScope.launch {
            launch (Dispatchers.IO){
                loginapi.updateUserIcon(map).enqueue(object :RetrofitCallback<BaseEntity<Any>>(){
                    override fun onSuccess(
                        call: Call<BaseEntity<Any>>,
                        response: Response<BaseEntity<Any>>
                    ) {
                        // This has the same post-only success handling as the name update, and
                        // failed uploads are silently dropped.
                        updateUserIconData.postValue(response.body())
                    }

                    override fun onError(msg: String) {

                    }

                })
            }
        }
    }
}
