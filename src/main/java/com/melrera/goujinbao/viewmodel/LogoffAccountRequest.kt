/*
 * Queues the logoff call built from map; LogoffAccountCallback handles the reply.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 *  发起注销账号请求
 */
fun PersonViewModel.logoffAccountRequest(map: HashMap<String, String>){
    userapi.logoffAccount(map).enqueue(LogoffAccountCallback(this))
}
