/*
 * Takes the result of the user shop balance query and posts the ShopBalanceEntity body to
 * userShopBalanceData in the view model.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopBalanceEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 我的-店铺
 */
class ShopBalanceCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<ShopBalanceEntity>>() {
    override fun onSuccess(call: Call<BaseEntity<ShopBalanceEntity>>, response: Response<BaseEntity<ShopBalanceEntity>>) {
        // A null body is posted unchanged, and the !! throws if userShopBalanceData was not set
        // up.
        viewModel.userShopBalanceData!!.postValue(response.body())
    }

    /**
     * This handler is empty, so observers get no value for errors.
     */
    override fun onError(msg: String) {
    }
}
