/*
 * Posts a shop label list reply to MainViewModel.shoplabelListData. onError is empty, so failures
 * leave the list unchanged.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopLabelListEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class ShopLabelListCallback(private val model: MainViewModel) : RetrofitCallback<BaseEntity<ShopLabelListEntity>>() {

    override fun onSuccess(
        call: Call<BaseEntity<ShopLabelListEntity>>,
        response: Response<BaseEntity<ShopLabelListEntity>>
    ) {
        // The !! throws if shoplabelListData was never set, and a null body is posted unchanged.
        model.shoplabelListData!!.postValue(response.body())
    }

    override fun onError(msg: String) {

    }
}
