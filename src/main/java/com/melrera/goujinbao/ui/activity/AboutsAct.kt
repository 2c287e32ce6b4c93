/*
 * Shows the about screen, with a white status bar, a localized title, the app version and a back
 * arrow that closes the activity.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.utils.SystemCallUtils
import com.gyf.immersionbar.ImmersionBar

/**
 * 关于我们
 */
class AboutsAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fitsSystemWindows keeps the layout below the status bar, and dark status-bar text stays
        // visible on the white bar.
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_abouts
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_title).text = getString(R.string.aboutus)
        // The label is built by prefixing "version " to whatever SystemCallUtils.getVersionNumber
        // returns for this context.
        findViewById<TextView>(R.id.tv_version).text =
            "version " + SystemCallUtils.getVersionNumber(this)
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
    }

}
