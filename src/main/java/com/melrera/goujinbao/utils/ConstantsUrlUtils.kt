package com.melrera.goujinbao.utils

import com.melrera.goujinbao.network.RetrofitClient

/**
 * The agreement/notice pages are H5 pages of the backend, so they follow RetrofitClient.BASE_URL.
 * Callers read some of them both as a property and through getX(); the properties get another
 * JVM name so the two forms don't clash.
 */
object ConstantsUrlUtils {

    //微信开放平台AppID（占位，需与签名和wxapi包名登记一致）
    const val wx_appid = "wx0000000000000000"

    //用户协议
    @get:JvmName("registerAgreementUrlValue")
    val registerAgreementUrl: String
        get() = RetrofitClient.BASE_URL + "h5/register-agreement"

    fun getRegisterAgreementUrl(): String = registerAgreementUrl

    //隐私政策
    @get:JvmName("privacyPolicyUrlValue")
    val privacyPolicyUrl: String
        get() = RetrofitClient.BASE_URL + "h5/privacy-policy"

    fun getPrivacyPolicyUrl(): String = privacyPolicyUrl

    //余额储值券退款协议
    @get:JvmName("balanceRefundAgreementUrlValue")
    val balanceRefundAgreementUrl: String
        get() = RetrofitClient.BASE_URL + "h5/balance-refund-agreement"

    fun getBalanceRefundAgreementUrl(): String = balanceRefundAgreementUrl

    //账号注销相关问题须知
    fun getAccountLogoffUrl(): String = RetrofitClient.BASE_URL + "h5/account-logoff"

    //余额券使用说明
    fun getBalanceIllustrateUrl(): String = RetrofitClient.BASE_URL + "h5/balance-illustrate"
}
