package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.network.api.MainService
import com.melrera.goujinbao.network.api.OrderPackageService

/**
 * The view models' lazy service fields call these; the services come from the providers beside
 * this file, which read them from RetrofitClient.
 */
object RepositoryFactory {
    fun createOrderPackageApi(): OrderPackageService = OrderPackageApiProvider()
}

fun createMainService(): MainService = MainServiceProvider()
