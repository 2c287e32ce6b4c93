/*
 * Runs a three-step password recovery flow in one activity. Each step opens a new instance of the
 * same activity, and its "type" extra picks which layout section is shown. Step 1 takes an
 * 11-character phone number. Step 2 shows the masked number, then sends and checks a 6-character
 * code through LoginViewModel. Step 3 compares two password fields and submits the reset with the
 * encoded password. Server results come back through LiveData observers set up in initData, and
 * mobile and code are passed forward between steps as Intent extras.
 */
package com.melrera.goujinbao.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.gyf.immersionbar.ImmersionBar

class RetrievePswAct :BaseActivity(){
    lateinit var viewModel: LoginViewModel
    /**
     * Holds the running countdown so onDestroy can cancel it; onFinish sets it back to null once
     * the countdown has ended.
     */
    var timer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }
    /**
     * initView overwrites this from the "type" extra with a default of 0, so the starting value of
     * 1 is never used; only 1 and 2 pick the first two steps, and any other value, including a
     * missing extra, shows the password step.
     */
    var type=1
    var mobile=""
    /**
     * The send button label counts this value down, not millisUntilFinished; it drops by one on
     * each tick and goes back to 60 when the countdown finishes.
     */
    var secondsLeft=60
    var code=""
    override fun getLayoutId() = R.layout.activity_retrieve_psw

    override fun initData() {
        viewModel = ViewModelProvider(this).get<LoginViewModel>(
            LoginViewModel::class.java
        )
        viewModel.resetting_Psw?.observe(this, Observer { baseEntity: BaseEntity<Any>? ->
            ToastUtils.showShort(baseEntity!!.message)
            LogUtils.e("重置密码成功-------->", baseEntity.data)
            // CLEAR_TASK together with NEW_TASK removes every earlier recovery step from the back
            // stack before the password login screen opens with the phone number.
            val intent=Intent(this,PswLoginAct::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("mobile",mobile)
            startActivity(intent)
        })
        viewModel.forgotpasswordCodeData?.observe(
            this,
            Observer { baseEntity: BaseEntity<Any>? ->
                timer = object : CountDownTimer((59*1000+1000).toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        secondsLeft--
                        findViewById<TextView>(R.id.tv_sendcode).text="${secondsLeft}s"
                        findViewById<TextView>(R.id.tv_sendcode).background=resources.getDrawable(R.drawable.shape_notclick)
                        findViewById<TextView>(R.id.tv_sendcode).setTextColor(resources.getColor(R.color.white))
                        // The button stays disabled while counting, so no second code request can
                        // go out until onFinish enables it again.
                        findViewById<TextView>(R.id.tv_sendcode).isEnabled=false
                    }

                    // Resets the counter to 60 and turns the button back into an enabled resend
                    // button.
                    override fun onFinish() {
                        secondsLeft=60
                        findViewById<TextView>(R.id.tv_sendcode).text="重新发送"
                        findViewById<TextView>(R.id.tv_sendcode).background=resources.getDrawable(R.drawable.shape_notclick_orage)
                        findViewById<TextView>(R.id.tv_sendcode).isEnabled=true
                        findViewById<TextView>(R.id.tv_sendcode).setTextColor(resources.getColor(R.color.white))
                        // Once this is null, onDestroy has nothing to cancel, and the next
                        // code-sent result builds a new timer.
                        timer=null

                    }
                }
                timer?.start()

            })
        // A verified code opens step 3. The code field was set from edit_code just before
        // checkingCode ran, so the password step receives the same code it will send with the
        // reset.
        viewModel.checkingCodeData?.observe(this, Observer { baseEntity: BaseEntity<Any>? ->
            LogUtils.d("验证码正确------->")
            val intent = Intent(this, RetrievePswAct::class.java)
            intent.putExtra("type", 3)
            intent.putExtra("code", code)
            intent.putExtra("mobile", mobile)
            startActivity(intent)

        })
    }

    // type 1: enter phone number, type 2: enter verification code, otherwise: set new password
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="密码找回"

        type=intent.getIntExtra("type",0)
        if(type==1) {
            findViewById<LinearLayout>(R.id.type1).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv_name).text=resources.getString(R.string.psw_retrieve)
            findViewById<TextView>(R.id.tv_next_step).text=resources.getString(R.string.next_step)
        }else if(type==2) {
            findViewById<TextView>(R.id.tv_name).text=resources.getString(R.string.psw_retrieve)
            findViewById<TextView>(R.id.tv_next_step).text=resources.getString(R.string.next_step)
            // Step 2 relies on step 1 having checked that this number is exactly 11 characters
            // long.
            mobile = intent.getStringExtra("mobile").toString()
            findViewById<RelativeLayout>(R.id.type2).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv_number).visibility= View.VISIBLE
            // The masked text keeps the first three and last four characters, so 12345678901 is
            // shown as 123****8901; a shorter string would make substring throw.
            findViewById<TextView>(R.id.tv_number).text=
                "已发至绑定手机" + mobile.substring(0, 3) + "****" + mobile
                .substring(7, 11)
        }else {
            mobile = intent.getStringExtra("mobile").toString()
            code = intent.getStringExtra("code").toString()
            findViewById<LinearLayout>(R.id.type3).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv_name).text=resources.getString(R.string.settings_psws)
            findViewById<TextView>(R.id.tv_next_step).text=resources.getString(R.string.complete)
        }
    }
    /**
     * Hides the keyboard and sends role, mobile and the trimmed code. The result arrives only
     * through the checkingCodeData observer, which then opens step 3.
     */
    private fun checkingCode() {
        closeKeyboard()
        val map=HashMap<String,String>()
        map["role"]="user"
        map["mobile"]=mobile
        map["code"]=findViewById<EditText>(R.id.edit_code).text.toString().trim()
        viewModel.checkingCode(map)
    }
    /**
     * Visibility toggles for the two password fields; true means the field shows plain text, and
     * the eye icon's selected state follows the flag.
     */
    var is_visible_gone1 = false
    var is_visible_gone2 = false
    override fun initListener() {
        findViewById<ImageView>(R.id.im_show_hide).setOnClickListener {
            is_visible_gone1 = !is_visible_gone1
            findViewById<ImageView>(R.id.im_show_hide).isSelected=is_visible_gone1
            if (is_visible_gone1){
                findViewById<EditText>(R.id.edit_psw).transformationMethod=HideReturnsTransformationMethod.getInstance()
                // After the transformation method changes, the caret is moved back to the end of
                // the current text.
                findViewById<EditText>(R.id.edit_psw).setSelection(findViewById<EditText>(R.id.edit_psw).text.length)
            }else {
                findViewById<EditText>(R.id.edit_psw).transformationMethod=PasswordTransformationMethod.getInstance()
                findViewById<EditText>(R.id.edit_psw).setSelection(findViewById<EditText>(R.id.edit_psw).text.length)
            }
        }

        findViewById<ImageView>(R.id.im_show_hide2).setOnClickListener {
            is_visible_gone2 = !is_visible_gone2
            findViewById<ImageView>(R.id.im_show_hide2).isSelected=is_visible_gone2
            if (is_visible_gone2){
                findViewById<EditText>(R.id.edit_psw2).transformationMethod=HideReturnsTransformationMethod.getInstance()
                findViewById<EditText>(R.id.edit_psw2).setSelection(findViewById<EditText>(R.id.edit_psw2).text.length)
            }else {
                findViewById<EditText>(R.id.edit_psw2).transformationMethod=PasswordTransformationMethod.getInstance()
                findViewById<EditText>(R.id.edit_psw2).setSelection(findViewById<EditText>(R.id.edit_psw2).text.length)
            }
        }
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_sendcode).setOnClickListener {
            // A send-code request goes out only when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()) {
                val map = HashMap<String,String>()
                map["role"]="user"
                map["mobile"]=mobile
                viewModel.forgotpassword_SendCode(map)
            }
        }
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {
            // Each step checks its own inputs first, and an empty field gets a different toast
            // from a wrong-length field.
            if (type==1){
                if (findViewById<EditText>(R.id.edit_number).text.toString().trim().length==0) {
                    ToastUtils.showShort("请输入手机号")
                    return@setOnClickListener
                }
                // Only the length is checked here, so any 11 characters pass, digits or not.
                if (findViewById<EditText>(R.id.edit_number).text.toString().trim().length!=11) {
                    ToastUtils.showShort("请输入正确的手机号")
                    return@setOnClickListener
                }
            }else if (type==2){
                if (findViewById<EditText>(R.id.edit_code).text.toString().trim().length==0) {
                    ToastUtils.showShort("请输入验证码")
                    return@setOnClickListener
                }
                if (findViewById<EditText>(R.id.edit_code).text.toString().trim().length!=6) {
                    ToastUtils.showShort("请输入正确的验证码")
                    return@setOnClickListener
                }
                // Step 2 returns right after sending the check and does not start an activity
                // itself, because step 3 opens only when the checkingCodeData observer fires.
                code = findViewById<EditText>(R.id.edit_code).text.toString().trim()
                checkingCode()
                return@setOnClickListener
            }
            // From step 1, this Intent opens step 2 with the trimmed phone number as "mobile".
            val intent=Intent(this,RetrievePswAct::class.java)
            when(type){
                1 ->{
                    intent.putExtra("mobile",findViewById<EditText>(R.id.edit_number).text.toString().trim())
                    intent.putExtra("type",2)
                }
                2 ->{

                    intent.putExtra("type",3)
                }
                else ->{
                   // Both fields are trimmed before they are compared, so spaces at either end do
                   // not count as a mismatch.
                   if (findViewById<EditText>(R.id.edit_psw).text.toString().trim()
                       !=
                       findViewById<EditText>(R.id.edit_psw2).text.toString().trim()) {
                       ToastUtils.showShort("密码不一致")
                       return@setOnClickListener
                   }
                   // The reset request combines the mobile and code carried in from the earlier
                   // steps with the new password.
                   val map=HashMap<String,String>()
                   map["role"]="user"
                   map["mobile"]=mobile
                   map["code"]=code
                   // The password is encoded with AES256Util before it goes into the request map.
                   map["password"]=AES256Util.encode(findViewById<EditText>(R.id.edit_psw2).text.toString().trim())
                    // The reply is handled by the resetting_Psw observer, which sends the user to
                    // the login screen, so this branch returns without starting an activity.
                    viewModel.resetting_Psw(map)

                   return@setOnClickListener
               } }
            startActivity(intent)
        }
    }


    override fun onDestroy() {
        // A countdown still running would go on touching this screen's views.
        timer?.cancel()
        super.onDestroy()
    }
}
