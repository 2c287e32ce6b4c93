/*
 * Models a tab list, each tab with an id, name and picture, plus an untyped parent.
 */
package com.melrera.goujinbao.entity

data class HomeTabEntity(
    val list: List<Tab>,
    val parent: Any
) {
    data class Tab(
        val id: String,
        val name: String,
        val pic: String
    )

    data class Parent(
        val all_pic: String,
        val id: Int,
        val name: String
    )
}
