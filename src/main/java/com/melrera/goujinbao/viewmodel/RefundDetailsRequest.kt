/*
 * Queues the refund details call from map; RefundDetailsCallback handles the reply.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能: 退款详情
 */
 fun PersonViewModel.refundDetailsRequest(map: HashMap<String, String>) {
    userapi.refundDetails(map).enqueue(RefundDetailsCallback(this))
}
