/*
 * Screen for signing in with a mobile number and a password. initData fills in the number from the
 * launching intent, reads the "notlogin" extra and starts observing the view model's login result.
 * When a result arrives, its data becomes a LoginEntity and is cut down to nine fields. Those
 * fields are stored through PageStorageUtils, and then the screen either restarts into
 * MainActivity or finishes. initListener checks the input and requires the agreement box to be
 * ticked before requestLogin hands the trimmed, encrypted password to the view model. isCheck and
 * is_visible_gone are toggles that are copied into the selected state of their views.
 */
package com.melrera.goujinbao.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.ui.activity.register.MobileRegisterAct
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_mobilelogin.*
import java.util.HashMap

class PswLoginAct : BaseActivity() {
    var  mobile = ""
    /**
     * Holds the "notlogin" extra; only the value "1" makes the skip button close this screen
     * instead of opening MainActivity.
     */
    var   notlogin = ""
    /**
     * Assigned in initData; requestLogin calls into it, so initData must run before any login is
     * sent.
     */
    lateinit var viewModel: LoginViewModel
    var  isCheck = false
    var  is_visible_gone = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .init()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_mobilelogin
    }
    override fun initView() {

    }

    override fun initData() {
        val bundle: Bundle? = intent.extras
        // This local hides the field of the same name, and the observer below captures it, so how
        // the screen was opened decides where it goes after login.
        val mobile = intent.getStringExtra("mobile")
        if (mobile != null){
            ed_mobile.setText(mobile)
        }
        // With no extras or no such key, toString() on the null result gives the text "null",
        // which the skip button treats like any value other than "1".
        notlogin = bundle?.getString("notlogin").toString()
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // If account_loginData is null, no observer is attached and a successful login never
        // leaves this screen.
        viewModel.account_loginData?.observe(this, Observer<BaseEntity<Any>> { baseEntity ->
            val json = Gson().toJson(baseEntity.data)
            val entity = Gson().fromJson<LoginEntity>(json,object :TypeToken<LoginEntity>(){}.type)

            // Only these nine fields go into the stored record; any other field of the response is
            // dropped.
            var  jsonObject = JsonObject()

            jsonObject.addProperty("token", entity.token)

            jsonObject.addProperty("id", entity.id)

            jsonObject.addProperty("level_id", entity.level_id)

            jsonObject.addProperty("mobile", entity.mobile)

            jsonObject.addProperty("name", entity.name)

            jsonObject.addProperty("pic", entity.pic)

            jsonObject.addProperty("sex", entity.sex)

            jsonObject.addProperty("create_at", entity.create_at)

            jsonObject.addProperty("invitation_code", entity.invitation_code)

            var  entityStr = jsonObject.toString()


            // Saved before either navigation step, so the record is written by the time this
            // screen closes.
            PageStorageUtils.saveloginData(entityStr)

            // Opened with a mobile number: restart into the main screen; otherwise return to the caller
            if (mobile != null){
                UIHelperUtils.cleanup_jump(this, MainActivity::class.java)
            }else{
                finish()
            }
        })

    }
    override fun initListener() {
        tv_User_registration_agreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putString("url", ConstantsUrlUtils.registerAgreementUrl)
            UIHelperUtils.jump(this, WebAct::class.java, bundle)
        }
        tv_Privacy_policy.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "隐私政策")
            bundle.putString("url", ConstantsUrlUtils.privacyPolicyUrl)
            UIHelperUtils.jump(this, WebAct::class.java, bundle)
        }
        tv_notlogin.setOnClickListener {
            if (notlogin == "1"){
                finish()
            }else{
                UIHelperUtils.cleanup_jump(this, MainActivity::class.java)
            }
        }
        // The click only flips isCheck, and tv_send reads that flag rather than the view's
        // selected state.
        check_consent_agreement.setOnClickListener {

            isCheck = !isCheck
            check_consent_agreement.isSelected = isCheck

        }
        tv_send.setOnClickListener{
            // Checks run in order and stop at the first failure: empty number, number not exactly
            // 11 characters (ten digits fails), then a trimmed password shorter than 8 characters.
            if (ed_mobile.text.toString().trim().isEmpty()){
                ToastUtils.showShort("请输入手机号")
                return@setOnClickListener
            }
            if (ed_mobile.text.toString().trim().length != 11){
                ToastUtils.showShort("请输入正确的手机号")
                return@setOnClickListener
            }
            if (ed_psw.text.toString().trim().length < 8){
                ToastUtils.showShort("密码不少于8位")
                return@setOnClickListener
            }

            if (isCheck) {
                requestLogin()
            } else {
                ToastUtils.showShort("请勾选同意"+resources.getString(R.string.user_Agreement)+resources.getString(R.string.and)+resources.getString(
                    R.string.privacy_policy))
            }
        }
        tv_code_login.setOnClickListener {
            UIHelperUtils.jump(this, MobileLoginAct::class.java)
            // Finishing here means Back from the code-login screen does not return to this one.
            finish()
        }
        tv_register.setOnClickListener {
            UIHelperUtils.jump(this, MobileRegisterAct::class.java)
        }
        psw_retrieve.setOnClickListener {
            val intent = Intent(this, RetrievePswAct::class.java)
            intent.putExtra("type",1)
            startActivity(intent)
        }
        // Each click flips between showing the password in plain text and masking it.
        select_visiblegone.setOnClickListener {
            is_visible_gone = !is_visible_gone
            select_visiblegone.isSelected = is_visible_gone
            if (is_visible_gone){
                ed_psw.transformationMethod = (HideReturnsTransformationMethod.getInstance())
                // Puts the cursor back at the end of the text after the transformation is swapped.
                ed_psw.setSelection(ed_psw.text.length)
            }else{
                ed_psw.transformationMethod = (PasswordTransformationMethod.getInstance())
                ed_psw.setSelection(ed_psw.text.length)
            }


        }
    }
    /**
     * The password is trimmed and then encrypted with AES256Util before it goes into the map; the
     * reply comes back through the observer set up in initData.
     */
    private fun requestLogin() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["mobile"] = ed_mobile.text.toString().trim()
        map["password"] = AES256Util.encode(ed_psw.text.toString().trim())
        map["device_id"] = PageStorageUtils.getUuid(getContext())
        viewModel.AccountPsw_Login(map)
    }
}
