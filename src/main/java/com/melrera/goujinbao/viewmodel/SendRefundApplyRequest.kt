/*
 * Sends the refund application built from map; SendRefundApplyCallback handles the reply.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能:发起退款请求
 */
fun PersonViewModel.sendRefundApplyRequest(map: HashMap<String, String>){
    userapi.sendRefundApply(map).enqueue(
        SendRefundApplyCallback(
            this
        )
    )
}
