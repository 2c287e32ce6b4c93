/*
 * Shows a centered, full-width dialog with a merchant name, an amount and a QR code built from the
 * entity passed in; an outside touch or the close image dismisses it.
 */
package com.melrera.goujinbao.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.ShopBalancePaymentQrCodeEntity
import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.GlideUtils

/**
 *  商家核销余额 扫码付款码
 */
class ShopBalancePaymentQrCodeDialog(context: Context,shopBalancePaymentQrCodeEntity: ShopBalancePaymentQrCodeEntity ) :
    Dialog(context) {
    /**
     * Set from the constructor argument and read only in onCreate, so a value assigned after the
     * dialog is first shown does not reach the screen.
     */
    var data:ShopBalancePaymentQrCodeEntity?=null
    init {
        data=shopBalancePaymentQrCodeEntity
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shopbalancepayment_qrcode)
        setCanceledOnTouchOutside(true)
        initLocation()
        val  tv_shopname=findViewById<TextView>(R.id.tv_shopname)
        tv_shopname.setText(data?.name)
        // The QR content is BASE_URL plus "balance?" plus AES256Util.encode of "usage_log_id="
        // followed by the order number, drawn 180 by 180 in black on white; the !! throws if no
        // bitmap comes back.
        GlideUtils.loadQrCode(
            findViewById(R.id.coupon_Write_off_code),
            GlideUtils.createQRCodeBitmap(
                RetrofitClient.BASE_URL+"balance?"+AES256Util.encode("usage_log_id="+data?.order_no),
                180, 180, "UTF-8", "H", "1",
                Color.BLACK,
                Color.WHITE
            )!!
        )
        // A null money value would show as the label followed by the text null, since string
        // concatenation turns null into that word.
        findViewById<TextView>(R.id.tv_Writeoff_amount)
            .setText("核销金额￥"+data?.money)
        findViewById<ImageView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }

    }


    /*调整dialog背景大小*/
    private fun initLocation() {
        window!!.setGravity(Gravity.CENTER)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = layoutParams
    }


}
