/*
 * Each invoke enqueues getDeliciousFoodList with the stored map, so its reply reaches
 * typePackageData through TypePackageListCallback.
 */
package com.melrera.goujinbao.viewmodel

class TypePackageListLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.getDeliciousFoodList(map = this.map)
            .enqueue(TypePackageListCallback(this.model))
    }
}
