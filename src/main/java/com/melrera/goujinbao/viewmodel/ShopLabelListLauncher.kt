/*
 * Each invoke enqueues the shop label request with the stored map, which ShopLabelListCallback
 * answers.
 */
package com.melrera.goujinbao.viewmodel

class ShopLabelListLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.getShopLabelList(map = this.map).enqueue(ShopLabelListCallback(model))
    }
}
