/*
 * Shows why an order verification failed. It reads the text from the launching intent's
 * "errorMessage" extra, and both the back image and the complete button just close the screen.
 * onCreate also applies a red status bar with dark icons through ImmersionBar.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 核销订单失败页面
 */
class OrderVerificationFailAct : BaseActivity() {
    var errorMessage: String=""
    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_complete).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_order_verification_fail

    override fun initView() {
    }

    override fun initData() {
        val bundle = intent.extras
        // Callers must launch this screen with extras; a missing "errorMessage" key yields an
        // empty string.
        errorMessage=bundle!!.getString("errorMessage","")
        findViewById<TextView>(R.id.tv_error).text=errorMessage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.red)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

}
