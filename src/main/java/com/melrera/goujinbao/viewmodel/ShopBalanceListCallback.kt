/*
 * Takes the reply to the request that ShopBalanceListTask enqueues and puts its body into the view
 * model's myShopBalanceListData holder, so observers of that holder receive the list.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyShopBalanceEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class ShopBalanceListCallback ( private val viewModel: PersonViewModel):
    RetrofitCallback<BaseEntity<MyShopBalanceEntity>>() {

    override fun onSuccess(call: Call<BaseEntity<MyShopBalanceEntity>>, response: Response<BaseEntity<MyShopBalanceEntity>>) {
        // The !! throws if myShopBalanceListData is still null. Retrofit's body() may be null, and
        // a null body is posted unchanged.
        viewModel.myShopBalanceListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {
        // errors are ignored
    }

}
