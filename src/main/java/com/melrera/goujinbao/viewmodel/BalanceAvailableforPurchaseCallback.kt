/*
 * Takes the result of the balance-available-for-purchase query and posts its body to the view
 * model's balanceAvailableforPurchaseData, where observers pick it up.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BalanceAvailableforPurchaseEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 余额可使用记录
 */
class BalanceAvailableforPurchaseCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<BalanceAvailableforPurchaseEntity>>() {
    /**
     * The body is posted even when it is null, and the !! throws if
     * balanceAvailableforPurchaseData has not been set up.
     */
    override fun onSuccess(call: Call<BaseEntity<BalanceAvailableforPurchaseEntity>>, response: Response<BaseEntity<BalanceAvailableforPurchaseEntity>>) {
        viewModel.balanceAvailableforPurchaseData!!.postValue(response.body())
    }

    /**
     * Nothing is posted here, so observers keep their last value.
     */
    override fun onError(msg: String) {
    }
}
