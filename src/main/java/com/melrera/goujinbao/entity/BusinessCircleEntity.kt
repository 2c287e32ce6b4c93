package com.melrera.goujinbao.entity

data class BusinessCircleEntity(
    val data: List<Data>
) {
    /**
     * Id 0 stands for "all business circles".
     */
    data class Data(
        val id: Int,
        val name: String
    )
}
