/*
 * Sends the balance-available-for-purchase query with the caller's map as parameters, and hands
 * the reply to a new BalanceAvailableforPurchaseCallback.
 */
package com.melrera.goujinbao.viewmodel

/**
 * 余额可使用记录
 */
class BalanceAvailableforPurchaseRequest(private val viewModel: OrderPackageViewModel, private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.getBalanceAvailableforPurchase(map).enqueue(BalanceAvailableforPurchaseCallback(viewModel))
    }
}
