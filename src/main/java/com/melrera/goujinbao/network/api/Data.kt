/*
 * One entry of the websites list returned by the request.
 */
package com.melrera.goujinbao.network.api

data class Data(
    val category: String,
    val icon: String,
    val id: Int,
    val link: String,
    val name: String,
    val order: Int,
    val visible: Int
)
