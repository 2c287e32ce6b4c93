/*
 * Submits the invite code parameters in map; SendInviteCodeCallback handles the reply.
 */
package com.melrera.goujinbao.viewmodel

import java.util.HashMap

/**
 * 功能:填写邀请码请求
 */
fun PersonViewModel.sendInviteCodeRequest(map: HashMap<String, String>){
    userapi.sendInviteCode(map).enqueue(
        SendInviteCodeCallback(
            this
        )
    )
}
