/*
 * Enqueues the getNumberofNewRecruits request built from map; NumberofNewRecruitsCallback handles
 * the asynchronous reply.
 */
package com.melrera.goujinbao.viewmodel

internal class NumberofNewRecruitsTask(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {
    fun execute() {
        viewModel.userapi.getNumberofNewRecruits(map).enqueue(
            NumberofNewRecruitsCallback(viewModel)
        )
    }
}
