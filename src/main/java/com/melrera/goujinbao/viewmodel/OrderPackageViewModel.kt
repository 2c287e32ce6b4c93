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

/**
 * Each request method starts a coroutine in viewModelScope, runs the service call on
 * Dispatchers.IO, and publishes the response to its own LiveData. Pending calls are cancelled when
 * the ViewModel is cleared, so no result is posted after that.
 */
class OrderPackageViewModel : ViewModel() {
    /**
     * The service is built on first use, which is usually inside an IO coroutine. The default lazy
     * mode is synchronized, so concurrent first calls share one instance.
     */
    val orderpackageapi: OrderPackageService by lazy { RepositoryFactory.createOrderPackageApi() }

    /**
     * Observers attach to the instance held here, so reassigning one of these vars would leave
     * existing observers on the old object. LiveData keeps its last value, and a newly attached
     * observer receives the previous response straight away.
     */
    var packageCommentData = MutableLiveData<BaseEntity<PackageCommentEntity>>()
    var shopCommentData = MutableLiveData<BaseEntity<ShopCommentEntity>>()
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
     * The map goes to the IO coroutine without being copied, so callers should not change it after
     * the call. Two calls in a row may finish in either order, and the observer sees whichever
     * response posts last.
     */
    fun getPackageCommentList(map: HashMap<String, String>) {
        viewModelScope.launch {
            // The child coroutine inherits viewModelScope's job, so cancelling the scope cancels
            // the network call too.
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.getPackageCommentList(map)
                // postValue is required here because this runs off the main thread, where setValue
                // would throw. If several posts happen before the main thread runs, observers get
                // only the latest one.
                packageCommentData.postValue(baseEntity)
            }
        }
    }

    fun getShopCommentList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.getShopCommentList(map)
                shopCommentData.postValue(baseEntity)
            }
        }
    }

    fun sendComment(map: HashMap<String, String>) {
        // Comment submission is not wired to the API; the coroutine does nothing
        viewModelScope.launch {
        }
    }

    fun orderDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.orderDetails(map)
                // orderDetails names both this LiveData and the enclosing function. Calling
                // postValue on it resolves to the property, because a function cannot be a
                // receiver.
                orderDetails.postValue(baseEntity)
            }
        }
    }

    fun createOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.createOrder(map)
                // The property createOrder is meant here, not the function of the same name.
                createOrder.postValue(baseEntity)
            }
        }
    }

    fun orderPay(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.orderPay(map)
                // The property orderPay is meant here, not the function of the same name.
                orderPay.postValue(baseEntity)
            }
        }
    }

    fun couponPay(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.couponPay(map)
                // The property couponPay is meant here, not the function of the same name.
                couponPay.postValue(baseEntity)
            }
        }
    }

    fun couponDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.couponDetails(map)
                coupondetail.postValue(baseEntity)
            }
        }
    }

    fun couponDetailsList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.couponDetailsList(map)
                coupondetailListData.postValue(baseEntity)
            }
        }
    }

    fun totalCouponPrice(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.totalCouponPrice(map)
                totalCouponPriceData.postValue(baseEntity)
            }
        }
    }

    fun couponAdd(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.couponAdd(map)
                couponAddData.postValue(baseEntity)
            }
        }
    }

    fun couponSub(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.couponSub(map)
                couponSubData.postValue(baseEntity)
            }
        }
    }

    fun delCoupon(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.delCoupon(map)
                delcouponData.postValue(baseEntity)
            }
        }
    }

    fun createCouponOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.createCouponOrder(map)
                createCouponOrderData.postValue(baseEntity)
            }
        }
    }

    fun createIndustryPaymentOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.createIndustryPaymentOrder(map)
                createIndustryPaymentOrderData.postValue(baseEntity)
            }
        }
    }

    fun payIndustryPayment(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.payIndustryPayment(map)
                payIndustryPaymentData.postValue(baseEntity)
            }
        }
    }

    fun getBusinessLicense(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.getBusinessLicense(map)
                businessLicenseData.postValue(baseEntity)
            }
        }
    }

    fun createBalanceCoupon(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.createBalanceCoupon(map)
                balanceCouponData.postValue(baseEntity)
            }
        }
    }

    fun shopBalanceUsage(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.shopBalanceUsage(map)
                balanceUsageData.postValue(baseEntity)
            }
        }
    }

    fun getShopBalance(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.getShopBalance(map)
                userShopBalanceData.postValue(baseEntity)
            }
        }
    }

    fun delOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.delOrder(map)
                delOrderData.postValue(baseEntity)
            }
        }
    }

    /**
     * Same pattern as the other loaders. The response goes to balanceAvailableforPurchaseData,
     * whose payload type is BalanceAvailableforPurchaseEntity, not Any.
     */
    fun getBalanceAvailableforPurchase(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.getBalanceAvailableforPurchase(map)
                balanceAvailableforPurchaseData.postValue(baseEntity)
            }
        }
    }

    fun balanceRefund(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.balanceRefund(map)
                balanceRefundData.postValue(baseEntity)
            }
        }
    }

    /**
     * This posts to balanceRefundRequestData, which is separate from balanceRefundData. Observers
     * of one never see results from the other method.
     */
    fun balanceRefundRequest(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.balanceRefundRequest(map)
                balanceRefundRequestData.postValue(baseEntity)
            }
        }
    }

    fun createShopCardOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.createShopCardOrder(map)
                shopcardOrderData.postValue(baseEntity)
            }
        }
    }

    fun payShopCardOrder(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.payShopCardOrder(map)
                payshopcardOrderData.postValue(baseEntity)
            }
        }
    }

    fun shopCardOrderList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                val baseEntity = orderpackageapi.shopCardOrderList(map)
                shopcardOrderListData.postValue(baseEntity)
            }
        }
    }
}
