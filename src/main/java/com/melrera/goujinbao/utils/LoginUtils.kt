/*
 * Sends the user toward login and reports one-click login results. isLogin checks the stored login
 * value and opens either the requested screen or JiGuangLoginAct. login checks whether
 * JVerification one-click login is usable and asks for READ_PHONE_STATE, falling back to
 * MobileLoginAct. loginAuth shows the authorization page styled by customUi and turns its result
 * into MsgEvent posts on the default EventBus. Listeners receive "EVENT_ONE_CLICK_LOGIN_SUCCESS"
 * with the returned content or "EVENT_ONE_CLICK_LOGIN_CANCEL", while other results open
 * MobileLoginAct directly.
 */
package com.melrera.goujinbao.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct
import com.melrera.goujinbao.ui.activity.login.MobileLoginAct
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus

object LoginUtils {
    fun isLogin(context: Activity, clazz: Class<*>, bundles: Bundle) {
        val bundle = Bundle()
        bundle.putString("notlogin", "1")
        val user =  PageStorageUtils.getloginData()
        // An empty string or the literal text "null" counts as logged out; both branches forward
        // the caller's bundles unchanged.
        if (user == "" || user == "null") {//没有登录
            UIHelperUtils.jump(context, JiGuangLoginAct::class.java, bundles)
        } else {//登陆
            UIHelperUtils.jump(context, clazz, bundles)
        }
    }

    fun login(context: Context,bundle: Bundle) {
        // The permission request is asynchronous, so login returns before either callback runs;
        // only the granted path reaches loginAuth, which does not receive bundle.
        if (JVerificationInterface.checkVerifyEnable(context)) {
            //检查验证环境
            AndPermission.with(context).runtime().permission(
                Manifest.permission.READ_PHONE_STATE
            )
                .onGranted {
                    //获取到READ_PHONE_STATE权限
                    //请求授权
                    loginAuth(context)
                }
                .onDenied {
                    //读取phone_state失败
                    val msgEvent = MsgEvent()
                    // Both fallback paths post the cancel event before jumping to MobileLoginAct
                    // with the caller's bundle.
                    msgEvent.msg = "EVENT_ONE_CLICK_LOGIN_CANCEL"
                    EventBus.getDefault().post(msgEvent)
                    UIHelperUtils.jump(context,MobileLoginAct::class.java,bundle)
                }
                .start()
        } else {
            //不支持认证
            val msgEvent = MsgEvent()
            msgEvent.msg = "EVENT_ONE_CLICK_LOGIN_CANCEL"
            EventBus.getDefault().post(msgEvent)
            UIHelperUtils.jump(context,MobileLoginAct::class.java,bundle)
        }
    }

    fun loginAuth(context: Context) {
        //设置登录页面监听
        val authPageEventListener = object : AuthPageEventListener() {
            override fun onEvent(cmd: Int, msg: String) {
                LogUtils.d("[onEvent]. [" + cmd + "]message=" + msg)
            }
        }
        // The UI config is set before loginAuth so the authorization page uses it; the listener
        // defined above only logs page events.
        JVerificationInterface.setCustomUIWithConfig(customUi(context));
        JVerificationInterface.loginAuth(
            context,
            true,
            { code, content, operator ->
                LogUtils.d("loginAuth","code" + code)
                // 6000 posts the success event carrying content, and 6002 posts the cancel event;
                // any other code opens MobileLoginAct without a bundle and finishes context when
                // it is an Activity.
                if (code == 6000) {
                    val msgEvent = MsgEvent()
                    msgEvent.msg = "EVENT_ONE_CLICK_LOGIN_SUCCESS"
                    msgEvent.data = content
                    EventBus.getDefault().post(msgEvent)
                } else if (code == 6002)
                {
                    val msgEvent = MsgEvent()
                    msgEvent.msg = "EVENT_ONE_CLICK_LOGIN_CANCEL"
                    EventBus.getDefault().post(msgEvent)
                }else{
                    context.startActivity(
                        Intent(
                            context,
                            MobileLoginAct::class.java
                        )
                    )
                    if (context is Activity) {
                        context.finish()
                    }
                }

            },
            authPageEventListener
        )

    }


    //自定义授权页面
    fun customUi(context: Context): JVerifyUIConfig {
        // Padding converts 5 and 7 dp to pixels with rounding: at density 3.0, h = 5 * 3.0 + 0.5 =
        // 15.5, truncated to 15, and w = 21.5, truncated to 21.
        val density = context.resources.displayMetrics.density
        val h = (5 * density + 0.5f).toInt()
        val w = (7 * density + 0.5f).toInt()
        val landRipBtn = TextView(context)
        landRipBtn.setPadding(w,h,w,h)
        landRipBtn.text = context.resources.getString(R.string.not_login)
        landRipBtn.setTextColor(context.resources.getColor(R.color.black_3))
        landRipBtn.background = context.resources.getDrawable(R.drawable.shape_notlogin)
        landRipBtn.gravity = Gravity.CENTER

        val landLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // These margins are raw pixels, unlike the other button's bottom margin, which goes
        // through SizeUtils.dp2px; the button sits in the top end corner.
        landLayoutParams.topMargin = 40
        landLayoutParams.setMarginEnd(30)
        landLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        landRipBtn.layoutParams = landLayoutParams

        //添加自定义控件
        //登录框
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val ripBtn = TextView(context)
        ripBtn.setPadding(w,h,w,h)
        ripBtn.text = context.resources.getString(R.string.other_login)
        ripBtn.setTextColor(context.resources.getColor(R.color.black_3))
        ripBtn.background = context.resources.getDrawable(R.drawable.shape_notlogin)
        ripBtn.gravity = Gravity.CENTER
        // This button is centered horizontally at the bottom, 100 dp above the parent's bottom
        // edge.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutParams.bottomMargin = SizeUtils.dp2px(100f)
        ripBtn.layoutParams = layoutParams

        // Colors are resolved from app resources here, while images are passed by name.
        return JVerifyUIConfig.Builder()
            .setPrivacyTextCenterGravity(true)   //协议文字居中
            .setPrivacyCheckboxInCenter(true)
            .setNavColor(context.resources.getColor(R.color.orange))
            .setLogoImgPath("icon")
            .setLogoWidth(70)
            .setLogoHeight(70)
            .setNumberColor(context.resources.getColor(R.color.black_3))
            .setLogBtnImgPath("select_jy_login")
            .setUncheckedImgPath("2131558505")
            .setCheckedImgPath("2131558413")
            .setPrivacyCheckboxSize(20)
            .setLogoOffsetY(50)
            .setAppPrivacyColor(context.resources.getColor(R.color.orange),context.resources.getColor(R.color.orange))
            .addCustomView(landRipBtn,true,object : JVerifyUIClickCallback{
                override fun onClicked(context: Context?, view: View?) {

                }
            })
            .addCustomView(ripBtn,true) { _, _ ->
                val bundles = Bundle()
                bundles.putString("notlogin", "1")
                // The jump uses customUi's context rather than the click callback's arguments, and
                // passes notlogin = "1" to MobileLoginAct.
                UIHelperUtils.jump(context,MobileLoginAct::class.java,bundles)
            }
            .build()
    }
}
