/*
 * Supplies a UserService taken from RetrofitClient through a private function object.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.network.api.UserService

/**
 * 功能: 懒加载获取 UserService 实例
 */
private object UserapiInitializer : () -> UserService {
    override fun invoke() = RetrofitClient.getUserService()
}

/**
 * Each call invokes getUserService again; any reuse depends on RetrofitClient.
 */
fun createUserapi(): UserService = UserapiInitializer()
