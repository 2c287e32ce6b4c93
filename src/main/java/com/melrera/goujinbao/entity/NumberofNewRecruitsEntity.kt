/*
 * A new-recruits count with its name, rule and time window, all held as strings.
 */
package com.melrera.goujinbao.entity

data class NumberofNewRecruitsEntity(
    val end_time: String,
    val name: String,
    val num: String,
    val pic: String,
    val rule: String,
    val start_time: String
)
