/*
 * Enqueues the industry payment order details call with map as its parameters, so the result
 * arrives later through IndustryPaymentOrderDetailsCallback rather than being returned here.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能: 产业促进币支付订单详情
 */
fun PersonViewModel.industryPaymentOrderDetailsRequest(map: HashMap<String, String>) {
    userapi.industryPaymentOrderDetails(map)
        .enqueue(
            IndustryPaymentOrderDetailsCallback(
                this
            )
        )
}
