/*
 * Posts a shop detail reply to MainViewModel.shopDetailsData. onError is empty, so failures leave
 * the data holder as it was.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class ShopDetailsCallback(private val model: MainViewModel): RetrofitCallback<BaseEntity<ShopDetailEntity>>() {

    override fun onSuccess(
        call: Call<BaseEntity<ShopDetailEntity>>,
        response: Response<BaseEntity<ShopDetailEntity>>
    ) {
        // The !! throws if shopDetailsData is unset, and a null body is posted as null.
        model.shopDetailsData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
