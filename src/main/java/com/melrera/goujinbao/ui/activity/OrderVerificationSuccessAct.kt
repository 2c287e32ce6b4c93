/*
 * Shows the result screen after an order has been verified. It reads the order's amounts, names,
 * count and use time from the launching intent's extras, and plays a short vibration. Optional
 * amount rows are made visible only when their value is positive, and every amount is formatted
 * through NumberUtils. The back icon and the complete button both just close the screen.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.IndustryPaymentOrderDetailsEntity
import com.melrera.goujinbao.entity.UserPackageDetailsEntity
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.NumberUtils
import com.gyf.immersionbar.ImmersionBar

/**
 * 验证成功
 */
class OrderVerificationSuccessAct : BaseActivity() {
    var industryPaymentOrderDetailsEntity: IndustryPaymentOrderDetailsEntity? = null
    var userPackageDetailsEntity: UserPackageDetailsEntity? = null
    /**
     * Kept as a field so onDestroy can drop the reference.
     */
    private var vibrator: Vibrator? =
        null// 添加震动器效果
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).fitsSystemWindows(true) //使用该属性,必须指定状态栏颜色
            .statusBarColor(R.color.public_theme)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_verification_success
    }

    override fun initView() {}
    override fun initData() {
        val extras = intent.extras
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Fires at once (0 ms delay), buzzes 180 ms, pauses 80 ms, then buzzes 120 ms; the -1
        // repeat index plays the pattern once.
        val pattern = longArrayOf(0, 180, 80, 120) // OFF/ON/OFF/ON...
        if (vibrator != null) {
            vibrator!!.vibrate(pattern, -1)
        }

        val useTime = extras?.getString("useTime")
        val commodityName = extras?.getString("commodityName")
        val merchantName = extras?.getString("merchantName")
        // Each amount falls back to 0.0 when its key is absent from the extras.
        val totalAmount = extras?.getDouble("totalAmount", 0.0)
        // Read under the key "paymentAount", so the sender must put it under that exact spelling.
        val paymentAmount = extras?.getDouble("paymentAount", 0.0)
        val balanceDeductionAmount = extras?.getDouble("balanceDeductionAmount", 0.0)
        val industryDiscountAmount = extras?.getDouble("industryDiscountAmount", 0.0)
        val packageOriginalPrice = extras?.getDouble("packageOriginalPrice", 0.0)
        // Falls back to 1 when no count was passed.
        val commodityCount = extras?.getInt("commodityCount", 1)//商品数量
        LogUtils.d("OrderVerificationSuccessAct", extras.toString())

        // Each optional row becomes visible only for an amount above zero, so a missing or 0.0
        // amount leaves the row as the layout defines it.
        if (balanceDeductionAmount!!>0.0){
            findViewById<RelativeLayout>(R.id.rl_balance_deduction_amount).visibility=View.VISIBLE
        }

        if (packageOriginalPrice!!>0.0){
            findViewById<RelativeLayout>(R.id.rl_package_original_price).visibility=View.VISIBLE
        }

        if (industryDiscountAmount!!>0.0){
            findViewById<RelativeLayout>(R.id.rl_industry_discount_amount).visibility=View.VISIBLE
        }
        // The paid amount is shown without the "￥" prefix that the other amounts get.
        findViewById<TextView>(R.id.tv_payment_aount).setText(NumberUtils.amountConversion(paymentAmount!!))

        // The commodity row is shown only when a name was passed; the merchant name is always set.
        if (commodityName!=null){
            findViewById<LinearLayout>(R.id.ll_commodity_name).visibility=View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_merchant_name).setText(merchantName)
        findViewById<TextView>(R.id.tv_commodity_name).setText(commodityName)
        findViewById<TextView>(R.id.tv_total_amount).setText("￥" + NumberUtils.amountConversion(totalAmount!!))
        findViewById<TextView>(R.id.tv_balance_deduction_amount).setText("￥" + NumberUtils.amountConversion(balanceDeductionAmount))
        findViewById<TextView>(R.id.tv_package_original_price).setText("￥" + NumberUtils.amountConversion(packageOriginalPrice))
        findViewById<TextView>(R.id.tv_industry_discount_amount).setText(
            "￥" + NumberUtils.amountConversion(
                industryDiscountAmount
            )
        )
        // A count of 2, for example, displays as "2 份".
        findViewById<TextView>(R.id.tv_commodity_count).setText( "$commodityCount 份")
        // useTime must be a numeric string, since toLong parses it into the timestamp that
        // DateUtils formats.
        findViewById<TextView>(R.id.tv_verification_time).setText(DateUtils.timestampToDateTime(useTime!!.toLong()))
    }

    override fun initListener() {
        // Both controls simply finish the activity, with no result returned.
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_complete).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the field after the base teardown.
        vibrator = null
    }
}
