/*
 * Sends the business licence request with the given map through the view model's orderpackageapi,
 * and enqueues it with BusinessLicenseCallback.
 */
package com.melrera.goujinbao.viewmodel

/**
 * 认证
 */
class BusinessLicenseRequest(private val viewModel: OrderPackageViewModel,
                             private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.getBusinessLicense(map).enqueue(BusinessLicenseCallback(viewModel))
    }
}
