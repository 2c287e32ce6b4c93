/*
 * Enqueues the user shop balance query with the given map, and ShopBalanceCallback delivers the
 * result to the view model.
 */
package com.melrera.goujinbao.viewmodel

class ShopBalanceRequest(private val viewModel: OrderPackageViewModel,
                         private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.getUserShopBalance(map).enqueue(ShopBalanceCallback(viewModel))
    }
}
