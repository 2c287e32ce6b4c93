/*
 * Shows the signed-in user's account settings and lets them change their name and avatar, log out,
 * or open the agreement, privacy, about and account-removal pages. The screen fills its views from
 * the login JSON stored through PageStorageUtils. A name returned by UpdateNameAct, or an avatar
 * URL returned by the view model, is written back into that JSON through saveData. An avatar
 * change runs from the dialog through a runtime permission request, the picture picker, base64
 * encoding and LoginViewModel.updateUserIcon, and the LiveData observer then shows and stores the
 * new picture. Leaving through closeAct posts an update event if the name was changed.
 */
package com.melrera.goujinbao.ui.activity.person

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.AboutsAct
import com.melrera.goujinbao.ui.activity.AccountLogoffAct
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.ui.activity.UpdateNameAct
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.ui.dialog.SelCameraOrPhoneDialog
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.GlideEngine
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.PictureUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import org.greenrobot.eventbus.EventBus

class UserInfoAct : BaseActivity() {

    /**
     * Request code passed to startActivityForResult when opening UpdateNameAct, and matched in
     * onActivityResult.
     */
    private val REQUEST_UPDATE_NAME = 1
    private val REQUEST_UPDATE_ICON = 2
    /**
     * Set to 1 only when a name comes back from UpdateNameAct; closeAct reads it to decide whether
     * to post EVENT_UPDATE_USERDATA. An avatar change leaves it unchanged.
     */
    var update = 0

    /**
     * Assigned in initData; the logout click handler and updateIcon both call it, so it must be
     * assigned before those run.
     */
    lateinit var viewModel: LoginViewModel

