/*
 * Takes the result of the business licence request and posts the untyped body to
 * businessLicenseData in the view model.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 认证
 */
class BusinessLicenseCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<Any>>() {
    override fun onSuccess(call: Call<BaseEntity<Any>>, response: Response<BaseEntity<Any>>) {
        // The body may be null, and the !! throws if businessLicenseData is unset.
        viewModel.businessLicenseData!!.postValue(response.body())
    }

    override fun onError(msg: String) {
    }
}
