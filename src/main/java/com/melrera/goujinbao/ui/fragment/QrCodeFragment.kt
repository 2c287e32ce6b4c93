/*
 * Shows one redemption code as text and, when it is still usable, as a generated QR image. The
 * code belongs to either a package or a coupon passed in the fragment arguments. initData picks
 * the branch from the "type" argument and fills tv_coupon_code. It then either draws the QR bitmap
 * through GlideUtils or sets the unavailable image. The copy listener reads back whatever text
 * initData put into tv_coupon_code, so it serves both branches without knowing which one ran.
 */
package com.melrera.goujinbao.ui.fragment

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.CouponOrderDetailEntity
import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.utils.AES256Util
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.SystemCallUtils

/**
 * 二维码界面
 */
class QrCodeFragment : BaseFragment() {
    /**
     * Only one of these two is set per fragment, chosen by the "type" argument; the other stays
     * null.
     */
    private var coupon_no: CouponOrderDetailEntity.CouponNo? = null
    private var package_no: CouponOrderDetailEntity.CouponNo? = null

    override fun getLayoutId(): Int {
        return R.layout.item_qrcode
    }

    override fun initView() {
    }

    override fun initListener() {
        // Copies the trimmed text shown on screen rather than a field, so it works for both
        // branches; context!! throws if the fragment is detached.
        requireView().findViewById<TextView>(R.id.tv_coupon_copy_code).setOnClickListener {
            SystemCallUtils.copy(
                context!!,
                requireView().findViewById<TextView>(R.id.tv_coupon_code).text.trim().toString()
            )
        }
    }

    override fun initData() {
        // With no arguments nothing is filled in, and the layout's default text and image stay.
        arguments?.let { it ->
            if (it.getInt("type") == 0) {
                // The key must hold a non-null value; a missing entry fails the cast to the
                // non-null type.
                package_no = it.getSerializable("package_no") as CouponOrderDetailEntity.CouponNo
                LogUtils.d("二维码data--------->", package_no)

                requireView().findViewById<TextView>(R.id.tv_coupon_code).text =
                    package_no!!.code
                // Only is_use equal to "0" gets a scannable code: BASE_URL + "package?" + the
                // AES256Util.encode of "order_no=<code>", drawn 150×150 with level "H". A null
                // bitmap throws at the !!. Any other value, null included, shows the unavailable
                // image instead.
                if (package_no!!.is_use == "0") {
                    //Glide加载生成二维码
                    GlideUtils.loadQrCode(
                        requireView().findViewById<ImageView>(R.id.coupon_Write_off_code),
                        GlideUtils.createQRCodeBitmap(
                            "${RetrofitClient.BASE_URL}package?${
                                AES256Util.encode("order_no=${package_no!!.code}")
                            }",
                            150,
                            150,
                            "UTF-8",
                            "H",
                            "1",
                            Color.BLACK,
                            Color.WHITE
                        )!!
                    )
                } else {
                    //二维码不可用
                    requireView().findViewById<ImageView>(R.id.coupon_Write_off_code)
                        .setImageResource(R.mipmap.qrcode_unavailable)
                }
            } else {
                //优惠券二维码
                coupon_no = it.getSerializable("coupon_no") as CouponOrderDetailEntity.CouponNo
                LogUtils.d("二维码data--------->", coupon_no)
                requireView().findViewById<TextView>(R.id.tv_coupon_code).text =
                    coupon_no!!.code
                // Same rule as the package branch, but the URL path is "coupons?" and the
                // encrypted query is "coupon_no=<code>". For example, code A1 gives BASE_URL +
                // "coupons?" + AES256Util.encode("coupon_no=A1").
                if (coupon_no!!.is_use == "0") {
                    //Glide加载生成二维码
                    GlideUtils.loadQrCode(
                        requireView().findViewById<ImageView>(R.id.coupon_Write_off_code),
                        GlideUtils.createQRCodeBitmap(
                            "${RetrofitClient.BASE_URL}coupons?${
                                AES256Util.encode("coupon_no=${coupon_no!!.code}")
                            }",
                            150,
                            150,
                            "UTF-8",
                            "H",
                            "1", Color.BLACK, Color.WHITE
                        )!!
                    )
                } else {
                    //二维码不可用
                    requireView().findViewById<ImageView>(R.id.coupon_Write_off_code)
                        .setImageResource(R.mipmap.qrcode_unavailable)
                }
            }
        }
    }
}
