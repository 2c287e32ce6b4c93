/*
 * First step of phone registration: it collects a phone number and the consent checkbox, then
 * opens MobileCodeRegisterAct with the trimmed number under the key "number". No request is made
 * here. The checks are done in order: empty, then length, then consent. The agreement links open
 * WebAct with a title and a URL.
 */
package com.melrera.goujinbao.ui.activity.register

import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_number_register.*

/***用户获取注册账号页面
 **/
class MobileRegisterAct : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_number_register
    }
    // Consent flag, toggled by check_consent_agreement. It starts false, so the first tap on
    // tv_send with a valid number shows the consent toast.
    var isCheck = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()
    }

    override fun initView() {
        tv_title.text="手机号注册"
    }

    override fun initData() {
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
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
        tv_send.setOnClickListener {
            // The input is trimmed before each check, so spaces alone count as empty.
            if (edit_number.text.toString().trim().isEmpty()){
                ToastUtils.showShort("请输入手机号")
            }else if (edit_number.text.toString().trim().length!=11){
                ToastUtils.showShort("请输入正确的手机号")
            }else{
                if (isCheck){
                    val bundle = Bundle()
                    // The next screen masks this value by character position, so it relies on the
                    // 11-character check above.
                    bundle.putString("number",edit_number.text.toString().trim())
                    UIHelperUtils.jump(this,MobileCodeRegisterAct::class.java,bundle)
                }else{
                    ToastUtils.showShort("请勾选同意" + resources.getString(R.string.user_Agreement) + resources.getString(R.string.and) +
                            resources.getString(R.string.privacy_policy))
                }
            }
        }
        // The view's selected state mirrors isCheck so the checkbox image follows the flag.
        check_consent_agreement.setOnClickListener {
            isCheck = !isCheck
            check_consent_agreement.isSelected = isCheck
        }
    }
}
