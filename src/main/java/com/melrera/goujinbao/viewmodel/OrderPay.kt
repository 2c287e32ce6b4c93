/*
 * Sends the order-payment request; OrderPayCallback, given this view model, handles the reply.
 */
package com.melrera.goujinbao.viewmodel

//订单支付
suspend fun OrderPackageViewModel.orderPay(map: HashMap<String, String>) {
    orderpackageapi.orderPay(map)
        .enqueue(OrderPayCallback(this))
}
