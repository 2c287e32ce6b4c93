/*
 * Each invoke enqueues the history-hot request with the stored map, which HistoryHotListCallback
 * answers.
 */
package com.melrera.goujinbao.viewmodel

class HistoryHotListLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.history_Hot_List(map = this.map)
            .enqueue(HistoryHotListCallback(this.model))
    }
}
