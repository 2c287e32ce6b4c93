/*
 * Backs the order, coupon, balance and shop-card screens with one LiveData field and one trigger
 * method per server call. A screen observes a field, then calls the matching method with a map of
 * string parameters. The method passes that same map to a helper in this package, which uses the
 * lazily built service and posts the reply into the field. No method waits for another, so any
 * order between requests has to come from the observers.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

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
import com.melrera.goujinbao.network.api.OrderPackageService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melrera.goujinbao.viewmodel.orderPay as enqueueOrderPay
import com.melrera.goujinbao.viewmodel.couponPay as enqueueCouponPay
import com.melrera.goujinbao.viewmodel.couponDetails as enqueueCouponDetails
import com.melrera.goujinbao.viewmodel.couponDetailsList as enqueueCouponDetailsList
import com.melrera.goujinbao.viewmodel.totalCouponPrice as enqueueTotalCouponPrice
import com.melrera.goujinbao.viewmodel.couponAdd as enqueueCouponAdd
import com.melrera.goujinbao.viewmodel.couponSub as enqueueCouponSub
import com.melrera.goujinbao.viewmodel.payIndustryPayment as enqueuePayIndustryPayment
import com.melrera.goujinbao.viewmodel.shopBalanceUsage as enqueueShopBalanceUsage
import com.melrera.goujinbao.viewmodel.balanceRefund as enqueueBalanceRefund
import com.melrera.goujinbao.viewmodel.balanceRefundRequest as enqueueBalanceRefundRequest
import com.melrera.goujinbao.viewmodel.payShopCardOrder as enqueuePayShopCardOrder
import com.melrera.goujinbao.viewmodel.shopCardOrderList as enqueueShopCardOrderList

/**
 * Each request method hands its call to the helper of the same job in this package (a *Request,
 * *Task or *Launcher class, or an extension function), which enqueues it on the
 * service and posts the reply to its own LiveData field.
 */
class OrderPackageViewModel : ViewModel() {
    /**
     * The service is built on first use, which is usually inside a request. The default lazy
     * mode is synchronized, so concurrent first calls share one instance.
     */
    val orderpackageapi: OrderPackageService by lazy { RepositoryFactory.createOrderPackageApi() }

    /**
     * Each field holds the latest BaseEntity reply for one request. LiveData hands the last posted
     * value to an observer that subscribes later, so a screen that observes after triggering still
     * gets the reply. The fields are var, so assigning a new MutableLiveData leaves every observer
     * of the old instance without further updates.
     */
    var packageCommentData = MutableLiveData<BaseEntity<PackageCommentEntity>>()
    var shopCommentData = MutableLiveData<BaseEntity<ShopCommentEntity>>()
    /**
     * Properties and functions live in separate namespaces, so orderDetails without parentheses is
     * this LiveData, while orderDetails(map) starts the request. The same holds for createOrder,
     * orderPay and couponPay.
     */
    var orderDetails = MutableLiveData<BaseEntity<PlaceOrderEntity>>()
    var createOrder = MutableLiveData<BaseEntity<Any>>()
    var orderPay = MutableLiveData<BaseEntity<Any>>()
    var couponPay = MutableLiveData<BaseEntity<Any>>()
    var coupondetail = MutableLiveData<BaseEntity<CouponDetailsEntity>>()
    var coupondetailListData = MutableLiveData<BaseEntity<CouponsListEntity>>()
    var totalCouponPriceData = MutableLiveData<BaseEntity<Any>>()
    var couponAddData = MutableLiveData<BaseEntity<Any>>()
    var couponSubData = MutableLiveData<BaseEntity<Any>>()
    var delcouponData = MutableLiveData<BaseEntity<Any>>()
    var createCouponOrderData = MutableLiveData<BaseEntity<Any>>()
    var createIndustryPaymentOrderData = MutableLiveData<BaseEntity<CreateIndustryPaymentEntity>>()
    var payIndustryPaymentData = MutableLiveData<BaseEntity<Any>>()
    var businessLicenseData = MutableLiveData<BaseEntity<Any>>()
    var balanceCouponData = MutableLiveData<BaseEntity<Any>>()
    var balanceUsageData = MutableLiveData<BaseEntity<Any>>()
    var userShopBalanceData = MutableLiveData<BaseEntity<ShopBalanceEntity>>()
    var delOrderData = MutableLiveData<BaseEntity<Any>>()
    var balanceRefundData = MutableLiveData<BaseEntity<Any>>()
    var balanceAvailableforPurchaseData =
        MutableLiveData<BaseEntity<BalanceAvailableforPurchaseEntity>>()
    var shopcardOrderData =
        MutableLiveData<BaseEntity<Any>>()
    var payshopcardOrderData =
        MutableLiveData<BaseEntity<Any>>()
    var shopcardOrderListData =
        MutableLiveData<BaseEntity<ShopCardOrderListEntity>>()
    var balanceRefundRequestData=MutableLiveData<BaseEntity<BalanceRefundRequestEntity>>()

