/*
 * Shows the invite-reward screen: the signed-in user's invitation code, a generated QR code, and
 * the number of new recruits fetched through PersonViewModel with an optional campaign period.
 * initData registers the observer and sends the request. Each result is kept in newRecruitsData
 * and drawn by setData, which also swaps the progress view for the content. initView reads the
 * stored login JSON and sends the user to the login screen when none is stored. The save button
 * renders the scroll view into a bitmap and stores it as a poster, the record button passes the
 * count on to InviteRecordAct, and the rule and share buttons only show a toast.
 */
package com.melrera.goujinbao.ui.activity.person

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.entity.NumberofNewRecruitsEntity
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.FileUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_invite_a_prize.*

/**
 * @Description 邀请有礼
 */
class InviteprizeAct : BaseActivity() {
    lateinit var viewModel: PersonViewModel
    // Holds the last loaded result and stays null until the first response arrives.
    var newRecruitsData: NumberofNewRecruitsEntity? = null
    override fun getLayoutId(): Int = R.layout.activity_invite_a_prize

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()

    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Each emission replaces newRecruitsData and redraws the screen from the response's data.
        viewModel.numberofNewRecruits?.observe(this, {
            newRecruitsData = it.data
            setData(it.data!!)
            LogUtils.d("拉新人数------》", it.data.toString())
        })
        // The request sends role=user and id=1.
        val map = hashMapOf<String, String>()
        map["role"] = "user"
        map["id"] = "1"
        viewModel.getNumberofNewRecruits(map)
    }

    // With no start_time, both the label and the time view become INVISIBLE and keep their layout
    // space. Otherwise the period is shown as two converted timestamps joined by "~". The content
    // scroll view becomes visible only here, so it stays hidden until data arrives.
    private fun setData(data: NumberofNewRecruitsEntity) {
        if (data.start_time == null) {
            tv.visibility = View.INVISIBLE
            tv_time.visibility = View.INVISIBLE
        } else {
            tv_time.setText(
                DateUtils.timestampToDate(data.start_time!!.toLong()) + "~" + DateUtils.timestampToDate(
                    data.end_time?.toLong()!!
                )
            )
        }
        tv_people_number.text = data.num
        _progress.visibility = View.GONE
        invite_nestedScrollView.visibility = View.VISIBLE

    }

    override fun initView() {
        tv_title.text = "邀请有礼"
        val loginData = PageStorageUtils.getloginData()
        // Both an empty string and the literal text "null" count as not signed in.
        if (loginData == "" || loginData == "null") {
            UIHelperUtils.jump(this, JiGuangLoginAct::class.java)
        } else {
            // The stored JSON is parsed into LoginEntity only to read invitation_code for display.
            val loginEntity = Gson().fromJson(loginData, LoginEntity::class.java)
            tv_invite_code.text = loginEntity.invitation_code
            GlideUtils.loadQrCode(
                user_qrcode, GlideUtils.createQRCodeBitmap(
                    "https://download.app.example",
                    150,
                    150,
                    "UTF-8",
                    "H",
                    "1",
                    Color.BLACK,
                    Color.WHITE
                )!!
            )
        }

    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        tv_rule.setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        tv_share.setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        tv_save_poster.setOnClickListener {
            // A null poster means the capture failed, so nothing is saved and no toast is shown.
            val poster = saveScreenShot(invite_nestedScrollView)
            if (poster != null) {
                FileUtils.saveBitmap(poster, this)
                ToastUtils.showShort("已保存海报")
            }
        }
        tv_go_inviterecord.setOnClickListener {
            val bundle = Bundle()
            // The count passed as "num" is null if the button is pressed before the first
            // response.
            bundle.putString("num", newRecruitsData?.num)
            UIHelperUtils.jump(this, InviteRecordAct::class.java, bundle)
        }
    }

    // The bitmap's height is the sum of the children's heights rather than the view's own height,
    // so it is as tall as the full content, while the width is the view's. Example: a width of
    // 1080 and one child of height 2400 give a 1080×2400 RGB_565 bitmap at 2 bytes per pixel,
    // about 5.2 MB. If creation or drawing throws, for instance with a zero width or height, the
    // error is printed and null is returned.
    private fun saveScreenShot(scrollView: NestedScrollView): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            var h = 0
            for (i in 0 until scrollView.childCount) {
                h += scrollView.getChildAt(i).height
            }
            // 创建对应大小的bitmap
            bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            scrollView.draw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
}
