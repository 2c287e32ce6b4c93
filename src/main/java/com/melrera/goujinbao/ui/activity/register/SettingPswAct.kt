/*
 * Lets a newly registered user set a password or skip straight to the main screen. initData gets
 * LoginViewModel and watches its settings_psw result, initView disables the complete button, and
 * initListener wires the back, skip, show/hide, length-check and submit actions. A submit sends
 * role "user" and the AES256Util-encoded, trimmed password through Setting_Psw. When settings_psw
 * emits, a toast appears and MainActivity opens 500 ms later through cleanup_jump.
 */
package com.melrera.goujinbao.ui.activity.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_registersettingpsw.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingPswAct : BaseActivity() {
    //    显示密码默认不显示
    var is_visible_gone = false
    /**
     * Assigned in initData and used by the complete button's click to send the request.
     */
    lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Any value from settings_psw counts as success. If settings_psw is null, no observer is
        // attached.
        viewModel.settings_psw?.observe(this, Observer {
            ToastUtils.showShort("设置密码成功")

            // The delay runs in viewModelScope, so clearing the view model within the 500 ms
            // cancels the jump; the inner launch keeps the jump on the main thread.
            viewModel.viewModelScope.launch {
                launch(Dispatchers.Main) {
                    delay(500)
                    UIHelperUtils.cleanup_jump(this@SettingPswAct, MainActivity::class.java)
                }
            }
        })
    }

    override fun initView() {
        tv_title.text = "注册"
        // The button stays off until the text watcher counts at least 8 characters.
        tv_complete.isEnabled = false
        closeKeyboard()
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }

        tv_register_skip.setOnClickListener {
            // The jump runs only when ClickUtils.isFastClick returns true.
            if (ClickUtils.isFastClick()) {
                UIHelperUtils.cleanup_jump(this@SettingPswAct, MainActivity::class.java)
            }
        }

        im_show_hide.setOnClickListener {
            is_visible_gone = !is_visible_gone

            im_show_hide.isSelected = is_visible_gone

            if (is_visible_gone) {
                edit_psw.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                edit_psw.setSelection(edit_psw.text.length)
            } else {
                edit_psw.transformationMethod = PasswordTransformationMethod.getInstance()
                edit_psw.setSelection(edit_psw.text.length)
            }
        }

        edit_psw.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both callbacks apply the same rule, length above 7: "abcdefg" (7) disables the
                // button and "abcdefgh" (8) enables it. A null s throws here.
                if (s!!.length > 7) {
                    tv_complete.isEnabled = true
                    tv_complete.background = resources.getDrawable(R.drawable.shape_notclick_orage)
                } else {
                    tv_complete.background = resources.getDrawable(R.drawable.shape_notclick)
                    tv_complete.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 7) {
                    tv_complete.isEnabled = true
                    tv_complete.background = resources.getDrawable(R.drawable.shape_notclick_orage)
                } else {
                    tv_complete.background = resources.getDrawable(R.drawable.shape_notclick)
                    tv_complete.isEnabled = false
                }
            }
        })

        tv_complete.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                val map = HashMap<String, String>()
                map["role"] = "user"
                // The watcher counts untrimmed text, so "abcdefg " (8 with a space) enables the
                // button but only 7 characters are encoded.
                map["password"] = AES256Util.encode(edit_psw.text.toString().trim())
                viewModel.Setting_Psw(map)
            }
        }
    }

    override fun getLayoutId(): Int {
        // This layout supplies the synthetic views used above, such as edit_psw and tv_complete.
        return R.layout.activity_registersettingpsw
    }
}
