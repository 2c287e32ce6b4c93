/*
 * Queues the balance refund status query with map as its parameters and returns at once;
 * BalanceRefundStatusCallback takes the reply.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能: 余额退款查询
 */
fun PersonViewModel.balanceRefundStatusRequest(map: HashMap<String, String>) {
    userapi.ifBalanceRefundStatus(map)
        .enqueue(BalanceRefundStatusCallback(this))
}
