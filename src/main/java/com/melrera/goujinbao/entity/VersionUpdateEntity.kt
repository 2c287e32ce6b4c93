/*
 * Holds version update data as plain Strings; Serializable so an instance can travel whole.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class VersionUpdateEntity(
    val size: String,
    val tag: String,
    val time: String,
    val tip: String,
    val url: String,
    val version: String
): Serializable
