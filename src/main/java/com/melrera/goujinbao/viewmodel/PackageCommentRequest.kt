/*
 * Enqueues the package comment list query with the caller's map, and PackageCommentCallback
 * handles the reply.
 */
package com.melrera.goujinbao.viewmodel

/**
 * 套餐评论
 */
class PackageCommentRequest(private val viewModel: OrderPackageViewModel, private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.getPackageCommentList(map).enqueue(PackageCommentCallback(viewModel))
    }
}
