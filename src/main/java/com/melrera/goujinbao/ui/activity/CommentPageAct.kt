/*
 * An Android screen where the user rates and reviews a purchased package order. initData reads the
 * order id from the intent extras, observes two LiveData streams on PersonViewModel and then
 * requests the package details, whose reply fills the header through setData. The listeners track
 * the star rating, the anonymous toggle, a character counter and attached photos. Photos are kept
 * in two parallel lists, Base64 strings for upload and compressed file paths for the thumbnail
 * adapter, and the upload button hides once three are attached. SubmitComment posts a form map
 * through addComment, and the success observer toasts, broadcasts an EventBus message and closes
 * the screen.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.UserPackageDetailsEntity
import com.melrera.goujinbao.ui.adapter.CommentAddPicAdapter
import com.melrera.goujinbao.ui.dialog.SelCameraOrPhoneDialog
import com.melrera.goujinbao.ui.view.RatingBar
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.GlideEngine
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.PictureUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.greenrobot.eventbus.EventBus

class CommentPageAct : BaseActivity() {
    /**
     * Anonymous flag flipped by the ll_anonymous row and sent as is_anonymous 1 or 0.
     */
    var isCheck = false
    lateinit var selCameraOrPhoneDialog: SelCameraOrPhoneDialog

    /**
     * Base64 text of each attached image, index-aligned with loadpic_list; both lists are appended
     * and removed together so one adapter position addresses both.
     */
    private val pic_list:MutableList<String> = arrayListOf()
    /**
     * Compressed file paths of the attached images, the list the thumbnail adapter displays and
     * the one whose size drives the three-image limit.
     */
    private val loadpic_list: MutableList<String> = arrayListOf()
    lateinit var commentAddPicAdapter: CommentAddPicAdapter

    lateinit var mainViewModel : PersonViewModel

    /**
     * Starts at 5, the same value the rating listener falls back to for anything other than
     * exactly 1 to 4.
     */
    var stars =5  //评分
    var package_order_id : String = ""  //套餐订单id

    var packageData : UserPackageDetailsEntity?  =  null
    override fun getLayoutId(): Int {
        return R.layout.activity_commentpage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override  fun initData(){
        val bundle : Bundle? = intent.extras
        // If the extras or the key are missing, the safe call yields null and toString() turns it
        // into the text "null", which is then sent as the order id by both requests.
        package_order_id = bundle?.getString("order_id").toString()

        mainViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Both observers are registered before getPackageDetails fires, so the reply is delivered
        // here; the safe calls skip registration if a LiveData is null.
        mainViewModel.userPackageDetailsData?.observe(this, Observer { it ->
            packageData =  it.data
            setData(packageData!!)
        })

        // Success path: the server message is toasted, then a MsgEvent tagged
        // EVENT_COMMENT_SUCCESS is posted so subscribers elsewhere can react, and only after that
        // does the screen finish.
        mainViewModel.addCommentData?.observe(this, Observer { it ->
            ToastUtils.showShort(it.message)
            val msg = MsgEvent()
            msg.msg = "EVENT_COMMENT_SUCCESS"
            EventBus.getDefault().post(msg)
            finish()
        })

        getPackageDetails()
    }

    /**
     * Fills the header from the package details; the price text, prefixed with the yuan sign, goes
     * into tv_Numberof_comment.
     */
    private fun setData(packageData: UserPackageDetailsEntity) {
        GlideUtils.displayImageNet(findViewById<ImageView>(R.id.Shop_icon),packageData.pic)
        findViewById<TextView>(R.id.tv_Shopname).setText(packageData.name)
        findViewById<TextView>(R.id.tv_Numberof_comment).setText("￥"+packageData.purchase_price)
    }

    /**
     * commentAddPicAdapter and selCameraOrPhoneDialog are lateinit, so this must run before
     * initListener touches them.
     */
    override fun initView(){
        findViewById<TextView>(R.id.tv_title).setText("评价")
        commentAddPicAdapter = CommentAddPicAdapter()
        findViewById<RecyclerView>(R.id.recyclerview_commentpic).layoutManager =
            WrapContentLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.recyclerview_commentpic).adapter = commentAddPicAdapter

        selCameraOrPhoneDialog = SelCameraOrPhoneDialog(this)
    }

    override fun initListener(){

         findViewById<EditText>(R.id.edit_content).addTextChangedListener(object :TextWatcher{
             override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
             }

             override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
             }

             override fun afterTextChanged(s: Editable?) {
                 // Shows the current length against a fixed 200, e.g. 37 typed characters display
                 // as "37/200"; a null Editable would print "null/200".
                 findViewById<TextView>(R.id.tv_editview_content).setText("${s?.length}/"+"200")
             }
        })

        findViewById<ImageView>(R.id.image_back).setOnClickListener{
            finish()
        }

        findViewById<TextView>(R.id.tv_confirmlogin).setOnClickListener{//提交
            if (ClickUtils.isFastClicks()) {
               SubmitComment()
            }
        }

        // Only exact values 1 to 4 keep their number; any other value, such as 0 or a half step
        // like 2.5, becomes 5 stars.
        findViewById<RatingBar>(R.id.ratingBars).setOnRatingChangeListener{rating ->
            if (rating==1f){
                stars = 1
            }else if (rating==2f){
                stars = 2
            }else if (rating==3f){
                stars = 3
            }else if (rating==4f){
                stars = 4
            }else{
                stars = 5
            }
            findViewById<TextView>(R.id.tv_grade).setText(stars.toString()+"分")
        }

        findViewById<LinearLayout>(R.id.ll_anonymous).setOnClickListener {
            isCheck = !isCheck
            findViewById<ImageView>(R.id.anonymous_select).setSelected(isCheck)
        }

        // The selection listener is set again on every tap, replacing the previous one; the
        // gallery choice passes 1 and the camera choice passes 0 to requestPermission.
        findViewById<TextView>(R.id.tv_uploadpictures).setOnClickListener {
           selCameraOrPhoneDialog.show()
            selCameraOrPhoneDialog.setOnSelClickListener(object :
                SelCameraOrPhoneDialog.OnSelClickListener {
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

        // Removes the same index from both parallel lists, rebinds the adapter and re-shows the
        // upload button when fewer than three remain, e.g. deleting one of three images leaves two
        // and shows the button again.
        commentAddPicAdapter.setDelOnClickListener(object :CommentAddPicAdapter.DelOnClickListener{//删除
            override fun onDel(position: Int) {
                pic_list.removeAt(position)
                loadpic_list.removeAt(position)
                commentAddPicAdapter.setList(loadpic_list)
                if (loadpic_list.size >= 3){
                    findViewById<TextView>(R.id.tv_uploadpictures).visibility = View.GONE
                }else{
                    findViewById<TextView>(R.id.tv_uploadpictures).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Storage and camera groups are requested together for both picker modes; only on grant is the
     * picker opened with the same mode value.
     */
    fun requestPermission(i: Int) {
        AndPermission.with(context)
            .runtime()
            .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
            .onGranted {
                openCamera_Picture(i)
            }
            .onDenied {
                ToastUtils.showShort("你已拒绝访问文件授权，将无法使用图片拍照功能")
            } //不给权限做的事情
            .start()
    }

    private fun openCamera_Picture(i:Int) {
        // Mode 0 shoots one photo with the camera; any other value opens the gallery.
        if (i == 0) {
            PictureSelector.create(this@CommentPageAct)
                .openCamera(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isCompress(true) //是否压缩
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>) {
                        // 结果回调
                        // 图片选择结果回调
                        LogUtils.i("---->result = " + result.size)
                        // Only the first returned item is used, since a camera capture yields a
                        // single photo.
                        if (result.size>0) {
                            // The Base64 string and its path are appended in the same order so the
                            // two lists stay aligned for deletion by position.
                            val data = PictureUtils.imageToBase64(result[0].compressPath)

                            pic_list.add(data)

                            loadpic_list.add(result[0].compressPath)
                            commentAddPicAdapter.setList(loadpic_list)
                            if (loadpic_list.size>=3){
                                findViewById<TextView>(R.id.tv_uploadpictures).visibility =View.GONE
                            }else{
                                findViewById<TextView>(R.id.tv_uploadpictures).visibility = View.VISIBLE
                            }

                            LogUtils.e("图片--------->", result[0].compressPath)
                            LogUtils.e("图片data--------->", data)
                        }
                    }

                    override fun onCancel() {
                        ToastUtils.showShort("获取图片失败")
                    }
                })
        } else {
            PictureSelector.create(this@CommentPageAct)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(3 - pic_list.size)// 最大图片选择数量
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                .isCompress(true) //是否压缩
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>) {
                        // 结果回调
                        // 图片选择结果回调
                        LogUtils.i("---->result = " + result.size)
                        if (result.size>0) {
                            // Each picked image is encoded and appended to both lists; the adapter
                            // and button visibility are refreshed per item, so the state after the
                            // last item is what remains.
                            repeat(result.size){
                                val data = PictureUtils.imageToBase64(result[it].compressPath)
                                pic_list.add(data)
                                loadpic_list.add(result[it].compressPath)
                                commentAddPicAdapter.setList(loadpic_list)
                                if (loadpic_list.size>=3){
                                    findViewById<TextView>(R.id.tv_uploadpictures).visibility =View.GONE
                                }else{
                                    findViewById<TextView>(R.id.tv_uploadpictures).visibility = View.VISIBLE
                                }
                            }
                            LogUtils.e("图片--------->", pic_list)

                        }
                    }

                    // A cancelled gallery pick is silent, unlike the camera path, which shows a
                    // toast.
                    override fun onCancel() {}
                })
        }
    }


    /**
     * Sends the order id with the coordinates held in MainActivity's fields; the reply arrives
     * through the userPackageDetailsData observer and ends in setData.
     */
    private fun getPackageDetails(){
        val map : HashMap<String,String> = HashMap()
        map["role"] = "user"
        map["longitude"] = MainActivity.longitude.toString()
        map["latitude"] = MainActivity.latitude.toString()
        map["id"] = package_order_id
        mainViewModel.getUserPackageDetails(map)
    }

    private fun SubmitComment(){
        closeKeyboard()
        // Text made only of whitespace counts as empty after trim, e.g. "   " gives length 0 and
        // stops with a prompt.
        if (findViewById<EditText>(R.id.edit_content).text.toString().trim().length<1){
            ToastUtils.showShort("请输入评论内容")
            return
        }
        val map : HashMap<String,String> = HashMap()
        map["role"] = "user"
        map["package_order_id"] = package_order_id
        map["stars"] = stars.toString() //星级
        map["content"] = findViewById<EditText>(R.id.edit_content).text.toString().trim()  //评价内容
        map["is_anonymous"] = (if (isCheck) 1 else 0).toString() //是否匿名 1是，0否
        if (pic_list.size>0){
            // The Base64 images are sent as one JSON array string; with no pictures the key is
            // left out entirely.
            map["pic_json_arr"] = Gson().toJson(pic_list) //多张图片编码json格式
        }

        // The outcome is handled by the addCommentData observer registered in initData.
        mainViewModel.addComment(map)
    }

    /**
     * Only forwards to super; picker results reach this screen through the
     * OnResultCallbackListener callbacks instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
