/*
 * Enqueues getIndustryPaymentList on PersonViewModel's userapi with map unchanged, handing the
 * reply to IndustryPaymentOrderListCallback.
 */
package com.melrera.goujinbao.viewmodel

internal class IndustryPaymentOrderListRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getIndustryPaymentList(map).enqueue(IndustryPaymentOrderListCallback(viewModel))
    }
}
