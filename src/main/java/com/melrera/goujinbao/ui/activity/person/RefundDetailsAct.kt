/*
 * Shows the refund request for one order and lets the user cancel it or apply again. initData
 * reads order_id and order_type from the intent and picks the list adapter for that type in
 * setItem. It then asks PersonViewModel for the details, which come back on refund_details;
 * setData parses them into the entity matching order_type and paints a three-step progress row
 * plus amounts and times. Cancelling goes through a confirm dialog to cancelRefund, and the
 * cancel_refund LiveData then sets RESULT_OK and closes the screen. order_type is shared state:
 * setItem and setData must branch on the same value, since each creates or uses only one of the
 * three lateinit detail adapters.
 */
package com.melrera.goujinbao.ui.activity.person

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.RefundCouponDetailsEntity
import com.melrera.goujinbao.entity.RefundDetailsEntity
import com.melrera.goujinbao.entity.RefundIndustryPaymentDetailsEntity
import com.melrera.goujinbao.ui.adapter.RefundCouponDetailsAdapter
import com.melrera.goujinbao.ui.adapter.RefundIndustryPaymentDetailsAdapter
import com.melrera.goujinbao.ui.adapter.RefundPackageDetailsAdapter
import com.melrera.goujinbao.ui.adapter.RefundProgressAdapter
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_refund_details.*

import java.math.BigDecimal

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 退款详情
 */
class RefundDetailsAct : BaseActivity() {

    /**
     * Supplies the layout whose views the synthetic import exposes as properties such as tv_title
     * and refundType_recyclerview.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_refund_details
    }

    /**
     * Gives the screen a white status bar with dark icons and makes the content fit below the
     * system bars.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    /**
     * Screen density, read in initData and used there only to work out padding.
     */
    var scale: Float = 0f
    /**
     * Gap in pixels between each step icon and its label, rounded with +0.5 before truncating.
     * initData sets it to 10dp and initView to 5dp, so whichever of the two runs later decides the
     * value; at density 3.0 they give 30 and 15.
     */
    var padding: Int = 0
    /**
     * The six step icons are loaded and given bounds in initView. setData reads them, so they must
     * be set before the first details arrive, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application_submission: Drawable
    lateinit var not_platform_audit_fails: Drawable
    lateinit var platform_audit: Drawable
    lateinit var platform_audit_success: Drawable
    lateinit var not_refund_succeeded: Drawable
    lateinit var refund_succeeded: Drawable

    /**
     * Order matters here. viewModel must be assigned before the observers and the request.
     * order_id and order_type must be read before setItem and refundDetails, because both branch
     * on or send those values.
     */
    override fun initData() {
        scale = resources.displayMetrics.density
        padding = (10 * scale + 0.5f).toInt()
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        // Runs after a successful cancel request. cancel_refund is nullable, so if the ViewModel
        // leaves it null, no observer is registered and a cancel gives no feedback here.
        viewModel.cancel_refund?.observe(this) {
            LogUtils.e("取消申请成功------->")
            ToastUtils.showShort("取消成功")
            // RESULT_OK tells the launching screen the refund was cancelled. It is set before
            // finish so that it is delivered with it.
            setResult(RESULT_OK)
            // finish runs 500 ms later, not at once. The coroutine lives in the ViewModel's scope,
            // so it is cancelled only when the ViewModel is cleared.
            viewModel.viewModelScope.launch {
                delay(500)
                finish()
            }
        }
        // Each new refund_details value repaints the screen through setData. The type used to
        // parse it comes from order_type, not from the response.
        viewModel.refund_details?.observe(this) {
            LogUtils.v("退款详情", it.data.toString())
            setData(it.data)
        }
        // extras!! requires the launching intent to carry a Bundle; without one this line throws.
        // The + "" turns the String? returned by getString into a non-null String.
        order_id = intent.extras!!.getString("order_id") + ""
        order_type = intent.extras!!.getString("order_type") + ""
        setItem()
        refundDetails()
    }

