/*
 * Two-level category tree in which each top-level Data entry holds a list of Children.
 */
package com.melrera.goujinbao.entity

data class NearByTypeEntity(
    val data: List<Data>
) {
    data class Data(
        val children: List<Children>,
        val id: String,
        val image: String,
        val name: String,
        val parent_id: String,
        val sort_order: String
    )

    /**
     * Children has the same fields as Data minus the children list, so nesting stops at two
     * levels.
     */
    data class Children(
        val id: String,
        val image: String,
        val name: String,
        val parent_id: String,
        val sort_order: String
    )
}
