/*
 * Enqueues the shop comment list query with the map's parameters, and ShopCommentCallback handles
 * the reply.
 */
package com.melrera.goujinbao.viewmodel

/**
 * 店铺评论
 */
class ShopCommentRequest(private val viewModel: OrderPackageViewModel, private val map: HashMap<String, String>) {
    fun run() {
        viewModel.orderpackageapi.getShopCommentList(map).enqueue(ShopCommentCallback(viewModel))
    }
}