    /**
     * Two calls in a row may finish in either order, and the observer sees whichever response
     * posts last.
     */
    fun getPackageCommentList(map: HashMap<String, String>) {
        PackageCommentRequest(this, map).run()
    }

    fun getShopCommentList(map: HashMap<String, String>) {
        ShopCommentRequest(this, map).run()
    }

    fun sendComment(map: HashMap<String, String>) {
        // Comment submission is not wired to the API; the coroutine does nothing
        viewModelScope.launch {
        }
    }

    fun orderDetails(map: HashMap<String, String>) {
        OrderDetailsRequest(this, map).run()
    }

    fun createOrder(map: HashMap<String, String>) {
        // createOrderRequest and the other *Request helpers called without a receiver resolve to
        // functions from this package taking this ViewModel. Their names differ from the calling
        // method, so unlike the enqueue helpers they need no import alias.
        createOrderRequest(map)
    }

    fun orderPay(map: HashMap<String, String>) {
        // Kotlin resolves a member before an extension, so calling orderPay(map) here without the
        // enqueue alias would call this method again and recurse until the stack overflows. The
        // coroutine runs in viewModelScope, which starts on the main dispatcher and is cancelled
        // when the ViewModel is cleared.
        viewModelScope.launch { enqueueOrderPay(map) }
    }

    fun couponPay(map: HashMap<String, String>) {
        // Unlike orderPay, this helper runs directly on the caller's thread, with no coroutine
        // around it.
        enqueueCouponPay(map)
    }

    fun couponDetails(map: HashMap<String, String>) {
        enqueueCouponDetails(map)
    }

    fun couponDetailsList(map: HashMap<String, String>) {
        enqueueCouponDetailsList(map)
    }

    fun totalCouponPrice(map: HashMap<String, String>) {
        viewModelScope.launch { enqueueTotalCouponPrice(map) }
    }

    fun couponAdd(map: HashMap<String, String>) {
        enqueueCouponAdd(map)
    }

    fun couponSub(map: HashMap<String, String>) {
        enqueueCouponSub(map)
    }

    fun delCoupon(map: HashMap<String, String>) {
        delCouponRequest(map)
    }

    fun createCouponOrder(map: HashMap<String, String>) {
        couponOrderRequest(map)
    }

    fun createIndustryPaymentOrder(map: HashMap<String, String>) {
        industryPaymentOrderRequest(map)
    }

    fun payIndustryPayment(map: HashMap<String, String>) {
        viewModelScope.launch { enqueuePayIndustryPayment(map) }
    }

    fun getBusinessLicense(map: HashMap<String, String>) {
        // The *Request classes take this ViewModel so they can reach orderpackageapi and their
        // target field. run() is the only call made on them, and the ViewModel keeps no reference
        // to the instance afterwards.
        BusinessLicenseRequest(this, map).run()
    }

    fun createBalanceCoupon(map: HashMap<String, String>) {
        balanceCouponRequest(map)
    }

    fun shopBalanceUsage(map: HashMap<String, String>) {
        // Launched in viewModelScope like orderPay, so the call ends with cancellation when the
        // ViewModel is cleared. getShopBalance below posts to a separate field from this one.
        viewModelScope.launch { enqueueShopBalanceUsage(map) }
    }

    fun getShopBalance(map: HashMap<String, String>) {
        ShopBalanceRequest(this, map).run()
    }

    fun delOrder(map: HashMap<String, String>) {
        delOrderRequest(map)
    }

    fun getBalanceAvailableforPurchase(map: HashMap<String, String>) {
        BalanceAvailableforPurchaseRequest(this, map).run()
    }

    fun balanceRefund(map: HashMap<String, String>) {
        // balanceRefund and balanceRefundRequest go through different aliased helpers, so each
        // posts to its own field rather than sharing one.
        enqueueBalanceRefund(map)
    }

    fun balanceRefundRequest(map: HashMap<String, String>) {
        enqueueBalanceRefundRequest(map)
    }

    fun createShopCardOrder(map: HashMap<String, String>) {
        shopCardOrderRequest(map)
    }

    fun payShopCardOrder(map: HashMap<String, String>) {
        // Paying a shop-card order is launched in a coroutine, while createShopCardOrder above
        // calls its helper directly. Two quick calls may therefore complete in either order.
        viewModelScope.launch { enqueuePayShopCardOrder(map) }
    }

    fun shopCardOrderList(map: HashMap<String, String>) {
        // The list request uses the same coroutine pattern as the payment. Its reply is typed as
        // ShopCardOrderListEntity rather than Any.
        viewModelScope.launch { enqueueShopCardOrderList(map) }
    }
}
