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

/**
 * One LiveData holder per user request. Each method runs its request off the main thread and posts
 * the response to the matching holder. Requests run in viewModelScope, so any still in flight are
 * cancelled when the ViewModel is cleared.
 */
class PersonViewModel : ViewModel() {

    /**
     * Created on first access, which happens on an IO thread inside the first request. Kotlin's
     * lazy is synchronized by default, so requests that start at the same moment share one
     * instance.
     */
    val userapi: UserService by lazy {
        createUserapi()
    }
    /**
     * The holders are vars, and an observer stays bound to the instance it subscribed to.
     * Assigning a new MutableLiveData to a field means results posted to the new one never reach
     * existing observers.
     */
    var inviteusersData = MutableLiveData<BaseEntity<InviteNumListEntity>>()
    var mycollect=MutableLiveData<BaseEntity<MyCollectEntity>>()
    var myorder=MutableLiveData<BaseEntity<MyOrderEntity>>()
    /**
     * A holder typed BaseEntity<Any> leaves the payload untyped, so its observers must check the
     * shape of the data themselves.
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
    var refund_defails=MutableLiveData<BaseEntity<Any>>()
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
     * All request methods below follow this pattern. The map is read on the IO thread after this
     * method returns, so callers should not change or reuse it until the request is sent.
     */
    fun balanceRefundDetails(map: HashMap<String, String>) {
        // The outer coroutine starts on viewModelScope's main dispatcher. The inner launch is a
        // child that moves the network call to Dispatchers.IO, and it is cancelled together with
        // its parent.
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                // postValue is used because this runs on an IO thread, where setValue would throw.
                // If several posts arrive before the main thread dispatches, only the last one
                // reaches observers.
                balancerefund_detailsData.postValue(userapi.getIndustryBalanceRefundDetails(map.setHeard(),map.setBody()))
            }
        }
    }
    /**
     * The response is delivered through accountlogoffData whatever its content. Any follow-up,
     * such as clearing local state, is left to the observer.
     */
    fun logoffAccount(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                accountlogoffData.postValue(userapi.logoffAccount(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getCostSavingList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                costSavingData.postValue(userapi.getCostSavingList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun ifBalanceRefundStatus(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                balanceRefundData.postValue(userapi.ifBalanceRefundStatus(map.setHeard(),map.setBody()))
            }
        }
    }
    fun addUserAddress(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                addUseraddressData.postValue(userapi.addUserAddress(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getUserAddressList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                useraddressData.postValue(userapi.getUserAddressList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun sendInviteCode(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                send_invitecode.postValue(userapi.sendInviteCode(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getNumberofNewRecruits(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                numberofNewRecruits.postValue(userapi.getNumberofNewRecruits(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getBalanceList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                myBalanceListData.postValue(userapi.getBalanceList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getShopBalanceList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                myShopBalanceListData.postValue(userapi.getShopBalanceList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getIndustryPaymentList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                industryPaymentListData.postValue(userapi.getIndustryPaymentList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun cancelIndustryPaymentOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                cancelIndustryPaymentData.postValue(userapi.cancelIndustryPaymentOrder(map.setHeard(),map.setBody()))
            }
        }
    }
    fun industryPaymentOrderDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                industryPaymentDetailsData.postValue(userapi.IndustryPaymentOrderDetails(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getOrderQuantity(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                ordercenter.postValue(userapi.getOrderQuantity(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getInviteusersList(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                inviteusersData.postValue(userapi.getInviteusersList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getMyCollect(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                mycollect.postValue(userapi.getMyCollectActivity(map.setHeard(),map.setBody()))
            }
        }
    }
    /**
     * Each call starts its own coroutine, and results are posted in completion order, not call
     * order. Two overlapping page requests can therefore land in either order.
     */
    fun getMyOrder(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                myorder.postValue(userapi.getIndustryOrderList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun refundDetails(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                refund_defails.postValue(userapi.refundDetails(map.setHeard(),map.setBody()))
            }
        }
    }
    fun refundContent(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                refund_content.postValue(userapi.refundContent(map.setHeard(),map.setBody()))
            }
        }
    }
    /**
     * A second call before the first finishes sends a second request, since nothing here tracks
     * requests in flight.
     */
    fun sendRefundApply(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                refund_apply.postValue(userapi.sendRefundApply(map.setHeard(),map.setBody()))
            }
        }
    }
    fun cancalRefund(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                cancel_refund.postValue(userapi.cancalRefund(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getAllOrderList(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                allOrderData.postValue(userapi.getAllOrderList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getCash_couponList(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                cash_CouponListData.postValue(userapi.getCash_couponList(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getCouponOrderDetails(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                couponOrderDetailsData.postValue(userapi.getCouponOrderDetails(map.setHeard(),map.setBody()))
            }
        }
    }
    fun cancelCouponOrder(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                cancelCouponOrderData.postValue(userapi.cancelCouponOrder(map.setHeard(),map.setBody()))
            }
        }
    }
    fun getUserPackageDetails(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                userPackageDetailsData.postValue(userapi.getUserPackageDetails(map.setHeard(),map.setBody()))
            }
        }
    }
    fun cancelPackage(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                cancelPackageData.postValue(userapi.cancelPackage(map.setHeard(),map.setBody()))
            }
        }
    }
    fun addComment(map: HashMap<String, String>){
        viewModelScope.launch {
            launch(Dispatchers.IO){
                addCommentData.postValue(userapi.addComment(map.setHeard(),map.setBody()))
            }
        }
    }
}
