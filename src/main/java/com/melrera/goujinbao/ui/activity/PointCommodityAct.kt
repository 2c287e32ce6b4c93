/*
 * Shows a points commodity screen with an empty title, where the confirm button opens a
 * specifications dialog and initData loads nothing.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.dialog.SelectSpecificationsDialog
import com.gyf.immersionbar.ImmersionBar

class PointCommodityAct : BaseActivity() {
    var dialog:SelectSpecificationsDialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // White status bar with dark icons, and the layout fits the system windows.
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text=""
        // Built once here and shown again on every confirm tap.
        dialog=SelectSpecificationsDialog(this)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_confirm_exchange).setOnClickListener {
            if (dialog!=null){
                dialog!!.show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pointcommodity
    }

    override fun initData() {
    }
}
