/*
 * Holds a comment count and a list of comments, and both classes are Serializable so the whole
 * object can be passed as serialized data.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class PackageCommentEntity(
    val count: Int,
    val list: List<Comment>
) :Serializable{
    /**
     * Each comment holds its text, images, star fields, merchant reply and the package it refers
     * to.
     */
    data class Comment(
        val content: String,
        val create_at: String,
        val id: String,
        val images: List<String>,
        val merchant_reply: String,
        val pic: String,
        val reply_id: Int,
        val stars: String,
        val stars_type: String,

        val package_pic:String,
        val price:String,
        val package_name:String,
        val user_name:String
    ):Serializable
}
