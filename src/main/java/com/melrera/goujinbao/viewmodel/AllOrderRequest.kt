/*
 * Enqueues getAllOrder with map unchanged, so AllOrderCallback later posts the reply into the view
 * model.
 */
package com.melrera.goujinbao.viewmodel

internal class AllOrderRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getAllOrder(map).enqueue(AllOrderCallback(viewModel))
    }
}
