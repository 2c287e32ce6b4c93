/*
 * Enqueues getCostSavingList with map unchanged, so CostSavingListCallback later fills
 * costSavingData in the view model.
 */
package com.melrera.goujinbao.viewmodel

internal class CostSavingListRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getCostSavingList(map).enqueue(CostSavingListCallback(viewModel))
    }
}
