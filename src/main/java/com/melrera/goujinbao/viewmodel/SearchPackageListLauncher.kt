/*
 * Each invoke enqueues a package search with the stored map, which SearchPackageListCallback
 * answers.
 */
package com.melrera.goujinbao.viewmodel

class SearchPackageListLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.searchPackageList(map = this.map)
            .enqueue(SearchPackageListCallback(this.model))
    }

}
