/*
 * Queues the refund content query with map as its parameters; RefundContentCallback receives the
 * result later.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能:获取申请退款内容
 */
fun PersonViewModel.refundContentRequest(map: HashMap<String, String>){
    userapi.getRefundContent(map)
        .enqueue(
            RefundContentCallback(
                this
            )
        )
}
