/*
 * Shows the details of one balance refund whose id comes from the intent. initData registers the
 * balancerefund_detailsData observer before sending the request with role and id, so the reply is
 * passed to setData. setData fills in the reason, branch, amount and time, and chooses the status
 * row from usage_status.
 */
package com.melrera.goujinbao.ui.activity.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BalanceRefundDetailsEntity
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_balancerefund_details.*

class BalanceRefundDetailsAct : BaseActivity() {
    var id: String = ""
    lateinit var viewModel: PersonViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initData() {
        // If "id" is missing, getString returns null and toString turns it into the text "null",
        // which is then sent as the id. The !! throws if the intent has no extras.
        id = intent.extras!!.getString("id").toString()
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        viewModel.balancerefund_detailsData?.observe(this) {
            // The result is passed to setData first and then logged, so the views are filled even
            // if logging is turned off.
            _progress.visibility = View.GONE
            setData(it.data as BalanceRefundDetailsEntity)
            LogUtils.d("余额券退款详情", (it.data as BalanceRefundDetailsEntity).toString())
        }
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["id"] = id
        viewModel.balanceRefundDetails(map)
    }


    @SuppressLint("SetTextI18n")
    private fun setData(data: BalanceRefundDetailsEntity) {
        tv_Reason_for_refund.text = data.refund_reason
        tv_Refundquantity.text = data.branch_name
        tv_status1.text = "￥" + data.pay_balance
        // create_at must be a numeric string; toLong throws NumberFormatException otherwise.
        tv_status2.text = DateUtils.timestampToDateTime(data.create_at.toLong())
        // Only "1" and "2" show the final status row, with different color and text; "0" hides the
        // second line. "3" and any other value leave the layout's defaults.
        when (data.usage_status) {
            "0" -> {
                iv_line2.visibility = View.GONE
            }
            "1" -> {
                rl_refund_5.visibility = View.VISIBLE
                tv_content5.setTextColor(resources.getColor(R.color.gray_6))
                tv_content5.text = "退款成功"
            }
            "2" -> {
                rl_refund_5.visibility = View.VISIBLE
                tv_content5.setTextColor(resources.getColor(R.color.orange))
                tv_content5.text = "拒绝退款"
            }
            "3" -> {
            }
        }
    }

    override fun initView() {
        tv_title.text = "余额券退款详情"
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_balancerefund_details
    }
}
