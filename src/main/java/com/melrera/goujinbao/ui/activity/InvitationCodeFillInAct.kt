/*
 * Lets the user type an invitation code and submit it through PersonViewModel. The send button
 * checks the trimmed input and builds a request map. The view model's send_invitecode LiveData
 * then reports the result, which is shown as a toast before the screen closes itself half a second
 * later.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InvitationCodeFillInAct : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_invitationcode_fillin
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "邀请有礼"
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Every emission, success or failure, shows its message and closes the screen. When
        // send_invitecode is null, no observer is attached.
        viewModel.send_invitecode?.observe(this, Observer {
            ToastUtils.showShort(it.message)
            // The 500 ms delay keeps the toast visible before finish. It runs in the ViewModel's
            // scope, which is cancelled once that ViewModel is cleared.
            viewModel.viewModelScope.launch {
                delay(500)
                finish()
            }
        })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_send_invitecode).setOnClickListener {
            closeKeyboard()
            // Submission goes ahead only when ClickUtils.isFastClicks returns true. Otherwise the
            // tap does nothing beyond closing the keyboard.
            if (ClickUtils.isFastClicks()) {
                var code = findViewById<EditText>(R.id.ed_input_code).text
                // Input of only whitespace, such as "  ", trims to length 0 and is rejected here.
                if (code.trim().toString().length == 0) {
                    ToastUtils.showShort("内容不能为空")
                } else {
                    sendInviteCode()
                }
            }
        }

    }

    private fun sendInviteCode() {
        var map = HashMap<String, String>()
        map["role"] = "user"
        var code = findViewById<EditText>(R.id.ed_input_code).text
        map["invitation_code"] = code.trim().toString()
        viewModel.sendInviteCode(map)
    }

    lateinit var viewModel: PersonViewModel

}
