/*
 * Pairs a count with a list of invitee records.
 */
package com.melrera.goujinbao.entity

data class InviteNumListEntity(
    val count: Int,
    val list: List<Data>
) {
    /**
     * count is stored on its own and is not derived from list.size.
     */
    data class Data(
        val create_at: String,
        val id: String,
        val mobile: String,
        val name: String,
        val pic: String
    )
}
