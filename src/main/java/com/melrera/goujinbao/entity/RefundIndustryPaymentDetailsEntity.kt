/*
 * Pairs a purchased package's price breakdown with its refund application, nesting both records
 * under one response object.
 */
package com.melrera.goujinbao.entity

//查询行业处禁购包协议详情接口
data class RefundIndustryPaymentDetailsEntity(
    val product: Product,
    val refund_application: RefundApplication
) {
    /**
     * Every price field here is a string, not a number.
     */
    data class Product(
        val balance_pay: String,//使用账户余额支付
        val industry_name: String,
        val merchant_branch_name: String,
        val pay_price: String,//实际支付价格
        val pic: String,//封面
        val purchase_price: String//禁购包总价格

    )

    /**
     * refund_money is a string, while refund_num, IDs and timestamps are ints.
     */
    data class RefundApplication(
        val apply_state: Int,//申请状态
        val audit_at: Int,
        val create_at: Int,
        val id: Int,
        val order_id: Int,
        val order_type: String,
        val reason_refund: String,//退款原因
        val refund_comment: String,//退款描述
        val refund_money: String,//退款金额
        val refund_num: Int,//退款份数
        val reject_comment: String,
        val user_id: Int
    )
}
