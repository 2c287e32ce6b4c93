/*
 * Phone-number login screen that opens VerificationCodeAct only after an 11-character number and a
 * ticked consent box. It also links to registration, password login, one-tap login and the two
 * agreement pages. An optional "notlogin" extra decides whether "not now" just closes this screen
 * or clears back to MainActivity. The screen registers with EventBus in initData and unregisters
 * in onDestroy. While registered, a one-click-login cancel message closes JiGuangLoginAct.
 */
package com.melrera.goujinbao.ui.activity.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.ui.activity.register.MobileRegisterAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.FinishActivityManager
import com.melrera.goujinbao.utils.UIHelperUtils
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MobileLoginAct : BaseActivity() {
    override fun initView() {

    }

    /**
     * Toggled by each checkbox tap; the send button proceeds only while it is true.
     */
    var isCheck = false //是否勾选协议
    var notlogin =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init()
    }

    override fun initData() {
        // Paired with the unregister in onDestroy; without it the @Subscribe handler never
        // receives events.
        EventBus.getDefault().register(this)
        val bundle = intent.extras
         // toString() on a null result gives the text "null", so notlogin is never null; only the
         // value "1" changes behaviour.
         notlogin = bundle?.getString("notlogin").toString()
        LogUtils.d("-------->未登录点击",notlogin)
        //判断当前网络是否支持认证
        if (JVerificationInterface.checkVerifyEnable(this)) {
            // The one-tap entry is made visible only when verification is supported; nothing here
            // hides it otherwise.
            findViewById<TextView>(R.id.tv_jylogin).visibility=View.VISIBLE
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun initListener() {
        //一键登录
        findViewById<TextView>(R.id.tv_jylogin).setOnClickListener {
            UIHelperUtils.jump(this, JiGuangLoginAct::class.java)
            finish()
        }
        //注册
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            UIHelperUtils.jump(this, MobileRegisterAct::class.java)
        }
        //---1--- 暂不登录，先逛一逛（点击）
        findViewById<TextView>(R.id.tv_notlogin).setOnClickListener {
            // With "1" this screen just closes back to its caller; any other value goes through
            // cleanup_jump to MainActivity.
            if (notlogin.equals("1")) {
                finish()
            } else {
                UIHelperUtils.cleanup_jump(this, MainActivity::class.java)
            }
        }
        findViewById<ImageView>(R.id.check_consent_agreement).setOnClickListener {
            isCheck = !isCheck
            // The selected state follows isCheck, so the checkbox image stays in step with the
            // flag.
            findViewById<ImageView>(R.id.check_consent_agreement).setSelected(isCheck)
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            closeKeyboard()
            // Only the trimmed length is checked, e.g. "13800138000" (11) passes, while "
            // 1380013800 " trims to 10 and gets the second message.
            if (findViewById<EditText>(R.id.ed_mobile).text.toString().trim().length == 0) {
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.ed_mobile).text.toString().trim().length != 11) {
                ToastUtils.showShort("请输入正确的手机号")
                return@setOnClickListener
            }
            if (isCheck) {
                // "number" carries the trimmed phone text.
                val bundle = Bundle()
                bundle.putString(
                    "number",
                    findViewById<EditText>(R.id.ed_mobile).text.toString().trim()
                )
                // This screen is not finished here, so Back from the code page returns to it.
                UIHelperUtils.jump(this, VerificationCodeAct::class.java, bundle)
            } else {
                ToastUtils.showShort(
                    "请勾选同意" + resources.getString(R.string.user_Agreement) + resources.getString(
                        R.string.and
                    ) + resources.getString(
                        R.string.privacy_policy
                    )
                )
            }
        }

        //---1--- 用户注册协议
        findViewById<TextView>(R.id.tv_User_registration_agreement).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putString("url", ConstantsUrlUtils.registerAgreementUrl)
            UIHelperUtils.jump(this, WebAct::class.java, bundle)
        }
        //---1--- 隐私政策
        findViewById<TextView>(R.id.tv_Privacy_policy).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "隐私政策")
            bundle.putString("url", ConstantsUrlUtils.privacyPolicyUrl)
            UIHelperUtils.jump(this, WebAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_account_login).setOnClickListener {
            //账号登录
            val bundle = Bundle()
            // Passes the same "notlogin" key and value that this screen itself reads in initData.
            bundle.putString("notlogin", "1")
            UIHelperUtils.jump(this, PswLoginAct::class.java, bundle)
            finish()
        }
    }

    /**
     * MAIN delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val msg = event.msg
        // Every other message is ignored.
        if (msg == "EVENT_ONE_CLICK_LOGIN_CANCEL") {
            //一键登录取消，关闭一键登录页
            FinishActivityManager.getManager().finishActivity(JiGuangLoginAct::class.java)
            LogUtils.i("-----> 一键登录取消，跳转其他登录方式")
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so the destroyed activity receives no further events.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_otherlogin
    }
}
