/*
 * Enqueues the getUserAddressList request built from map; UserAddressListCallback handles the
 * asynchronous reply.
 */
package com.melrera.goujinbao.viewmodel

internal class UserAddressListTask(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {
    fun execute() {
        viewModel.userapi.getUserAddressList(map).enqueue(
            UserAddressListCallback(viewModel)
        )
    }
}
