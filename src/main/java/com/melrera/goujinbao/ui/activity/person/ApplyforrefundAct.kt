/*
 * Shows a refund request form for one order and submits it. The order id and type come from the
 * intent extras. The type picks the adapter and title installed by setItem, and the entity class
 * that fetched refund content is parsed into. initData registers two observers on PersonViewModel
 * and then requests the refund content: one fills the count, amount and list, the other shows a
 * success dialog and moves to RefundDetailsAct. initView must run before initData and
 * initListener, since both use refundreason_adapter, which initView creates.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.GetRefundContentEntity
import com.melrera.goujinbao.entity.GetRefundCouponEntity
import com.melrera.goujinbao.entity.GetRefundIndustryPaymentEntity
import com.melrera.goujinbao.ui.adapter.RefundCouponsAdapter
import com.melrera.goujinbao.ui.adapter.RefundIndustryPaymentsAdapter
import com.melrera.goujinbao.ui.adapter.RefundPackageAdapter
import com.melrera.goujinbao.ui.adapter.RefundReasonAdapter
import com.melrera.goujinbao.ui.dialog.RefundApply_Success_Dialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_apply_for_refund.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ApplyforrefundAct: BaseActivity() {

    var order_id = ""
    /**
     * Only "package" and "coupons" are matched; any other value, including a missing one, takes
     * the industry payment branch everywhere.
     */
    var order_type = ""

    /**
     * Stays empty until a reason is tapped; send_RefundApply refuses to send while it is empty.
     */
    var reason_refund = ""
    lateinit var viewModel: PersonViewModel
    /**
     * Of the three content adapters below, only the one matching order_type is ever initialized,
     * so reading another would throw.
     */
    lateinit var refundreason_adapter: RefundReasonAdapter
    lateinit var refundPackageAdapter: RefundPackageAdapter
    lateinit var refundCouponAdapter: RefundCouponsAdapter
    lateinit var refundIndustryPaymentsAdapter: RefundIndustryPaymentsAdapter

    var first = 0

    lateinit var dialog: RefundApply_Success_Dialog


    /**
     * The tapped entry is sent verbatim as reason_refund, so these texts are what the server
     * receives.
     */
    var refund_reason_list = listOf(
        "计划有变，更换场景消费", "没看清平台规则，使用时发现限制多",
        "买多了/买错了", "朋友/网评不好",
        "预约不上", "商家营业但不允许使用",
        "商家停业/装修/转让", "商家接受平台团购价线下支付",
        "套餐与实际的服务不符", "其他渠道价格更优惠",
        "到店核销不了有异常", "其他因素"
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarColor(R.color.white)
            fitsSystemWindows(true)
            statusBarDarkFont(true, 0.2f) //后面的数字是透明度，0-1
        }.init()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_apply_for_refund
    }

    override fun initData() {
        val bundle = this.intent.extras
        // A missing extra makes getString return null, and calling toString on null yields the
        // text "null", not an empty string.
        order_id = bundle?.getString("order_id").toString()
        order_type = bundle?.getString("order_type").toString()
        // Must follow reading order_type, since the adapter choice depends on it, and must precede
        // the content observer, which uses that adapter.
        setItem()
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        viewModel.refund_apply?.observe(this,{
            dialog.show()
            // The dialog stays up for 800 ms. Then RefundDetailsAct opens with the same order id
            // and type, and finish removes this form from the back stack.
            viewModel.viewModelScope.launch {
                delay(800)
                dialog.dismiss()

                val bundle = Bundle().apply {
                    putString("order_id", order_id)
                    putString("order_type", order_type)
                }
                UIHelperUtils.jump(context, RefundDetailsAct::class.java, bundle)
                finish()
            }
        })
        viewModel.refund_content?.observe(this,{ it ->
            val data: Any? = it.data
            if (order_type == "package") {
                // data is untyped, so it is serialized back to JSON and reparsed to get the typed
                // entity.
                val json = Gson().toJson(data)
                val entity: GetRefundContentEntity =
                    Gson().fromJson(json, object : TypeToken<GetRefundContentEntity?>() {}.type)

                // Amount equals refundable count times unit price; for example, a count of 3 and a
                // price of "19.90" give 59.70, keeping the price's two decimal places.
                val money: BigDecimal =
                    BigDecimal(entity.can_refund_number.toString()).multiply(
                        BigDecimal(entity.purchase_price)
                    )

                tv_refund_num.text = entity.can_refund_number.toString()
                tv_refund_money.text = "￥$money"

                refundPackageAdapter.setList(listOf(entity))

            } else if (order_type == "coupons") {
                val json = Gson().toJson(data)
                val entity: GetRefundCouponEntity =
                    Gson().fromJson(json, object : TypeToken<GetRefundCouponEntity?>() {}.type)
                tv_refund_num.text = entity.can_refund_number
                // For coupons the purchase price is shown as is, without multiplying by the count.
                tv_refund_money.text = "￥${entity.purchase_price}"
                refundCouponAdapter.setList(listOf(entity))

            } else {
                val json = Gson().toJson(data)
                val entity: GetRefundIndustryPaymentEntity =
                    Gson().fromJson(
                        json,
                        object : TypeToken<GetRefundIndustryPaymentEntity?>() {}.type
                    )

                tv_refund_num.text = entity.can_refund_number.toString()
                // Industry payments show the paid price instead of a purchase price.
                tv_refund_money.text = "￥${entity.pay_price}"
                refundIndustryPaymentsAdapter.setList(listOf(entity))
            }
            // The progress view is hidden only after a successful parse; if a branch throws, it
            // stays visible.
            _progress.visibility = View.GONE
            LogUtils.d("退款信息-------->",it.data.toString())
        })

        refundreason_adapter.setList(refund_reason_list)

        //获取退款详情
        getRefundData()
    }

    private fun setItem(){
        if (order_type == "package") {
            refundPackageAdapter = RefundPackageAdapter()
            tv_cancel_order_recyclerview.adapter = refundPackageAdapter
            tv_name.text = "套餐退款"
        } else if (order_type == "coupons") {
            refundCouponAdapter = RefundCouponsAdapter()
            tv_cancel_order_recyclerview.adapter = refundCouponAdapter
            tv_name.text = "优惠券退款"
        } else {
            refundIndustryPaymentsAdapter = RefundIndustryPaymentsAdapter()
            tv_cancel_order_recyclerview.adapter = refundIndustryPaymentsAdapter
            tv_name.text = "行业支付退款"
        }
        tv_cancel_order_recyclerview.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }


    //获取退款详情
    private fun getRefundData(){
        // The same role, order_id and order_type keys are reused by send_RefundApply.
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["order_id"] = order_id
        map["order_type"] = order_type
        viewModel.refundContent(map)
    }

    override fun initView() {
        dialog = RefundApply_Success_Dialog(this)
        tv_title.text = "申请退款"
        refundreason_adapter = RefundReasonAdapter(0)
        refundreason_recyclerview.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        refundreason_recyclerview.adapter = refundreason_adapter

    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }

        // Each tap overwrites reason_refund, so the last tapped reason is the one sent; the whole
        // list is redrawn to move the selection mark.
        refundreason_adapter.setOnItemClickListener { adapter, view, position ->
            reason_refund = refundreason_adapter.data[position].toString()
            refundreason_adapter.setFirst()
            refundreason_adapter.setSelect(position)
            refundreason_adapter.notifyDataSetChanged()
        }

        edit_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only displays the count, for example "12/200" after twelve characters; it does
                // not itself cap input.
                tv_editview_content.text = "${s?.length}/200"
            }
        })

        tv_apply_for_refund.setOnClickListener {
            // The request is sent only when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()){
                send_RefundApply()
            }
        }

    }

    /**
     * The checks run in order: reason first, then description. The first failure shows a toast and
     * returns without calling the view model.
     */
    private fun send_RefundApply(){
        closeKeyboard()

        if (reason_refund == "") {
            ToastUtils.showShort("请选择退款原因")
            return
        }
        // Whitespace-only input counts as empty.
        if (edit_content.text.trim().length == 0) {
            ToastUtils.showShort("请补充描述")
            return
        }
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["order_id"] = order_id
        map["order_type"] = order_type
        map["reason_refund"] = reason_refund
        // The trimmed text is sent, matching what the check above measured.
        map["refund_comment"] = edit_content.text.trim().toString()
        viewModel.sendRefundApply(map)
    }




}
