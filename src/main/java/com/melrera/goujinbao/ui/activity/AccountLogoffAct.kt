/*
 * Shows the account-deletion screen: a fixed notice, a link that opens the deletion terms in
 * WebAct, and a confirm button that asks again in a dialog. Confirming sends role=user through
 * PersonViewModel.logoffAccount. The activity observes accountlogoffData for the reply; when a
 * value arrives it toasts the message, clears the stored login data, then goes to MainActivity
 * after 500 ms. Because viewModel is lateinit, initData must run before the dialog's positive
 * button is pressed, or that click throws.
 */
package com.melrera.goujinbao.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 账号注销
 */
class AccountLogoffAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }


    lateinit var viewModel: PersonViewModel

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // The safe call means that if accountlogoffData is null here, no observer is attached and
        // a logoff reply changes nothing on screen.
        viewModel.accountlogoffData?.observe(this, {
            ToastUtils.showShort(it.message)
            // Login data is cleared on every emission; the reply's content is only shown in the
            // toast, never checked.
            PageStorageUtils.cleanloginData()
            // The inner launch runs on Main and delays 500 ms before cleanup_jump, so the toast is
            // shown before the screen changes.
            viewModel.viewModelScope.launch {
                launch(context = Dispatchers.Main) {
                    delay(500)
                    UIHelperUtils.cleanup_jump(this@AccountLogoffAct, MainActivity::class.java)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_logoff
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_title).text = "账号注销"
        findViewById<TextView>(R.id.tv_agreement).text = "<<账号注销相关问题须知>>"

        findViewById<TextView>(R.id.tv_logoff_content).text = "【特别提示】" +
                "注销购劲爆账户为不可恢复的操作，注销帐号后您将无法再使用本购劲爆账户或找回您浏览、关注、添加、绑定的任何内容或信息(即使您使用相同的手机号码再次注册并使用购劲爆)。请确保您所申请注销的购劲爆账户是您本人创建并由本公司提供给您本人的帐号。您应当依照本公司规定的程序或网站上的提示注销购劲爆账户，并请确认与本购劲爆账户相关的所有服务均已进行妥善处理。注销完成后，我们会在捡便宜的前台系统中去除您的个人信息，使您的个人信息保持不可被检索、访问的状态，或对您的个人信息进行匿名化处理。同时请您知悉并理解，根据我国《电子商务法》规定：商品和服务信息、交易信息保存时间自交易完成之日起不少于三年。因此，出于财务、审计、争议解决等目的需要，你个人账户中的商品和服务信息、交易信息将被保存不少于三年。在超出保存期间后，我们会进行删除或进行匿名化处理。"

    }

    override fun initListener() {

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "账号注销相关问题须知")
            // WebAct receives the page under the keys "title" and "url"; the URL comes from
            // ConstantsUrlUtils.
            bundle.putString("url", ConstantsUrlUtils.getAccountLogoffUrl())
            UIHelperUtils.jump(
                this, WebAct::class.java,
                bundle
            )
        }

        findViewById<TextView>(R.id.tv_confirmlogoff).setOnClickListener {
            // The dialog opens only when ClickUtils.isFastClicks returns true; otherwise the tap
            // does nothing.
            if (ClickUtils.isFastClicks()) {
                showLogoffDialog()
            }
        }

        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }

    }

    private fun showLogoffDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确定注销账号吗?")
        builder.setMessage("账号注销后将无法找回，无法查看收藏记录及订单信息")
        // Being cancelable, the back key dismisses the dialog without sending any request.
        builder.setCancelable(true)

        // Only role=user is sent; the result comes back through the accountlogoffData observer set
        // up in initData.
        builder.setPositiveButton("继续注销") { dialog, which ->
            val map = HashMap<String, String>()
            map["role"] = "user"
            viewModel.logoffAccount(map)
        }

        // A null listener means this button just dismisses the dialog.
        builder.setNegativeButton("暂不注销",null)

        builder.show()

    }

}
