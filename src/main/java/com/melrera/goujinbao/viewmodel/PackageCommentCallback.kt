/*
 * Takes the result of the package comment list query and posts the PackageCommentEntity body to
 * packageCommentData, where observers read it.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.PackageCommentEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

/**
 * 套餐评论
 */
class PackageCommentCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<PackageCommentEntity>>() {
    override fun onSuccess(call: Call<BaseEntity<PackageCommentEntity>>, response: Response<BaseEntity<PackageCommentEntity>>) {
        // The !! throws when packageCommentData is null, and a missing body arrives as null.
        viewModel.packageCommentData!!.postValue(response.body())
    }

    /**
     * Errors post nothing, so the last comment list stays in place.
     */
    override fun onError(msg: String) {
    }
}
