package com.melrera.goujinbao.network.api

import com.melrera.goujinbao.entity.BalanceDetailsEntity
import com.melrera.goujinbao.entity.BalanceRefundDetailsEntity
import com.melrera.goujinbao.entity.BalanceRefundStatusEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CostSavingEntity
import com.melrera.goujinbao.entity.CouponOrderDetailEntity
import com.melrera.goujinbao.entity.IndustryPaymentOrderDetailsEntity
import com.melrera.goujinbao.entity.InviteNumListEntity
import com.melrera.goujinbao.entity.MyCollectEntity
import com.melrera.goujinbao.entity.MyCouponEntity
import com.melrera.goujinbao.entity.MyIndustryPaymentsEntity
import com.melrera.goujinbao.entity.MyOrderEntity
import com.melrera.goujinbao.entity.MyShopBalanceEntity
import com.melrera.goujinbao.entity.NumberofNewRecruitsEntity
import com.melrera.goujinbao.entity.OrderQuantityEntity
import com.melrera.goujinbao.entity.UserPackageDetailsEntity

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 关于用户的相关接口
 */
interface UserService {
    /**
     * 积分明细
     */
    @FormUrlEncoded
    @POST("user/user/balance-list")
    fun getShopBalanceList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<MyShopBalanceEntity>>

    /**
     * 获取节省明细
     */
    @FormUrlEncoded
    @POST("user/user/savings-list")
    fun getCostSavingList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<CostSavingEntity>>

    /**
     * 获取我收藏的套餐
     */
    @FormUrlEncoded
    @POST("user/user-favorites/package-list")
    fun getMyCollect(@FieldMap map: HashMap<String, String>): Call<BaseEntity<MyCollectEntity>>

    /**
     * 获取我的订单数量
     */
    @FormUrlEncoded
    @POST("statistic/order/number")
    fun getOrderQuantity(@FieldMap map: HashMap<String, String>): Call<BaseEntity<OrderQuantityEntity>>

    /**
     * 点击收藏
     */
    @FormUrlEncoded
    @POST("user/user-favorites/package-change")
    fun sendCollection(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 获取所有订单
     */
    @FormUrlEncoded
    @POST("order/order/mall-order-list")
    fun getAllOrder(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 获取我的订单
     */
    @FormUrlEncoded
    @POST("package/package-order/user-order-list")
    fun getMyOrder(@FieldMap map: HashMap<String, String>): Call<BaseEntity<MyOrderEntity>>

    /**
     * 获取我的礼金券
     */
    @FormUrlEncoded
    @POST("coupons/order/index")
    fun getMyCoupon(@FieldMap map: HashMap<String, String>): Call<BaseEntity<MyCouponEntity>>

    /**
     * 获取我的优惠券列表
     */
    @FormUrlEncoded
    @POST("coupons/coupons/user-coupons")
    fun getUserCouponList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 发表套餐评论
     */
    @FormUrlEncoded
    @POST("package/package-comment/add")
    fun sendComment(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 发送邀请码
     */
    @FormUrlEncoded
    @POST("user/auth/invitation")
    fun sendInviteCode(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 查询行业订单列表
     */
    @FormUrlEncoded
    @POST("base/industry/industry-order/user-order-list")
    fun getIndustryPaymentList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<MyIndustryPaymentsEntity>>

    /**
     * 用户自定义地址列表
     */
    @FormUrlEncoded
    @POST("base/address/get-address-list-v2")
    fun getUserAddressList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>


    /**
     * 新增用户地址
     */
    @FormUrlEncoded
    @POST("base/address/add-address-v2")
    fun addUserAddress(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 余额明细查询
     */
    @FormUrlEncoded
    @POST("user/user/balance-info")
    fun getBalanceList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<BalanceDetailsEntity>>

    /**
     * 查询行业订单详情
     */
    @FormUrlEncoded
    @POST("base/industry/industry-order/user-order-detail")
    fun industryPaymentOrderDetails(@FieldMap map: HashMap<String, String>): Call<BaseEntity<IndustryPaymentOrderDetailsEntity>>

    /**
     * 优惠券订单详情
     */
    @FormUrlEncoded
    @POST("coupons/order/detail")
    fun getCouponOrderDetails(@FieldMap map: HashMap<String, String>): Call<BaseEntity<CouponOrderDetailEntity>>

    /**
     * 查询退款订单详情
     */
    @FormUrlEncoded
    @POST("user/refund-application/info")
    fun refundDetails(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>


    /**
     * 获取用户套餐订单详细信息
     */
    @FormUrlEncoded
    @POST("package/package-order/user-order-detail")
    fun getUserPackageDetails(@FieldMap map: HashMap<String, String>): Call<BaseEntity<UserPackageDetailsEntity>>

    /**
     * 用户取消行业支付订单
     */
    @FormUrlEncoded
    @POST("base/industry/industry-order/cancel")
    fun cancelIndustryPaymentOrder(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     *  用户取消套餐订单
     */
    @FormUrlEncoded
    @POST("package/package-order/cancel")
    fun cancelPackage(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 用户取消优惠券订单
     */
    @FormUrlEncoded
    @POST("coupons/order/cancel")
    fun cancelCouponOrder(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 用户申请退款
     */
    @FormUrlEncoded
    @POST("user/refund-application/apply")
    fun sendRefundApply(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 用户取消退款申请
     */
    @FormUrlEncoded
    @POST("user/refund-application/cancel")
    fun cancelRefund(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 查询可退款数量
     */
    @FormUrlEncoded
    @POST("user/refund-application/can-refund-number")
    fun getRefundContent(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    /**
     * 获取余额转赠是否开启
     */
    @FormUrlEncoded
    @POST("user/branch-balance/get-setting")
    fun ifBalanceRefundStatus(@FieldMap map: HashMap<String, String>): Call<BaseEntity<BalanceRefundStatusEntity>>

    /**
     * 余额转赠明细
     */
    @FormUrlEncoded
    @POST("user/branch-balance/refund-detail")
    fun balanceRefundDetails(@FieldMap map: HashMap<String, String>): Call<BaseEntity<BalanceRefundDetailsEntity>>

    /**
     * 获取拉新人数信息
     */
    @FormUrlEncoded
    @POST("activity/activity/get-info")
    fun getNumberofNewRecruits(@FieldMap map: HashMap<String, String>): Call<BaseEntity<NumberofNewRecruitsEntity>>

    /**
     * 获取邀请用户列表
     */
    @FormUrlEncoded
    @POST("activity/activity/get-invitation-list")
    fun getInviteuserList(@FieldMap map: HashMap<String, String>): Call<BaseEntity<InviteNumListEntity>>

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST("user/auth/destroy")
    fun logoffAccount(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>
}