    /**
     * Attaches the adapter for the current order_type. "package" and "coupons" get their own
     * adapters, and any other value is treated as industry payment. Only the chosen adapter
     * property is initialized; the other two stay unset.
     */
    private fun setItem() {
        //根据订单类型，显示不同的数据
        if (order_type == "package") {
            refundPackageDetailsAdapter = RefundPackageDetailsAdapter()
            refundType_recyclerview.adapter = refundPackageDetailsAdapter
        } else if (order_type == "coupons") {
            refundCouponDetailsAdapter = RefundCouponDetailsAdapter()
            refundType_recyclerview.adapter = refundCouponDetailsAdapter
        } else {
            refundIndustryPaymentDetailsAdapter = RefundIndustryPaymentDetailsAdapter()
            refundType_recyclerview.adapter = refundIndustryPaymentDetailsAdapter
            // Only industry payment relabels this row, because setData fills its amount with a
            // computed sum rather than a single refund_money.
            tv_content1.text = "退款总额"
        }
        // A vertical list; each adapter later receives exactly one item in setData.
        refundType_recyclerview.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * Repaints the details from one response. Because data is untyped, each branch serializes it
     * back to JSON and parses that with a TypeToken into the entity for order_type. The branch
     * tests match setItem's exactly, so each branch touches only the adapter setItem created;
     * changing order_type in between would reach an unset lateinit adapter.
     */
    private fun setData(data: Any?) {
        if (order_type == "package") {//套餐
            // The JSON round trip turns whatever generic structure Gson left in data into the
            // typed entity.
            val json: String = Gson().toJson(data)
            val refundDetailsEntity: RefundDetailsEntity = Gson().fromJson(
                json,
                object : TypeToken<RefundDetailsEntity>() {}.type
            )
            // The adapter shows a single row built from the whole entity.
            refundPackageDetailsAdapter.setList(listOf(refundDetailsEntity))
            tv_type.text = "取消套餐"
            tv_Reason_for_refund.text = refundDetailsEntity.refund_application.reason_refund
            tv_Refundquantity.text = refundDetailsEntity.refund_application.refund_num.toString()
            // The rejection row is shown only when reject_comment is non-null; an empty string
            // still shows the row, with no text. Nothing in this method hides the row again.
            val refuse_description = refundDetailsEntity.refund_application.reject_comment
            if (refuse_description != null) {
                ll_refuse_description.visibility = View.VISIBLE
                tv_refuse_description.text = refuse_description
            }
            // apply_state picks the progress look: 0 in progress, 1 approved, 2 rejected. Any
            // other value changes none of these views, but the amount and creation time below are
            // still filled. The branches only ever switch rows to VISIBLE, so rows they skip keep
            // the visibility they already had.
            when (refundDetailsEntity.refund_application.apply_state) {
                0 -> {//0：申请中
                    // While the request is in progress, the second connector line is hidden and
                    // only the cancel button is offered. The audit icon stays in its pending form
                    // and the last step shows the not-succeeded icon.
                    iv_line2.visibility = View.GONE
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    // setCompoundDrawables puts the icon above the text and draws it with the
                    // bounds it already has, which is why initView calls setBounds on every icon.
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                }
                // Approved: all three steps and both connectors turn green, and no action buttons
                // are shown. Rows 3 and 5 show the audit time and the success text in gray.
                1 -> {//1:申请通过
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.green))
                    tv_refund_succeeded.setTextColor(resources.getColor(R.color.green))
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_2.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit_success, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.gray_6))
                    tv_content5.text = "退款成功"
                    rl_refund_3.visibility = View.VISIBLE
                    // audit_at is shown only for states 1 and 2, the two states in which an audit
                    // result exists.
                    tv_status3.text = DateUtils.timestampToDateTime(refundDetailsEntity.refund_application.audit_at)
                }
                // Rejected: the audit step turns red with the failure icon and text, and both
                // cancel and reapply are offered. The result row reads in orange, and the final
                // step keeps its not-succeeded icon.
                2 -> {//2:申请拒绝
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.red))
                    tv_Platform_audit.text = "平台审核未通过"
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_reapply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(
                        null,
                        not_platform_audit_fails,
                        null,
                        null
                    )
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.orange))
                    tv_content5.text = "拒绝退款"
                    rl_refund_3.visibility = View.VISIBLE
                    tv_status3.text = DateUtils.timestampToDateTime(refundDetailsEntity.refund_application.audit_at)
                }
                else -> {
                }
            }
            // Package and coupon refunds show refund_money as it arrives; the industry branch
            // computes its own total instead.
            tv_status1.text =
                "￥" + refundDetailsEntity.refund_application.refund_money
            // create_at is shown for every state, including unknown ones.
            tv_status2.text = DateUtils.timestampToDateTime(refundDetailsEntity.refund_application.create_at)

        } else if (order_type == "coupons") {//优惠券
            val json: String = Gson().toJson(data)
            val refundCouponDetailsEntity: RefundCouponDetailsEntity = Gson().fromJson(
                json,
                object : TypeToken<RefundCouponDetailsEntity>() {}.type
            )
            refundCouponDetailsAdapter.setList(listOf(refundCouponDetailsEntity))
            tv_type.text = "取消优惠券"
            tv_Reason_for_refund.text = refundCouponDetailsEntity.refund_application.reason_refund
            tv_Refundquantity.text =
                refundCouponDetailsEntity.refund_application.refund_num.toString()
            val refuse_description = refundCouponDetailsEntity.refund_application.reject_comment
            if (refuse_description != null) {
                ll_refuse_description.visibility = View.VISIBLE
                tv_refuse_description.text = refuse_description
            }
            // Same state mapping as the package branch: 0 offers cancel, 1 shows success with the
            // audit time, and 2 shows the red failure step with cancel and reapply.
            when (refundCouponDetailsEntity.refund_application.apply_state) {
                0 -> {//0：申请中
                    iv_line2.visibility = View.GONE
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                }
                1 -> {//1:申请通过
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.green))
                    tv_refund_succeeded.setTextColor(resources.getColor(R.color.green))
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_2.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit_success, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.gray_6))
                    tv_content5.text = "退款成功"
                    rl_refund_3.visibility = View.VISIBLE
                    tv_status3.text =
                        DateUtils.timestampToDateTime(refundCouponDetailsEntity.refund_application.audit_at)
                }
                2 -> {//2:申请拒绝
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.red))
                    tv_Platform_audit.text = "平台审核未通过"
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_reapply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(
                        null,
                        not_platform_audit_fails,
                        null,
                        null
                    )
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.orange))
                    tv_content5.text = "拒绝退款"
                    rl_refund_3.visibility = View.VISIBLE
                    tv_status3.text =
                        DateUtils.timestampToDateTime(refundCouponDetailsEntity.refund_application.audit_at)
                }
                else -> {
                }
            }
            tv_status1.text =
                "￥" + refundCouponDetailsEntity.refund_application.refund_money
            tv_status2.text =
                DateUtils.timestampToDateTime(refundCouponDetailsEntity.refund_application.create_at)


        } else {//产业支付
            val json: String = Gson().toJson(data)
            val refundIndustryPaymentDetailsEntity: RefundIndustryPaymentDetailsEntity = Gson().fromJson(
                json,
                object : TypeToken<RefundIndustryPaymentDetailsEntity>() {}.type
            )
            refundIndustryPaymentDetailsAdapter.setList(listOf(refundIndustryPaymentDetailsEntity))
            tv_Reason_for_refund.text =
                refundIndustryPaymentDetailsEntity.refund_application.reason_refund
            tv_Refundquantity.text =
                refundIndustryPaymentDetailsEntity.refund_application.refund_num.toString()
            tv_type.text = "取消行业支付"
            val refuse_description =
                refundIndustryPaymentDetailsEntity.refund_application.reject_comment
            if (refuse_description != null) {
                ll_refuse_description.visibility = View.VISIBLE
                tv_refuse_description.text = refuse_description
            }
            // Same three states as the other branches, read from this entity's refund_application.
            when (refundIndustryPaymentDetailsEntity.refund_application.apply_state) {
                0 -> {//0：申请中
                    iv_line2.visibility = View.GONE
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                }
                1 -> {//1:申请通过
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.green))
                    tv_refund_succeeded.setTextColor(resources.getColor(R.color.green))
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_2.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(null, platform_audit_success, null, null)
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.gray_6))
                    tv_content5.text = "退款成功"
                    rl_refund_3.visibility = View.VISIBLE
                    tv_status3.text = DateUtils.timestampToDateTime(
                        refundIndustryPaymentDetailsEntity.refund_application.audit_at
                    )
                }
                2 -> {//2:申请拒绝
                    tv_Application_submission.setTextColor(resources.getColor(R.color.green))
                    tv_Platform_audit.setTextColor(resources.getColor(R.color.red))
                    tv_Platform_audit.text = "平台审核未通过"
                    ll_apply_button.visibility = View.VISIBLE
                    tv_cancel_apply.visibility = View.VISIBLE
                    tv_reapply.visibility = View.VISIBLE
                    tv_1.setBackgroundColor(resources.getColor(R.color.green))
                    tv_Application_submission.setCompoundDrawables(
                        null,
                        application_submission,
                        null,
                        null
                    )
                    tv_Application_submission.compoundDrawablePadding = padding
                    tv_Platform_audit.setCompoundDrawables(
                        null,
                        not_platform_audit_fails,
                        null,
                        null
                    )
                    tv_Platform_audit.compoundDrawablePadding = padding
                    tv_refund_succeeded.setCompoundDrawables(null, not_refund_succeeded, null, null)
                    tv_refund_succeeded.compoundDrawablePadding = padding
                    rl_refund_5.visibility = View.VISIBLE
                    tv_content5.setTextColor(resources.getColor(R.color.orange))
                    tv_content5.text = "拒绝退款"
                    rl_refund_3.visibility = View.VISIBLE
                    tv_status3.text = DateUtils.timestampToDateTime(
                        refundIndustryPaymentDetailsEntity.refund_application.audit_at
                    )
                }
                else -> {
                }
            }
            // The total is balance_pay plus pay_price, added as BigDecimal so that no binary
            // floating-point rounding enters the sum. If they arrive as "12.30" and "0.7", the
            // label reads ￥13.00, because the sum keeps the larger scale of the two.
            tv_status1.text =
                "￥" + BigDecimal(refundIndustryPaymentDetailsEntity.product.balance_pay).add(
                    BigDecimal(refundIndustryPaymentDetailsEntity.product.pay_price)
                )
            tv_status2.text =
                DateUtils.timestampToDateTime(refundIndustryPaymentDetailsEntity.refund_application.create_at)
        }
        // The loading indicator and the content swap only after a response has been painted, so a
        // request that never delivers leaves the indicator showing.
        _progress.visibility = View.GONE
        nestScrollView_refunddetails.visibility = View.VISIBLE
    }

    /**
     * Loads the six step icons and sizes each one. The !! makes a missing drawable throw here
     * rather than later in setData.
     */
    override fun initView() {
        // Sets padding to 5dp; see the padding field for how this interacts with the 10dp value
        // set in initData.
        padding = (5 * context.resources.displayMetrics.density + 0.5f).toInt()
        tv_title.text = "退款详情"
        application_submission = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.application_submission,
            null
        )!!
        not_platform_audit_fails = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.platform_audit_failed,
            null
        )!!
        platform_audit = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.platform_not_approved,
            null
        )!!
        platform_audit_success = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.platform_approved,
            null
        )!!
        not_refund_succeeded = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.not_success,
            null
        )!!
        refund_succeeded = ResourcesCompat.getDrawable(
            context.resources, R.mipmap.success,
            null
        )!!
        // Bounds from 0,0 to the minimum width and height draw each icon at its natural size.
        // Without them, setCompoundDrawables would draw nothing.
        application_submission.setBounds(
            0, 0,
            application_submission.minimumWidth, application_submission.minimumHeight
        )
        not_platform_audit_fails.setBounds(
            0, 0,
            not_platform_audit_fails.minimumWidth, not_platform_audit_fails.minimumHeight
        )
        platform_audit.setBounds(
            0, 0,
            platform_audit.minimumWidth, platform_audit.minimumHeight
        )
        platform_audit_success.setBounds(
            0, 0,
            platform_audit_success.minimumWidth, platform_audit_success.minimumHeight
        )
        not_refund_succeeded.setBounds(
            0, 0,
            not_refund_succeeded.minimumWidth, not_refund_succeeded.minimumHeight
        )
        refund_succeeded.setBounds(
            0, 0,
            refund_succeeded.minimumWidth, refund_succeeded.minimumHeight
        )
        refundProgressAdapter = RefundProgressAdapter()
    }

    /**
     * Only one of the three detail adapters is ever initialized, by setItem, according to
     * order_type.
     */
    lateinit var refundCouponDetailsAdapter: RefundCouponDetailsAdapter
    lateinit var refundPackageDetailsAdapter: RefundPackageDetailsAdapter
    lateinit var refundIndustryPaymentDetailsAdapter: RefundIndustryPaymentDetailsAdapter
    lateinit var refundProgressAdapter: RefundProgressAdapter
    /**
     * Assigned in initData; both request methods and both observers go through it.
     */
    lateinit var viewModel: PersonViewModel
    /**
     * Back closes the screen without setting a result.
     */
    override fun initListener() {
        image_back.setOnClickListener { finish() }
        tv_cancel_apply.setOnClickListener { showClearDialog() }
        // Reapply opens ApplyforrefundAct for the same order and type; this screen stays open
        // underneath.
        tv_reapply.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("order_id", order_id)
            bundle.putString("order_type", order_type)
            UIHelperUtils.jump(this, ApplyforrefundAct::class.java, bundle)
        }
    }

    /**
     * Filled from the intent in initData and sent unchanged with both the details and the cancel
     * request. order_type also chooses the adapter and the parsing in setItem and setData.
     */
    var order_id = ""
    var order_type = ""

    /**
     * 取消提示
     */
    private fun showClearDialog() {
        // Confirming calls cancelRefund. The negative button has no listener and only dismisses,
        // as do back and outside touches, because the dialog is cancelable.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否取消申请")
        builder.setCancelable(true)
        builder.setPositiveButton("确定") { _, _ -> cancelRefund() }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    /**
     * 获取详情
     */
    private fun refundDetails() {
        // Only sends the request. The answer arrives on refund_details and is painted by setData
        // through the observer registered in initData.
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["order_id"] = order_id
        map["order_type"] = order_type
        viewModel.refundDetails(map)
    }

    /**
     * 取消提交
     */
    private fun cancelRefund() {
        // Sends the same three fields as refundDetails. Success is reported on cancel_refund,
        // whose observer sets the result and closes the screen.
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["order_id"] = order_id
        map["order_type"] = order_type
        viewModel.cancelRefund(map)
    }

}
