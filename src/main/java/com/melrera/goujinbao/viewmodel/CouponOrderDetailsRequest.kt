/*
 * Enqueues getCouponOrderDetails with map unchanged, so CouponOrderDetailsCallback later fills
 * couponOrderDetailsData in the view model.
 */
package com.melrera.goujinbao.viewmodel

internal class CouponOrderDetailsRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getCouponOrderDetails(map).enqueue(CouponOrderDetailsCallback(viewModel))
    }
}
