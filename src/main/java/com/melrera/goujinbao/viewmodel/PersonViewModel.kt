/*
 * Keeps one observable LiveData result holder per user-account request and gives each request a
 * method that forwards a caller-built string map to a helper. A screen observes a holder and calls
 * the matching method. The method returns Unit at once, so any result arrives later and never as a
 * return value. Helpers take three forms: top-level functions imported under enqueue aliases,
 * plain calls that receive only the map, and helper objects built from this view model and the
 * map, then started or executed. The userapi service is created lazily, once per view model
 * instance.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import com.melrera.goujinbao.network.api.UserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melrera.goujinbao.viewmodel.balanceRefundDetails as enqueueBalanceRefundDetails
import com.melrera.goujinbao.viewmodel.addUserAddress as enqueueAddUserAddress
import com.melrera.goujinbao.viewmodel.cancelIndustryPaymentOrder as enqueueCancelIndustryPaymentOrder
import com.melrera.goujinbao.viewmodel.cancelRefund as enqueueCancelRefund
import com.melrera.goujinbao.viewmodel.cancelCouponOrder as enqueueCancelCouponOrder
import com.melrera.goujinbao.viewmodel.cancelPackage as enqueueCancelPackage
import com.melrera.goujinbao.viewmodel.addComment as enqueueAddComment

/**
 * One LiveData holder per user request. Each method hands its request to the helper of the same job
 * in this package, which enqueues it and posts the response to the matching holder.
 */
class PersonViewModel : ViewModel() {

