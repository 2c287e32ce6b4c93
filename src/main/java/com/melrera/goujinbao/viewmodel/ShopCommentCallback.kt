/*
 * Takes the result of the shop comment list query and posts the ShopCommentEntity body to
 * shopCommentData for observers.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopCommentEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 店铺评论
 */
class ShopCommentCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<ShopCommentEntity>>() {
    override fun onSuccess(call: Call<BaseEntity<ShopCommentEntity>>, response: Response<BaseEntity<ShopCommentEntity>>) {
        // The !! throws if shopCommentData is null, and a null body is posted as is.
        viewModel.shopCommentData!!.postValue(response.body())
    }

    /**
     * Nothing is posted here, so the last comment list stays.
     */
    override fun onError(msg: String) {
    }
}
