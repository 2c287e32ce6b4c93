/*
 * Enqueues getBalanceList with map unchanged, so BalanceListCallback later fills myBalanceListData
 * asynchronously.
 */
package com.melrera.goujinbao.viewmodel

internal class BalanceListRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getBalanceList(map).enqueue(BalanceListCallback(viewModel))
    }
}
