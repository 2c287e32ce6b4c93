package com.melrera.goujinbao.network.api

import com.melrera.goujinbao.entity.BalanceAvailableforPurchaseEntity
import com.melrera.goujinbao.entity.BalanceRefundRequestEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CouponDetailsEntity
import com.melrera.goujinbao.entity.CouponsListEntity
import com.melrera.goujinbao.entity.CreateIndustryPaymentEntity
import com.melrera.goujinbao.entity.PackageCommentEntity
import com.melrera.goujinbao.entity.PlaceOrderEntity
import com.melrera.goujinbao.entity.ShopBalanceEntity
import com.melrera.goujinbao.entity.ShopCardOrderListEntity
import com.melrera.goujinbao.entity.ShopCommentEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * All endpoints are form-encoded POSTs. The map becomes the request body, with keys and values
 * URL-encoded by Retrofit, and paths resolve against the base URL. A returned Call is single-use,
 * so repeat it with clone. Most create, pay and cart calls declare data as Any, so callers convert
 * the result themselves, for example with a Gson round trip like TokenAuthenticator's.
 * createIndustryPaymentOrder is the one create call typed directly, as
 * CreateIndustryPaymentEntity. couponAdd, couponSub and delCouponData are separate requests for
 * adding one, removing one and deleting an item. Their order across calls is set only by the
 * caller, because each request is sent on its own. orderDetails, couponDetailList, the comment
 * lists, the balance queries, shopCardOrderList and couponDetails map data onto their entity
 * types.
 */
interface OrderPackageService {

    //创建订单
    @FormUrlEncoded
    @POST("package/package-order/create")
    fun createOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //创建代金券交易订单
    @FormUrlEncoded
    @POST("coupons/order/create")
    fun createCouponOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //下单支付
    @FormUrlEncoded
    @POST("package/package-order/pay")
    fun orderPay(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //创建商户卡交易
    @FormUrlEncoded
    @POST("merchant/branch-card-order/create")
    fun createShopCardOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //创建主体交易
    @FormUrlEncoded
    @POST("coupons/order/balance-create")
    fun createBalanceCoupon(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //订单详情
    @FormUrlEncoded
    @POST("package/package/detail")
    fun orderDetails(@FieldMap map: HashMap<String,String>):Call<BaseEntity<PlaceOrderEntity>>

    //购物车列表
    @FormUrlEncoded
    @POST("coupons/order/cart-list")
    fun couponDetailList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<CouponsListEntity>>

    //我的代金券-删除订单
    @FormUrlEncoded
    @POST("user/user/delete-order")
    fun delOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //添加（数量 +1）
    @FormUrlEncoded
    @POST("coupons/order/add-cart")
    fun couponAdd(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //购买数量变成 0 后删除订单
    @FormUrlEncoded
    @POST("coupons/order/del-item")
    fun delCouponData(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //减一（数量 -1）
    @FormUrlEncoded
    @POST("coupons/order/sub-cart")
    fun couponSub(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //购物车支付（多订单合并）
    @FormUrlEncoded
    @POST("coupons/order/pay")
    fun couponPay(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //购物车总价格
    @FormUrlEncoded
    @POST("coupons/order/total-amount")
    fun totalCouponPrice(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //领取资质列表
    @FormUrlEncoded
    @POST("merchant/merchant/license-list")
    fun getBusinessLicense(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //评论列表（券包评论）
    @FormUrlEncoded
    @POST("package/package-comment/comment-list")
    fun getPackageCommentList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<PackageCommentEntity>>

    //商家评论列表 （商家评论）
    @FormUrlEncoded
    @POST("package/package-comment/branch-comment-list")
    fun getShopCommentList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopCommentEntity>>

    //获取用户在商家的余额
    @FormUrlEncoded
    @POST("user/user/merchant-branch-balance")
    fun getUserShopBalance(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopBalanceEntity>>

    //可购代金券数量接口
    @FormUrlEncoded
    @POST("coupons/order/purchase-max-number")
    fun getBalanceAvailableforPurchase(@FieldMap map: HashMap<String,String>):Call<BaseEntity<BalanceAvailableforPurchaseEntity>>

    //余额退款申请详情
    @FormUrlEncoded
    @POST("user/branch-balance/refund-application-detail")
    fun balanceRefundRequest(@FieldMap map: HashMap<String,String>):Call<BaseEntity<BalanceRefundRequestEntity>>

    //余额退款申请
    @FormUrlEncoded
    @POST("user/branch-balance/refund-application")
    fun balanceRefund(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //用户可以使用的余额接口
    @FormUrlEncoded
    @POST("user/user/balance-usage")
    fun shopBalanceUsage(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //商户卡交易-订单列表
    @FormUrlEncoded
    @POST("merchant/branch-card-order/client-order-list")
    fun shopCardOrderList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopCardOrderListEntity>>

    //行业缴费创建订单
    @FormUrlEncoded
    @POST("base/industry/industry-order/create")
    fun createIndustryPaymentOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<CreateIndustryPaymentEntity>>

    //行业缴费支付
    @FormUrlEncoded
    @POST("base/industry/industry-order/pay")
    fun payIndustryPayment(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //商户卡下单支付
    @FormUrlEncoded
    @POST("merchant/branch-card-order/pay")
    fun payShopCardOrder(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //代金券详情数据
    @FormUrlEncoded
    @POST("coupons/coupons/detail")
    fun couponDetails(@FieldMap map: HashMap<String,String>):Call<BaseEntity<CouponDetailsEntity>>




}
