/*
 * Logs a user in with an SMS code for a phone number passed in through the intent extra "number".
 * initData reads and masks the number, subscribes to two LiveData streams on LoginViewModel and
 * then requests a code right away. A code-sent emission starts a 60-second resend countdown. A
 * login emission turns the response into LoginEntity, saves it as JSON, closes MobileLoginAct and
 * jumps to MainActivity. Fields ed_1 to ed_6 pass focus forward as text arrives and back on
 * delete, and text in ed_6 sends the joined code.
 */
package com.melrera.goujinbao.ui.activity.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.FinishActivityManager
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_codelogin.*

/**
 * 验证码登录
 */
class VerificationCodeAct : BaseActivity() {

    // Phone number from the intent, used unmasked as "mobile" in every request map; only the label
    // shows it masked.
    var number: String = ""
    // Seconds shown on the resend button; each tick lowers it before display, so a fresh countdown
    // first shows "59s", and onFinish resets it to 60.
    var secondsLeft = 60
    // The running countdown, set by the code-sent observer, cleared in onFinish and cancelled in
    // onDestroy.
    var timer: CountDownTimer? = null
    // Assigned in initData; sendCode, requestLogin and the resend tap all call it, so they must
    // run after that assignment.
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // White status bar with dark icons; fitsSystemWindows keeps the layout out from under the
        // status bar.
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_codelogin
    }


    override fun initData() {
        // The !! throws a NullPointerException if the extra is missing, so any caller must pass
        // "number".
        number = intent.extras?.getString("number")!!

        // Keeps characters 0-2 and 7-10, so 13812345678 shows as 138****5678; a number shorter
        // than 11 characters makes substring(7, 11) throw, and characters past the eleventh are
        // dropped.
        tv_moblie_number.text = number.substring(0, 3) + "****" +
                number.substring(
            7, 11
        )

        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        // With the safe call, a null loginVerificationData attaches no observer and no countdown
        // ever runs; each emission builds a new 60 s timer with 1 s ticks and stores it in timer.
        viewModel.loginVerificationData?.observe(this, {
            timer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
                override fun onFinish() {
                    secondsLeft = 60
                    // Once the countdown ends the button is enabled again, so a tap can ask for a
                    // new code.
                    tv_getcode.text = "重新发送"
                    tv_getcode.isEnabled = true
                    tv_getcode.setTextColor(resources.getColor(R.color.black_3))
                    // Cleared so onDestroy has no finished timer to cancel.
                    timer = null
                }

                override fun onTick(millisUntilFinished: Long) {
                    secondsLeft--
                    tv_getcode.text = secondsLeft.toString() + "s"
                    tv_getcode.setTextColor(resources.getColor(R.color.black_3))
                    // Keeps the button disabled for the whole countdown, which blocks the resend
                    // tap handler.
                    tv_getcode.isEnabled = false
                }
            }.start()
        })

        viewModel.code_loginData?.observe(this, {
            // it.data is serialised back to JSON and parsed with a TypeToken, turning whatever
            // generic form the response holds into a LoginEntity.
            val dataJson: String = Gson().toJson(it.data)
            val loginEntity: LoginEntity =
                Gson().fromJson<LoginEntity>(dataJson, object : TypeToken<LoginEntity>() {}.type)
            // Hides the spinner that ed_6 showed when the last field got text.
            progress.visibility = View.GONE
            LogUtils.d("登录返回的结果----->")
            // Nine LoginEntity fields are copied into a flat JSON object, and its string form is
            // what saveloginData stores.
            val json = JsonObject()
            json.addProperty("token", loginEntity.token)
            json.addProperty("id", loginEntity.id)
            json.addProperty("level_id", loginEntity.level_id)
            json.addProperty("mobile", loginEntity.mobile)
            json.addProperty("name", loginEntity.name)
            json.addProperty("pic", loginEntity.pic)
            json.addProperty("sex", loginEntity.sex)
            json.addProperty("create_at", loginEntity.create_at)
            json.addProperty("invitation_code", loginEntity.invitation_code)
            val loginData = json.toString()
            PageStorageUtils.saveloginData(loginData)

            // MobileLoginAct and this screen are finished before the jump, so Back does not lead
            // to either login screen.
            FinishActivityManager.getManager().finishActivity(MobileLoginAct::class.java)
            finish()

            UIHelperUtils.cleanup_jump(this, MainActivity::class.java)
        })
        // The first code is requested as soon as initData runs, with no tap needed.
        sendCode()

    }

    override fun initView() {
        tv_title.text = "验证码"
    }

    // Builds the same role and mobile map as the resend tap handler and asks the view model to
    // send a code; the reply comes back through loginVerificationData.
    private fun sendCode() {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["role"] = "user"
        hashMap["mobile"] = number
        viewModel.SendLoginVerificationCode(hashMap)
    }


    override fun initListener() {
        image_back.setOnClickListener { finish() }

        tv_getcode.setOnClickListener {
            // A new code is requested only when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()) {
                val hashMap: HashMap<String, String> = HashMap()
                hashMap["role"] = "user"
                hashMap["mobile"] = number
                viewModel.SendLoginVerificationCode(hashMap)
            }
        }

        // ed_1 to ed_5 share one pattern: text in a field enables the next one and moves focus to
        // it. A filled field is then disabled so it cannot be edited again. If it is emptied, it
        // is re-enabled and the next field is disabled.
        ed_1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ed_2.isEnabled = true
                    ed_1.clearFocus()
                    ed_2.requestFocus()
                }
            }

            // Runs after onTextChanged, so the next field is already enabled and focused when ed_1
            // is locked.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ed_1.isEnabled = false
                } else {
                    ed_1.isEnabled = true
                    ed_2.isEnabled = false
                }
            }
        })

        ed_2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ed_3.isEnabled = true
                    ed_2.clearFocus()
                    ed_3.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ed_2.isEnabled = false
                } else {
                    ed_2.isEnabled = true
                    ed_3.isEnabled = false
                }
            }
        })

        ed_3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ed_4.isEnabled = true
                    ed_3.clearFocus()
                    ed_4.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ed_3.isEnabled = false
                } else {
                    ed_3.isEnabled = true
                    ed_4.isEnabled = false
                }
            }
        })

        ed_4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ed_5.isEnabled = true
                    ed_4.clearFocus()
                    ed_5.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ed_4.isEnabled = false
                } else {
                    ed_4.isEnabled = true
                    ed_5.isEnabled = false
                }
            }
        })

        ed_5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    ed_6.isEnabled = true
                    ed_5.clearFocus()
                    ed_6.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    ed_5.isEnabled = false
                } else {
                    ed_5.isEnabled = true
                    ed_6.isEnabled = false
                }
            }
        })

        // ed_6 does not hand focus on; it only starts the login.
        ed_6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any text in ed_6 starts the login; the other five fields are not checked, so an
                // empty one simply adds nothing to the code.
                if (s.isNotEmpty()) {
                    progress.visibility = View.VISIBLE
                    requestLogin()
                }
            }

            // Left empty, so ed_6 stays enabled after it is filled.
            override fun afterTextChanged(s: Editable) {

            }
        })

        // ed_2 to ed_6 share one back-step rule: delete pressed in an already empty field
        // re-enables the previous field, moves focus to it and clears its text. That way a single
        // delete both steps back and erases the previous digit.
        ed_2.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                event?.run {
                    // Only ACTION_DOWN acts, so one key press steps back once and not again on
                    // release.
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (ed_2.text.isEmpty()) {
                            ed_1.isEnabled = true
                            ed_1.requestFocus()
                            ed_2.clearFocus()
                            ed_1.setText("")
                        }
                    }
                }
            }
            // Returning false leaves the key event to the field's default handling.
            false
        }

        ed_3.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                event?.run {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (ed_3.text.isEmpty()) {
                            ed_2.isEnabled = true
                            ed_2.requestFocus()
                            ed_3.clearFocus()
                            ed_2.setText("")
                        }
                    }
                }
            }
            false
        }

        ed_4.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                event?.run {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (ed_4.text.isEmpty()) {
                            ed_3.isEnabled = true
                            ed_3.requestFocus()
                            ed_4.clearFocus()
                            ed_3.setText("")
                        }
                    }
                }
            }
            false
        }

        ed_5.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                event?.run {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (ed_5.text.isEmpty()) {
                            ed_4.isEnabled = true
                            ed_4.requestFocus()
                            ed_5.clearFocus()
                            ed_4.setText("")
                        }
                    }
                }
            }
            false
        }

        ed_6.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                event?.run {
                    if (action == KeyEvent.ACTION_DOWN) {
                        if (ed_6.text.isEmpty()) {
                            ed_5.isEnabled = true
                            ed_5.requestFocus()
                            ed_6.clearFocus()
                            ed_5.setText("")
                        }
                    }
                }
            }
            false
        }

    }

    // Hides the keyboard, then sends role, mobile, the six-field code and a device id. The answer
    // arrives through the code_loginData observer in initData.
    private fun requestLogin() {
        closeKeyboard()
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["role"] = "user"
        hashMap["mobile"] = number
        // Each field is trimmed and the texts are joined in order, for example 1,2,3,4,5,6 gives
        // "123456".
        hashMap["code"] = ed_1.text.toString()
            .trim() + ed_2.text.toString().trim() + ed_3.text.toString().trim() +
        ed_4.text.toString().trim() + ed_5.text.toString().trim() + ed_6.text.toString()
            .trim()
        // Device id taken from PageStorageUtils.getUuid with this screen's context.
        hashMap["device_id"] = PageStorageUtils.getUuid(context)

        viewModel.Code_Login(hashMap)

    }

    override fun onDestroy() {
        // A countdown still running would go on touching this screen's views.
        timer?.cancel()
        // The timer is cancelled before the base class's teardown runs.
        super.onDestroy()
    }
}
