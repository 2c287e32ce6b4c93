/*
 * Runs the one-tap carrier login through the JVerification SDK and turns its result into a saved
 * session. If the network supports verification, initData prefetches the number, requests
 * phone-state permission when missing, and calls goShowLoginPager, which applies customUi's page
 * config and then starts loginAuth. Result code 6000 passes the SDK token and the stored uuid to
 * LoginViewModel.JiGuang_Login. The view model's jiguang_loginData observer, registered in
 * initData, receives the user record, stores it as a JSON string and moves on to MainActivity. The
 * layout's buttons skip to MainActivity, reopen the authorization page, or switch to
 * MobileLoginAct.
 */
package com.melrera.goujinbao.ui.activity.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings
import cn.jiguang.verifysdk.api.VerifyListener
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar

class LoginAct : BaseActivity() {
    /**
     * Assigned in initData; goShowLoginPager's success callback calls into it, so reading it
     * before initData runs throws.
     */
    lateinit var viewModel: LoginViewModel
    var select_again = false
    /**
     * Request code that onRequestPermissionsResult matches to recognise the phone-state request.
     */
    val REQUEST_READ_PHONE_STATE = 100 //极光一键登录申请电话状态权限的请求码

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()
    }

    override fun initData() {
        // Provider is scoped to this activity, so the view model lives as long as this screen.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Because of the ?. call, no observer is attached when jiguang_loginData is null, and a
        // login response then has nowhere to land.
        viewModel.jiguang_loginData?.observe(this, Observer {
            LogUtils.d("登录返回的结果----->", it)
            // Flattens nine fields of it.data into one JSON object; its string form is what
            // PageStorageUtils keeps as the login record.
            var jsonObject = JsonObject()
            jsonObject.addProperty("token", it.data.token)
            jsonObject.addProperty("id", it.data.id)
            jsonObject.addProperty("level_id", it.data.level_id)
            jsonObject.addProperty("mobile", it.data.mobile)
            jsonObject.addProperty(
                "name",
                it.data.name
            )
            jsonObject.addProperty(
                "pic",
                it.data.pic
            )
            jsonObject.addProperty(
                "sex",
                it.data.sex
            )
            jsonObject.addProperty("create_at", it.data.create_at)
            jsonObject.addProperty(
                "invitation_code",
                it.data.invitation_code
            )
            var loginData = jsonObject.toString()
            PageStorageUtils.saveloginData(loginData)
            UIHelperUtils.jump(this, MainActivity::class.java)
            // Finishing removes the login screen, so Back from MainActivity does not return here.
            finish()
        })
        //判断当前网络是否支持认证
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            LogUtils.d("-------------->", "当前网络环境不支持认证")
            return
        }
        /*================================ 一键登录 start======================================*/
        /*预取号*/
        JVerificationInterface.preLogin(
            this,
            5000
        ) { code, content -> LogUtils.d("-------------->", "[$code]message=$content") }

        // requestPermissions is asynchronous, and the code below runs without waiting for the
        // user's answer.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) { // 缺少权限时, 申请权限
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                REQUEST_READ_PHONE_STATE
            )
        }
        // Runs after preLogin is issued and clears the SDK's cached prefetch result.
        JVerificationInterface.clearPreLoginCache()
        LogUtils.d("获取uuid-----》", PageStorageUtils.getUuid(this))
        goShowLoginPager()
        /*================================ 一键登录 end======================================*/
    }

    /**
     * Called from initData and from the confirm button; customUi runs before loginAuth so the page
     * opens with the current config.
     */
    private fun goShowLoginPager() {
        //设置授权登录页面的布局配置信息
        val loginSettings: LoginSettings = LoginSettings()
        //设置自动关闭登录页
        loginSettings.setAutoFinish(true)
        //设置授权页超时时间
        loginSettings.setTimeout(15 * 1000)

        //一键登录自定义UI
        customUi()
        //登录监听
        JVerificationInterface.loginAuth(this, loginSettings, object : VerifyListener {
            override fun onResult(code: Int, content: String, operator: String) {
                // Only code 6000 is treated as success; in that case content holds the token sent
                // as access_token, and every other code is just logged.
                if (code == 6000) { //登录成功
                    val params = HashMap<String, String>()
                    params["role"] = "user"
                    params["access_token"] = content //token
                    params["device_id"] = PageStorageUtils.getUuid(getContext())
                    //一键登录请求
                    viewModel.JiGuang_Login(params)
                    LogUtils.d("TAG", "code=$code, operator=$operator")
                } else {
                    //其他错误信息
                    LogUtils.d("TAG", "code=$code, message=$content")
                }
            }
        })
    }

    private fun customUi() {
        //自定义授权布局

        //“稍后再说”按钮
        val padding = (5 * resources.displayMetrics.density + 0.5f).toInt()
        val notLoginButton: TextView = TextView(this)
        notLoginButton.setPadding(padding, padding, padding, padding)
        notLoginButton.text = resources.getString(R.string.not_login)
        notLoginButton.setTextColor(resources.getColor(R.color.black_3))
        notLoginButton.background = resources.getDrawable(R.drawable.shape_notlogin)
        notLoginButton.gravity = Gravity.CENTER
        val buttonParams: RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // These margins are raw pixel values; no density conversion is applied to them.
                topMargin = 40
                setMarginEnd(30)
                // Anchors the button to the parent's end edge.
                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            }
        notLoginButton.layoutParams = buttonParams


        // Every colour, image and text on the SDK page comes from this builder; the resources are
        // read again each time customUi runs.
        val uiConfig = JVerifyUIConfig.Builder()
            .setNavColor(resources.getColor(R.color.orange)) //标题栏颜色。

            .setLogoImgPath("icon") //应用Logo控件图片
            .setLogoWidth(70) //应用Logo控件宽度设置
            .setLogoHeight(70)
            .setNumberColor(resources.getColor(R.color.black_3)) //手机号码显示字体颜色
            .setLogBtnImgPath("select_jy_login") //登录按钮控件图片

            .setUncheckedImgPath("2131558505") //未勾选图片
            .setCheckedImgPath("2131558413") //勾选图片
            .setPrivacyCheckboxSize(20) //隐私条款checkbox 大小

            //隐私二级协议。
            .setAppPrivacyTwo(resources.getString(R.string.privacy_policy), "https://www.jiguang.cn/about")
            //协议第一项
            .setAppPrivacyOne(resources.getString(R.string.user_Agreement), "https://www.jiguang.cn/about")
            .setLogoOffsetY(50)
            .setAppPrivacyColor(
                resources.getColor(R.color.orange),
                resources.getColor(R.color.orange)
            )
            .addCustomView(notLoginButton, false, object : JVerifyUIClickCallback {
                override fun onClicked(context: Context?, view: View?) {
                    val intent = Intent(context, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task and
                    // removes this activity from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            })
            .build()
        // Stores the config in the SDK, where the next loginAuth call picks it up.
        JVerificationInterface.setCustomUIWithConfig(uiConfig)
    }

    /**
     * 其它信息 -- 电话状态权限申请回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the phone-state request code is handled; a granted result is only logged, and a
        // denial has no effect on the flow.
        when (requestCode) {
            REQUEST_READ_PHONE_STATE -> {
                // The size check covers an empty result array, which Android delivers when the
                // request is interrupted.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("-------------->获取到了")
                }
            }
            else -> {

            }
        }

    }

    /*================================ 一键登录 end======================================*/

    /*================================ 点击事件 start======================================*/
    @SuppressLint("MissingSuperCall")
    override fun initListener() {
        //稍后再说
        findViewById<TextView>(R.id.tv_notlogin).setOnClickListener {
            UIHelperUtils.jump(this, MainActivity::class.java)
            finish()
        }
        //确认登录
        findViewById<TextView>(R.id.tv_confirmlogin).setOnClickListener {
            // Reopens the authorization page, rebuilding the custom UI each time.
            goShowLoginPager()
        }
        //---1--- 登录其他方式
        findViewById<TextView>(R.id.tv_other_login).setOnClickListener {
            UIHelperUtils.jump(this, MobileLoginAct::class.java)
            // Finishing here means Back from MobileLoginAct does not return to this screen.
            finish()
        }
    }
    /*================================ 点击事件 end======================================*/
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }
}
