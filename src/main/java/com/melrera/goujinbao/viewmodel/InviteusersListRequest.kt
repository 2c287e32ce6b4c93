/*
 * Enqueues getInviteuserList with map unchanged, so InviteusersListCallback later fills
 * inviteusersData in the view model.
 */
package com.melrera.goujinbao.viewmodel

internal class InviteusersListRequest(private val viewModel: PersonViewModel, private val map: HashMap<String, String>) {

    fun start() {
        viewModel.userapi.getInviteuserList(map).enqueue(InviteusersListCallback(viewModel))
    }
}
