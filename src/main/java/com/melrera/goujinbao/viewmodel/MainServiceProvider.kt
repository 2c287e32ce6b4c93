/*
 * Supplies MainService as a function value, returning RetrofitClient.mainService on every invoke.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.network.RetrofitClient
import com.melrera.goujinbao.network.api.MainService

object MainServiceProvider : () -> MainService {

    override fun invoke(): MainService {
        return RetrofitClient.mainService
    }
}
