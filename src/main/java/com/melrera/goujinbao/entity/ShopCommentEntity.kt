/*
 * Holds shop comments plus a separate Int count; both classes implement Serializable so an
 * instance can pass through Java serialization.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class ShopCommentEntity(
    val count: Int,
    val list: List<Comment>
) : Serializable {
    /**
     * Comment must also be Serializable, because serializing the outer object serializes every
     * Comment in list; stars is a String, reply_id an Int.
     */
    data class Comment(
        val content: String,
        val create_at: String,
        val id: String,
        val images: List<String>,
        val merchant_reply: String,
        val package_name: String,
        val package_pic: String,
        val pic: String,
        val price: String,
        val reply_id: Int,
        val stars: String,
        val stars_type: String,
        val user_name: String
    ):Serializable
}