    /**
     * Created in initView and reused by openDialog each time the avatar row is tapped.
     */
    lateinit var selCameraOrPhoneDialog: SelCameraOrPhoneDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true,0.2f).init()
    }

    override fun initData() {
        // ViewModelProvider scoped to this activity returns the same LoginViewModel instance
        // across configuration changes, so observers attach to one shared set of LiveData.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The observer ignores the response body: any value posted here clears the stored login
        // data and jumps to MainActivity through cleanup_jump.
        viewModel.login_logout?.observe(this, Observer<BaseEntity<Any>> {
            PageStorageUtils.cleanloginData()
            UIHelperUtils.cleanup_jump(this@UserInfoAct,MainActivity::class.java)
        })
        viewModel.updateUserIconData?.observe(this,Observer<BaseEntity<Any>>{
            // The response data is cast to a list of strings, and only index 0 is used as the new
            // avatar URL, so the list needs at least one entry.
            val icon = it.data as ArrayList<String>
            LogUtils.d("修改头像成功----------->",icon[0])
            GlideUtils.displayImageNetCircle(findViewById<ImageView>(R.id.user_icon),icon[0])
            // Mode 1 keeps the stored name and replaces only pic with the returned URL.
            saveData(1, "", icon[0])
        })
    }

    override fun initView() {
        // The code treats an empty string or the literal text null as signed out.
        val information = PageStorageUtils.getloginData()
        val gson = Gson()
        val bean = gson.fromJson(information, LoginEntity::class.java)
        findViewById<TextView>(R.id.tv_title).text = "账户设置"
        // When signed out, the only change is hiding the logout button; the name, number and
        // avatar views keep their layout defaults.
        if (information==""||information=="null"){
            findViewById<TextView>(R.id.tv_confirmlogin).visibility = View.GONE
        }else{
            GlideUtils.displayImageNetCircle(findViewById<ImageView>(R.id.user_icon),bean.pic)
            findViewById<TextView>(R.id.user_name).text = bean.name
            findViewById<TextView>(R.id.user_number).text = bean.mobile
        }
        selCameraOrPhoneDialog=SelCameraOrPhoneDialog(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the name request is handled, and its extras are expected to
        // carry the key "name".
        if(resultCode == RESULT_OK && requestCode==REQUEST_UPDATE_NAME){
            val extras: Bundle = data?.extras!!
            val returnName=extras.getString("name")
            update = 1
            val userName = findViewById<TextView>(R.id.user_name)
            userName.text = returnName
            // Mode 0 stores the new name and keeps the current pic.
            saveData(0,returnName,"")
        }
    }

    /**
     * Rebuilds the stored login JSON from the current copy. When i is 0, name is replaced and pic
     * is kept; for any other i, the name is kept and pic is replaced with icon. Only these nine
     * properties are written, so the saved JSON holds exactly these keys. Example: saveData(1, "",
     * url) keeps the stored name and sets pic to url.
     */
    private fun saveData(i: Int,name:String?,icon:String?) {
        val information = PageStorageUtils.getloginData()
        val gson = Gson()
        val bean = gson.fromJson(information, LoginEntity::class.java)
        val updateInformation = JsonObject()
        updateInformation.addProperty("token", bean.token)
        updateInformation.addProperty("id", bean.id)
        updateInformation.addProperty("level_id", bean.level_id)
        updateInformation.addProperty("mobile", bean.mobile)
        updateInformation.addProperty("create_at", bean.create_at)
        updateInformation.addProperty("sex", bean.sex)
        updateInformation.addProperty("invitation_code", bean.invitation_code)
        if (i == 0) {
            updateInformation.addProperty("name", name)
            updateInformation.addProperty("pic", bean.pic)
        } else {
            updateInformation.addProperty("name",bean.name)
            updateInformation.addProperty("pic", icon)
        }
        PageStorageUtils.saveloginData(updateInformation.toString())
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener { view: View? ->
            closeAct() }

        // Sends role=user to the logout call; the reply is handled by the login_logout observer
        // set up in initData.
        findViewById<TextView>(R.id.tv_confirmlogin).setOnClickListener(View.OnClickListener {
            val map = HashMap<String, String>()
            map["role"] = "user"
            viewModel.login_Logout(map)
        })

        findViewById<RelativeLayout>(R.id.rl_icon).setOnClickListener(View.OnClickListener { view: View? ->
            openDialog()
        })

        // Passes the currently displayed name as the "username" extra; the edited name comes back
        // through onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener(View.OnClickListener { view: View? ->
            val intent: Intent = Intent(this, UpdateNameAct::class.java)
            intent.putExtra("username",findViewById<TextView>(R.id.user_name).text.toString())
            startActivityForResult(intent, REQUEST_UPDATE_NAME)
        })

        findViewById<RelativeLayout>(R.id.rl_number).setOnClickListener(View.OnClickListener { view: View? ->

        })

        // The address and bank card rows both only show the same short toast.
        findViewById<TextView>(R.id.tv_user_address).setOnClickListener(View.OnClickListener { ToastUtils.showShort("功能即将上线") })

        findViewById<TextView>(R.id.tv_user_bankcard).setOnClickListener(View.OnClickListener { ToastUtils.showShort("功能即将上线") })

        // WebAct receives its page title and URL through the "title" and "url" bundle keys.
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener(View.OnClickListener {
            //跳转注册协议
            val bundle = Bundle()
            bundle.putString("title", "用户协议")
            bundle.putString("url", ConstantsUrlUtils.getRegisterAgreementUrl())
            UIHelperUtils.jump(this@UserInfoAct, WebAct::class.java, bundle)
        })
        findViewById<TextView>(R.id.tv_aboutus).setOnClickListener(View.OnClickListener {
            UIHelperUtils.jump(this@UserInfoAct, AboutsAct::class.java) //关于我们
        })

        findViewById<TextView>(R.id.tv_user_logoff).setOnClickListener(View.OnClickListener {
            UIHelperUtils.jump(this@UserInfoAct, AccountLogoffAct::class.java, Bundle()) //账户注销
        })

        findViewById<TextView>(R.id.tv_The_Privacy).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "隐私政策")
            bundle.putString("url", ConstantsUrlUtils.getPrivacyPolicyUrl())
            UIHelperUtils.jump(this@UserInfoAct, WebAct::class.java, bundle)
        })
    }

    /**
     * Builds the upload request from the stored user id plus the base64 image. The reply arrives
     * through the updateUserIconData observer, which updates the view and the stored login data.
     */
    private fun updateIcon(icon:String){
        val information = PageStorageUtils.getloginData()
        val gson = Gson()
        val bean = gson.fromJson(information, LoginEntity::class.java)
        val map: HashMap<String, String> = HashMap<String, String>()
        map["role"] = "user"
        map["user_id"] = bean.id.toString()
        map["pic"] = icon//上传的图片（base64）
        viewModel.updateUserIcon(map)
    }

    /**
     * A source of 0 opens the camera; any other value opens the gallery in single-select mode,
     * which returns as soon as one image is picked. Both paths compress the image and
     * base64-encode the compressed file.
     */
    private fun openCamera_Picture(source : Int){
        if(source==0){
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: MutableList<LocalMedia?>) {
                        LogUtils.i("---->result = " + result.size)
                        if (result.size > 0) {
                            // compressPath is read because isCompress(true) is set above; only the
                            // first result is uploaded.
                            val data: String? = PictureUtils.imageToBase64(result[0]?.compressPath)
                            updateIcon(data!!)
                            LogUtils.e("图片--------->", result[0]?.compressPath)
                            LogUtils.e("图片data--------->", data)
                        }
                    }

                    // A cancelled camera capture shows a toast, while a cancelled gallery pick
                    // does nothing.
                    override fun onCancel() {
                        //取消
                        ToastUtils.showShort("获取图片失败")
                    }
                })
        }else{
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: MutableList<LocalMedia?>) {
                        LogUtils.i("---->result = " + result.size)
                        if (result.size > 0) {
                            val data:String? = PictureUtils.imageToBase64(result[0]?.compressPath)
                            updateIcon(data!!)
                            LogUtils.e("图片--------->", result[0]?.compressPath)
                            LogUtils.e("图片data--------->", data)
                        }
                    }

                    override fun onCancel() {
                        //取消
                    }
                })
        }
    }

    /**
     * Requests the storage and camera groups together for both sources. The picker opens only from
     * the granted callback; a denial just shows a toast.
     */
    private fun requestPermission(source : Int){
        AndPermission.with(context)
            .runtime()
            .permission(Permission.Group.STORAGE,Permission.Group.CAMERA)
            .onGranted {
               openCamera_Picture(source)
            }
            .onDenied {
                ToastUtils.showShort("你已拒绝访问文件授权，将无法使用图片拍照功能")
            }.start()
    }


    /**
     * The listener is set again on every open, after show(). Picture maps to source 1 (gallery)
     * and camera to source 0. Each choice starts the permission request, then dismisses the
     * dialog.
     */
    private fun openDialog() {
        selCameraOrPhoneDialog.show()
        selCameraOrPhoneDialog.setOnSelClickListener(object : SelCameraOrPhoneDialog.OnSelClickListener{
            override fun onPicture() {
                requestPermission(1)
                selCameraOrPhoneDialog.dismiss()
            }

            override fun onCamera() {
                requestPermission(0)
                selCameraOrPhoneDialog.dismiss()
            }
        })
    }

    /**
     * Posts the message on the default EventBus only when update is 1, then finishes the activity.
     */
    private fun closeAct(){
        if (update == 1) {
            val msg = MsgEvent()
            msg.msg = "EVENT_UPDATE_USERDATA"
            EventBus.getDefault().post(msg)
        }
        finish()
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through closeAct, so the update event is also posted on a hardware
        // back press; the key event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAct()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Layout inflated for this screen; every findViewById lookup in this class expects its ids to
     * exist in it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

}
