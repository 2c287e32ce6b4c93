/*
 * Enqueues the order-details query with the map's parameters and routes the reply to
 * OrderDetailsCallback.
 */
package com.melrera.goujinbao.viewmodel

class OrderDetailsRequest(private val viewModel: OrderPackageViewModel, private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.orderDetails(map).enqueue(OrderDetailsCallback(viewModel))
    }
}
