/*
 * Runs a one-click login flow with no screen content of its own. initData subscribes to EventBus,
 * attaches an observer to LoginViewModel's result and then starts LoginUtils.login. A success
 * event carrying a token triggers the server login, and its reply is stored as a JSON user record
 * before the activity finishes. A cancel event just finishes the activity. The EventBus
 * registration lasts until onDestroy.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JiGuangLoginAct : BaseActivity() {

    lateinit var viewModel: LoginViewModel
    override fun getLayoutId(): Int {
        return R.layout.activity_isjiguanglogin
    }

    override fun initView() {

    }

    override fun initData() {
        LogUtils.d("JiGuangLoginAct")
        // Registration happens before LoginUtils.login is called, so the result events posted for
        // that login reach onEventMainThread.
        EventBus.getDefault().register(this) // 注册

        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModel.jiguang_loginData?.observe(this, Observer {
            LogUtils.d("登录返回的结果----->", it)
            // The response's user fields are copied into one JsonObject under their response field
            // names, and its string form is what gets saved.
            var user = JsonObject()
            user.addProperty("token", it.data.token)
            user.addProperty("id", it.data.id)
            user.addProperty("level_id", it.data.level_id)
            user.addProperty("mobile", it.data.mobile)
            user.addProperty("name", it.data.name)
            user.addProperty("pic", it.data.pic)
            user.addProperty("sex", it.data.sex)
            user.addProperty("create_at", it.data.create_at)
            user.addProperty("invitation_code", it.data.invitation_code)
            PageStorageUtils.saveloginData(user.toString())
            finish()
        })

        var from = Bundle()
        from.putString("notlogin", "1")
        LoginUtils.login(this, from)
    }

    override fun initListener() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgEvent: MsgEvent) {
        val msg = msgEvent.msg
        LogUtils.d("msg: $msg")

        // Any message other than the two handled here is logged and otherwise ignored.
        if (msg == "EVENT_ONE_CLICK_LOGIN_SUCCESS") {
            var loginToken = msgEvent.data
            var map = HashMap<String, String>()
            map.put("role", "user")
            // The event's data is the token, sent as access_token together with the stored device
            // id.
            map.put("access_token", loginToken)
            map.put("device_id", PageStorageUtils.getUuid(context))
            viewModel.JiGuang_Login(map) //登录

            LogUtils.d("-----> 一键登录成功")

        } else if (msg == "EVENT_ONE_CLICK_LOGIN_CANCEL") {
            LogUtils.i("-----> 一键登录取消，跳转其他登录方式")
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
