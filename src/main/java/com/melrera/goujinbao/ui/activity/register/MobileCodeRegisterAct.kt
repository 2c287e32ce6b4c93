/*
 * Second step of phone registration: it takes the number handed over by the previous screen,
 * requests a verification code, runs a resend countdown, then submits the number with the typed
 * code. initData attaches observers to two LiveData fields of LoginViewModel, and the click
 * listeners start the requests whose replies come back through those observers. The click handlers
 * use viewModel, which initData assigns, so initData must run before any tap. The consent flag
 * isCheck gates both sending a code and submitting. A successful login stores the user fields and
 * moves on to SettingPswAct.
 */
package com.melrera.goujinbao.ui.activity.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_getcode_register.*

/***用户注册页面
 * **/
class MobileCodeRegisterAct : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_getcode_register
    }
    // Consent checkbox state. It starts false, so nothing is sent until the user taps
    // check_consent_agreement, which flips it.
    var isCheck = false
    lateinit var viewModel: LoginViewModel
    // The running countdown, kept so that a later send-code reply can cancel it. onFinish sets it
    // back to null.
    private var timer: CountDownTimer? = null
    var number = ""
    // Seconds shown on the send button. It is reset to 60 both when a countdown starts and when
    // one finishes.
    var secondsLeft = 60
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }


    override fun initView() {
        tv_title.text="手机号注册"
        // Both the extras and the "number" entry are force-unwrapped, so opening this screen
        // without them throws.
        number=intent.extras!!.getString("number")!!
        // The masking reads characters 0 to 2 and 7 to 10, so it needs at least 11 characters.
        // MobileRegisterAct only forwards 11-character input. For example, 12345678901 is shown as
        // 123****8901.
        tv_number.text="已发至绑定手机${
            number.substring(
                0,
                3
            )
        }****${number.substring(7, 11)}"
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The response content is never read, so any emission starts the countdown. Because of the
        // safe call, no observer is attached if the LiveData is null.
        viewModel.loginVerificationData?.observe(this, Observer<BaseEntity<Any>> {
            // Each send-code response starts a 60 s countdown that ticks once a second. The button
            // is disabled on the first tick, so no new request can be sent until onFinish. A reply to
            // a second tap before that tick stops the earlier countdown and starts again from 60.
            timer?.cancel()
            secondsLeft = 60
            // The countdown lasts 60,000 ms in total and ticks every 1,000 ms.
            timer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // secondsLeft is decremented before it is shown, so the label counts 59s, 58s, and
                    // so on.
                    secondsLeft--
                    tv_sendcode.text = secondsLeft.toString() + "s"

                    tv_sendcode.background = resources.getDrawable(R.drawable.shape_gray9)
                    tv_sendcode.alpha = 0.3f
                    tv_sendcode.setTextColor(resources.getColor(R.color.white))
                    tv_sendcode.isEnabled = false
                }

                @SuppressLint("SetTextI18n")
                override fun onFinish() {
                    // The button is re-enabled and restyled so that another code can be requested.
                    secondsLeft = 60
                    tv_sendcode.text = "重新发送"
                    tv_sendcode.background = resources.getDrawable(R.drawable.shape_orage)
                    tv_sendcode.isEnabled = true
                    tv_sendcode.setTextColor(resources.getColor(R.color.orange))
                    tv_sendcode.alpha = 1f
                    timer = null
                }
            }.start()
        })

        // Handles the code-login reply: it converts the data into a LoginEntity, copies selected
        // fields into a new JSON object, saves it and opens password setup.
        viewModel.code_loginData?.observe(this, Observer<BaseEntity<Any>> {
            LogUtils.d("登录返回的结果----->", it)
            // it.data is typed Any, so it is serialised back to JSON and then parsed as
            // LoginEntity.
            val json = Gson().toJson(it.data)
            val loginEntity: LoginEntity = Gson().fromJson(json, object : TypeToken<LoginEntity>() {}.type)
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
            // Only the nine properties added above are stored. Any other LoginEntity fields are
            // dropped.
            PageStorageUtils.saveloginData(jsonObject.toString())
            UIHelperUtils.jump(this,SettingPswAct::class.java)
            // Finishing means Back from the password screen does not return here.
            finish()
        })
    }
    // Sends role, mobile, trimmed code and device id. The reply arrives through the code_loginData
    // observer in initData.
    private fun requestLogin() {
        closeKeyboard()
        val registerMap = java.util.HashMap<String, String>()
        registerMap["role"] = "user"
        registerMap["mobile"] = number
        registerMap["code"] = edit_psw.text.toString().trim()
        registerMap["device_id"] = PageStorageUtils.getUuid(context)
        viewModel.Code_Login(registerMap)
    }

    override fun initListener() {
        tv_User_registration_agreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title","用户协议")
            bundle.putString("url", ConstantsUrlUtils.registerAgreementUrl)
            UIHelperUtils.jump(this,WebAct::class.java,bundle)
        }
        tv_Privacy_policy.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title","隐私政策")
            bundle.putString("url", ConstantsUrlUtils.privacyPolicyUrl)
            UIHelperUtils.jump(this,WebAct::class.java,bundle)
        }
        image_back.setOnClickListener { finish() }
        // Sending a code needs only consent, not any code input.
        tv_sendcode.setOnClickListener {
            if (isCheck){
                val registerMap = java.util.HashMap<String, String>()
                registerMap["role"] = "user"
                registerMap["mobile"] = number
                viewModel.SendLoginVerificationCode(registerMap)
            }else{
                ToastUtils.showShort("请勾选同意" + resources.getString(R.string.user_Agreement) + resources.getString(R.string.and) +
                        resources.getString(R.string.privacy_policy))
            }
        }
        check_consent_agreement.setOnClickListener {
            isCheck = !isCheck
            check_consent_agreement.isSelected = isCheck
        }
        tv_send.setOnClickListener {
            // The code must be exactly 6 characters after trimming. Any other length, not only
            // empty input, shows this toast and stops.
            if (edit_psw.text.toString().trim().length != 6){
                ToastUtils.showShort("验证码不为空")
                return@setOnClickListener
            }
            if (isCheck){
                requestLogin()
            }else{
                ToastUtils.showShort("请勾选同意" + resources.getString(R.string.user_Agreement) + resources.getString(R.string.and) +
                        resources.getString(R.string.privacy_policy))
            }
        }
    }

}
