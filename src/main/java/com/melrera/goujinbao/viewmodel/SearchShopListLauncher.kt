/*
 * Each invoke enqueues a shop search with the stored map, which SearchShopListCallback answers.
 */
package com.melrera.goujinbao.viewmodel

class SearchShopListLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.searchShopList(map = this.map)
            .enqueue(SearchShopListCallback(this.model))
    }

}
