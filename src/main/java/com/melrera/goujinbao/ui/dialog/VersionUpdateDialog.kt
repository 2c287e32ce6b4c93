/*
 * Shows a full-width version update dialog filled from a VersionUpdateEntity stored under
 * "version_data" in the Bundle passed to the constructor. onCreate reads the entity, and setData
 * fills the version, size and tip texts and wires the buttons. The close image dismisses the
 * dialog, while the update button opens the entity's url with an ACTION_VIEW intent and leaves the
 * dialog open.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.VersionUpdateEntity

class VersionUpdateDialog(context: Context, bundle: Bundle) : Dialog(context) {
    var bundleData: Bundle? = null

    init {
        bundleData = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_update)
        initLocal()
        // The key must hold a VersionUpdateEntity; if it is missing, the null result cannot be
        // cast to the non-null type and this line throws.
        val data: VersionUpdateEntity =
            bundleData?.getSerializable("version_data") as VersionUpdateEntity
        setData(data)
        LogUtils.d("dialog------->", data)
    }

    /**
     * 设置数据
     */
    private fun setData(data: VersionUpdateEntity) {
        val tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.setText("最新版本: V" + data.version)
        val tv_version_size = findViewById<TextView>(R.id.tv_version_size)
        tv_version_size.setText("版本大小:" + data.size)
        val tv_version_content = findViewById<TextView>(R.id.tv_version_content)
        tv_version_content.setText("更新内容:" + data.tip)
        findViewById<ImageView>(R.id.update_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            val intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(data.url))
            // The choice of app that opens the link is left to the system's resolution of the
            // intent.
            context.startActivity(intent)
        }
    }

    private fun initLocal() {
        window!!.setGravity(Gravity.CENTER_HORIZONTAL)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
    }
}
