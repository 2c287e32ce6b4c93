/*
 * Enqueues getMyCoupon with map unchanged, so CashCouponListCallback later fills
 * cash_CouponListData asynchronously.
 */
package com.melrera.goujinbao.viewmodel

internal class CashCouponListRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getMyCoupon(map).enqueue(CashCouponListCallback(viewModel))
    }
}
