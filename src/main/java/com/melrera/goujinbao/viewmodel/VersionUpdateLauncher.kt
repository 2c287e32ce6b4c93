/*
 * Each invoke enqueues getVersionUpdate with the stored map, which VersionUpdateCallback answers.
 */
package com.melrera.goujinbao.viewmodel

class VersionUpdateLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.getVersionUpdate(map = this.map)
            .enqueue(VersionUpdateCallback(this.model))
    }

}
