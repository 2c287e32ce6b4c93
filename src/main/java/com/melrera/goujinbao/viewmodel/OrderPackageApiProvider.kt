/*
 * Supplies the Retrofit order-package service: calling this object as a function returns
 * RetrofitClient.orderPackageService.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.network.api.OrderPackageService

object OrderPackageApiProvider : () -> OrderPackageService {
    override fun invoke(): OrderPackageService {
        return RetrofitClient.orderPackageService
    }
}
