/*
 * Posts a shop card details reply to MainViewModel.shopcarddetailsData. onError is empty, so a
 * failure leaves the data holder unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopCardDetailsEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class ShopCardDetailsCallback(private val model: MainViewModel): RetrofitCallback<BaseEntity<ShopCardDetailsEntity>>() {
    override fun onError(msg: String) {

    }

    override fun onSuccess(
        call: Call<BaseEntity<ShopCardDetailsEntity>>,
        response: Response<BaseEntity<ShopCardDetailsEntity>>
    ) {
        // postValue is used here instead of direct assignment; the !! throws if the field is null,
        // and a null body is passed on.
        model.shopcarddetailsData!!.postValue(response.body())
    }
}
