/*
 * Wraps Android system services and intents: package lookup, camera, video and document pickers,
 * the browser, runtime permissions, SIM state, the clipboard and version queries. The capture and
 * picker functions start an activity for a result, so the caller's onActivityResult must check the
 * same requestCode. For camera and video, the caller then reads the output from the uri it passed
 * in.
 */
package com.melrera.goujinbao.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.telephony.TelephonyManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ToastUtils

object SystemCallUtils {

    //检测是否已安装某个应用
    fun isInstalled(context: Context, packageName: String): Boolean {
        // Scans every installed package in order and returns true on the first exact name match.
        context.packageManager.getInstalledPackages(0)?.run {
            forEach { if (it.packageName == packageName){ return true } } }
        return false
    }

    //录制小视频
    fun RecordVideo(activity: Activity, requestCode: Int, uri: Uri) {
        Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }.run { activity.startActivityForResult(this, requestCode) }
    }

    //调用系统相机
    fun openCamera(activity: Activity, requestCode: Int, uri: Uri) {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(
                MediaStore.EXTRA_OUTPUT, uri
            )
        }.run { activity.startActivityForResult(this, requestCode) }
    }

    //选中文件
    fun select(activity: Activity, requestCode: Int, type: String){
        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            setType(type)
        }.run { activity.startActivityForResult(this, requestCode) }
    }

    //http打开浏览器
    fun Gobrowser(context: Context, text : String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(text))
        context.startActivity(intent);
    }

    //权限校验，未授权时发起申请，返回申请前的校验结果
    fun getSelfPermission(context: Context, permission: String, requestcode: Int): Int {
        // Returns the result of the check made before any request, so PERMISSION_DENIED comes back
        // even if the user then grants the permission. The user's answer arrives in the activity's
        // onRequestPermissionsResult with requestcode. When the permission is missing, context
        // must be an Activity, or the cast throws.
        val result = ContextCompat.checkSelfPermission(context, permission)
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf<String>(permission),
                requestcode
            )
        }
        return result
    }

    //判断sim是否可用
    fun isTelephonyEnabled(context: Context): Boolean {
        // Returns false when the service is absent or the SIM is in any state other than READY,
        // such as absent or locked.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY
    }

    //复制到剪切板
    fun copy(context: Context, text: String){
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("Label",text);
        cm.setPrimaryClip(mClipData);
        ToastUtils.showShort("已复制");
    }
    //获取系统sdk版本号
    fun getSDKVersionNumber(): Int {
        var sdkVersion: Int
        try {
            // Build.VERSION.SDK holds the API level as a string, so "29" parses to 29. Text that
            // cannot be parsed gives 0.
            sdkVersion = Build.VERSION.SDK.toInt()
        } catch (e: NumberFormatException) {
            sdkVersion = 0
        }
        return sdkVersion
    }

    //获取应用版本名称
    fun getVersionNumber(context: Context): String {
        var versionName: String
        try {
            val packageInfo = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName

        } catch (ignored: PackageManager.NameNotFoundException) {
            // An unknown package name falls back to an empty version name.
            ignored.printStackTrace()
            versionName = ""
        }
        return versionName
    }


}
