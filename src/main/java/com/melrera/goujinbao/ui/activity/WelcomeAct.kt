/*
 * Decides where the app goes from its welcome screen after a half-second pause. On first launch it
 * shows a privacy agreement, and only after the user agrees does it save a device id, initialise
 * JVerificationInterface and open MainActivity; declining just closes the screen. On later
 * launches it initialises JVerificationInterface, then either opens MainActivity directly when no
 * login data is stored or asks LoginViewModel to refresh the token using the stored device id. An
 * observer that is set up before the coroutine starts writes the refreshed login back through
 * PageStorageUtils, and an EventBus login-failure message also sends the user on to MainActivity.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.dialog.PrivacyAgreementDialog
import com.melrera.goujinbao.utils.DeviceUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.yanzhenjie.permission.AndPermission
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WelcomeAct : BaseActivity() {
    /**
     * Assigned at the start of initData; because it is lateinit, reading it before then throws.
     */
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so onEventMainThread receives MsgEvent posts
        // only while this activity exists.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).fitsSystemWindows(true)
            .statusBarColor(R.color.white).
            statusBarDarkFont(true, 0.2f).  //使用该属性必须指定状态栏颜色
            init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        //监听token刷新结果
        viewModel.refresh_token?.observe(this, Observer { t ->
            val json = Gson().toJson(t.data)
            // Whatever type t.data has, it is serialized to JSON and parsed back as a LoginEntity,
            // with the TypeToken supplying the target type.
            val loginEntity: LoginEntity = Gson().fromJson(
                json,
                object : TypeToken<LoginEntity>() {}.type
            )
            // Only these nine fields go into the stored login JSON, so a field added to
            // LoginEntity is not saved unless it is also added here.
            val jsonObject = JsonObject()
            jsonObject.addProperty("token", loginEntity.token)
            jsonObject.addProperty("id", loginEntity.id)
            jsonObject.addProperty("level_id", loginEntity.level_id)
            jsonObject.addProperty("mobile", loginEntity.mobile)
            jsonObject.addProperty("name", loginEntity.name)
            jsonObject.addProperty("pic", loginEntity.pic)
            jsonObject.addProperty("sex", loginEntity.sex)
            jsonObject.addProperty("create_at", loginEntity.create_at)
            jsonObject.addProperty("invitation_code", loginEntity.invitation_code)
            var loginData = jsonObject.toString()
            PageStorageUtils.saveloginData(loginData)
            UIHelperUtils.jump(getContext(), MainActivity::class.java)
            finish()
        })

        // All three values are read once, before the delay, so changes made to storage during the
        // 500 ms are not seen by the branches below.
        var first = PageStorageUtils.getFirst_OpenApp(this)
        var loginData = PageStorageUtils.getloginData()
        var uuid = PageStorageUtils.getUuid(this)
        // Because the job runs in viewModelScope, it is cancelled when the ViewModel is cleared.
        viewModel.viewModelScope.launch(Dispatchers.Main){
            delay(500)

            // A stored value of 0 selects the first-launch agreement branch; any other value goes
            // straight to initialisation and the login check.
            if (first == 0){
                //首次启动，显示隐私协议
                var agreementDialog = PrivacyAgreementDialog(getContext())
                agreementDialog.show()
                agreementDialog.setOnSelClickListener(object : PrivacyAgreementDialog.OnSelClickListener {
                    override fun onAgree() {
                        agreementDialog.dismiss()
                        // Marking the first launch as done and saving the device id happen only on
                        // agreement, so a user who declines sees the dialog again on the next
                        // launch.
                        PageStorageUtils.first_OpenApp(getContext())
                        //存储uuid
                        var uuid = DeviceUtils.getDeviceId()
                        LogUtils.d("获取uuid----》",uuid)
                        PageStorageUtils.saveUuid(getContext(), uuid)
                        //极光初始化
                        JVerificationInterface.init(getContext(), 5000) { code, message ->
                            if (code == 8000) {
                                LogUtils.d("------>极光初始化成功.")
                            } else {
                                LogUtils.d("------>极光初始化失败.")
                            }
                        }
                        UIHelperUtils.jump(getContext(), MainActivity::class.java)
                        finish()
                    }

                    override fun onDisagree() {
                        agreementDialog.dismiss()
                        // Declining closes this screen without opening MainActivity.
                        finish()
                    }
                })
            }else{
                //极光初始化
                JVerificationInterface.init(getContext(), 5000) { code, message ->
                    if (code == 8000) {
                        LogUtils.d("------>极光初始化成功.")
                    } else {
                        LogUtils.d("------>极光初始化失败.")
                    }
                }
                //无登录信息直接跳转
                if (loginData == "" || loginData == "null"){
                    LogUtils.d("没有登录信息------------->")
                    UIHelperUtils.jump(getContext(), MainActivity::class.java)
                    finish()
                }else{
                    //有登录信息--》刷新token
                    var map = HashMap<String, String>()
                    map["role"] = "user"
                    // The device_id sent here is the uuid that was saved when the user agreed on
                    // first launch.
                    map["device_id"] = uuid
                    viewModel.Refresh_token(map)
                }
            }
        }
    }

    private fun requestPermission() {
        AndPermission.with(getContext())
            .runtime()
            .permission(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE"
            ).onGranted { permissions ->
                UIHelperUtils.jump(getContext(), MainActivity::class.java)
                finish()
            }
            .onDenied { permissions ->
                UIHelperUtils.jump(getContext(), MainActivity::class.java)
                finish()
            }
            .start()
    }

    override fun initListener() {
    }

    override fun initView() {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val str = event.msg
        // Any other message is ignored, and the screen stays open.
        if (str.equals("EVENT_LOGIN_FAILED")) {
            UIHelperUtils.jump(getContext(), MainActivity::class.java)
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A back press is consumed on key down, so the user cannot leave during the delay or while
        // the token refresh is pending; all other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