    /**
     * Created on first access, which happens inside the first request. Kotlin's
     * lazy is synchronized by default, so requests that start at the same moment share one
     * instance.
     */
    val userapi: UserService by lazy {
        // If createUserapi throws, lazy keeps no value, so the next read of userapi runs the
        // initializer again instead of caching the failure.
        createUserapi()
    }
    /**
     * Every holder is a var. Assigning a new MutableLiveData to one leaves any observer already
     * attached to the old instance, and results posted to the new instance never reach that
     * observer.
     */
    var inviteusersData = MutableLiveData<BaseEntity<InviteNumListEntity>>()
    var mycollect=MutableLiveData<BaseEntity<MyCollectEntity>>()
    var myorder=MutableLiveData<BaseEntity<MyOrderEntity>>()
    /**
     * Holders typed BaseEntity<Any> declare no payload type, so observers receive Any and must
     * check its shape themselves before using it.
     */
    var refund_content=MutableLiveData<BaseEntity<Any>>()
    var refund_apply=MutableLiveData<BaseEntity<Any>>()
    var cancel_refund=MutableLiveData<BaseEntity<Any>>()
    var ordercenter=MutableLiveData<BaseEntity<OrderQuantityEntity>>()
    var allOrderData = MutableLiveData<BaseEntity<Any>>()
    var cash_CouponListData=MutableLiveData<BaseEntity<MyCouponEntity>>()
    var cash_CouponDetailsData=MutableLiveData<BaseEntity<Any>>()
    var couponOrderDetailsData = MutableLiveData<BaseEntity<CouponOrderDetailEntity>>()
    var cancelCouponOrderData=MutableLiveData<BaseEntity<Any>>()
    var userPackageDetailsData = MutableLiveData<BaseEntity<UserPackageDetailsEntity>>()
    var cancelPackageData=MutableLiveData<BaseEntity<Any>>()
    var refund_details=MutableLiveData<BaseEntity<Any>>()
    var addCommentData = MutableLiveData<BaseEntity<Any>>()
    var industryPaymentListData=MutableLiveData<BaseEntity<MyIndustryPaymentsEntity>>()
    var cancelIndustryPaymentData = MutableLiveData<BaseEntity<Any>>()
    var industryPaymentDetailsData= MutableLiveData<BaseEntity<IndustryPaymentOrderDetailsEntity>>()
    var myShopBalanceListData=MutableLiveData<BaseEntity<MyShopBalanceEntity>>()
    var myBalanceListData=MutableLiveData<BaseEntity<BalanceDetailsEntity>>()
    var send_invitecode=MutableLiveData<BaseEntity<Any>>()
    var numberofNewRecruits=MutableLiveData<BaseEntity<NumberofNewRecruitsEntity>>()
    var useraddressData=MutableLiveData<BaseEntity<Any>>()
    var addUseraddressData= MutableLiveData<BaseEntity<Any>>()
    var balanceRefundData=MutableLiveData<BaseEntity<BalanceRefundStatusEntity>>()
    var costSavingData=MutableLiveData<BaseEntity<CostSavingEntity>>()
    var accountlogoffData=MutableLiveData<BaseEntity<Any>>()
    var balancerefund_detailsData=MutableLiveData<BaseEntity<BalanceRefundDetailsEntity>>()
    /**
     * All request methods below follow this pattern.
     */
    fun balanceRefundDetails(map: HashMap<String, String>) {
        // The alias is needed because the imported top-level function has the same name as this
        // member. Inside the class, an unqualified balanceRefundDetails(map) would resolve to the
        // member itself and recurse until the stack overflows. The other enqueue aliases exist for
        // the same reason.
        enqueueBalanceRefundDetails(map)
    }
    fun logoffAccount(map: HashMap<String, String>) {
        // This helper's name differs from the member's, so it needs no alias. Like the aliased
        // calls, it gets only the map and no explicit reference to this view model.
        logoffAccountRequest(map)
    }
    fun getCostSavingList(map: HashMap<String, String>) {
        // The helper object is created, started and dropped in a single expression. This method
        // keeps no handle to it, so nothing here can cancel or query it, and every call builds a
        // new one.
        CostSavingListRequest(this, map).start()
    }
    fun ifBalanceRefundStatus(map: HashMap<String, String>) {
        balanceRefundStatusRequest(map)
    }
    fun addUserAddress(map: HashMap<String, String>) {
        enqueueAddUserAddress(map)
    }
    fun getUserAddressList(map: HashMap<String, String>) {
        // This is the execute-based variant of the pattern above. Each call wraps this view model
        // and the map in a fresh task and keeps no reference to it.
        UserAddressListTask(this, map).execute()
    }
    fun sendInviteCode(map: HashMap<String, String>) {
        sendInviteCodeRequest(map)
    }
    fun getNumberofNewRecruits(map: HashMap<String, String>) {
        NumberofNewRecruitsTask(this, map).execute()
    }
    fun getBalanceList(map: HashMap<String, String>) {
        BalanceListRequest(this, map).start()
    }
    fun getShopBalanceList(map: HashMap<String, String>) {
        ShopBalanceListTask(this, map).execute()
    }
    fun getIndustryPaymentList(map: HashMap<String, String>) {
        IndustryPaymentOrderListRequest(this, map).start()
    }
    fun cancelIndustryPaymentOrder(map: HashMap<String, String>) {
        enqueueCancelIndustryPaymentOrder(map)
    }
    fun industryPaymentOrderDetails(map: HashMap<String, String>) {
        industryPaymentOrderDetailsRequest(map)
    }
    fun getOrderQuantity(map: HashMap<String, String>) {
        OrderQuantityTask(this, map).execute()
    }
    fun getInviteusersList(map: HashMap<String, String>){
        InviteusersListRequest(this, map).start()
    }
    fun getMyCollect(map: HashMap<String, String>){
        MyCollectTask(this, map).execute()
    }
    /**
     * Each call is enqueued on its own, and results are posted in completion order, not call
     * order. Two overlapping page requests can therefore land in either order.
     */
    fun getMyOrder(map: HashMap<String, String>){
        MyOrderTask(this, map).execute()
    }
    fun refundDetails(map: HashMap<String, String>){
        refundDetailsRequest(map)
    }
    fun refundContent(map: HashMap<String, String>){
        refundContentRequest(map)
    }
    fun sendRefundApply(map: HashMap<String, String>){
        // The caller's map is passed through as it is, and no copy is made here. A caller that
        // reuses or edits the same map after this call shares that map with the helper.
        sendRefundApplyRequest(map)
    }
    fun cancelRefund(map: HashMap<String, String>){
        enqueueCancelRefund(map)
    }
    fun getAllOrderList(map: HashMap<String, String>){
        AllOrderRequest(this, map).start()
    }
    fun getCash_couponList(map: HashMap<String, String>){
        CashCouponListRequest(this, map).start()
    }
    fun getCouponOrderDetails(map: HashMap<String, String>){
        CouponOrderDetailsRequest(this, map).start()
    }
    fun cancelCouponOrder(map: HashMap<String, String>){
        enqueueCancelCouponOrder(map)
    }
    fun getUserPackageDetails(map: HashMap<String, String>){
        UserPackageDetailsTask(this, map).execute()
    }
    fun cancelPackage(map: HashMap<String, String>){
        // The member name and the aliased helper name match, so the call goes through the enqueue
        // alias, as it does for cancelRefund, cancelCouponOrder and the other same-named helpers.
        enqueueCancelPackage(map)
    }
    fun addComment(map: HashMap<String, String>){
        // This method returns immediately and reports no outcome. The caller sees success or
        // failure only through whatever the helper later does with the request.
        enqueueAddComment(map)
    }
}
