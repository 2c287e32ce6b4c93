/*
 * Edits the user's nickname. The current name arrives as the username extra. The confirm button
 * sends role, user_id and the trimmed name to LoginViewModel.updateUsername. The observer on
 * updatenameData then closes the screen with RESULT_OK and the new name under a "name" extra.
 * initData creates viewModel, and the confirm listener set up in initListener only reads it when
 * tapped.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_updatename.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap

class UpdateNameAct : BaseActivity() {
    lateinit var viewModel: LoginViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        val user_name : String? = intent.getStringExtra("username")
        edit_name.setText(user_name)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // When updatenameData is null, no observer is attached. Any emitted value, whatever its
        // content, is treated as success.
        viewModel.updatenameData?.observe(this,{
            ToastUtils.showShort("修改成功")
            LogUtils.d("修改成功-------->")
            viewModel.viewModelScope.launch {
                // Waits 500 ms after the toast before building the result. Because it runs in
                // viewModelScope, it is cancelled if the view model is cleared first.
                delay(500)
                val intent = Intent()
                val bundle = Bundle()
                // The name is read from the field again here, so the result holds the text as it
                // is now, not as it was when the request was sent.
                bundle.putString("name",edit_name.text.trim().toString())
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun initView() {
        tv_title.text = "修改昵称"
    }

    override fun initListener() {
        // The stored login JSON is parsed once, when the listeners are registered. Its id supplies
        // user_id for every update request from this screen.
        val loginEntity = Gson().fromJson(PageStorageUtils.getloginData(), LoginEntity::class.java)
        image_back.setOnClickListener {
            finish()
        }
        //确认更改
        tv_confirm_update.setOnClickListener {
            // Trimming first means a name made only of whitespace is rejected as well.
            if(edit_name.text.trim().toString().isNullOrEmpty()){
                ToastUtils.showShort("请输入昵称")
                return@setOnClickListener
            }
            val map = HashMap<String,String>()
            map["role"] = "user"
            map["user_id"] = loginEntity.id.toString()
            map["name"] = edit_name.text.trim().toString()
            viewModel.updateUsername(map)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_updatename
    }
}
