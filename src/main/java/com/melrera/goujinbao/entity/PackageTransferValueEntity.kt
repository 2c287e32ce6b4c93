/*
 * Bundles a package id with longitude and latitude strings, and is Serializable so they travel
 * together.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

data class PackageTransferValueEntity(
    val longitude:String,
    val latitude:String,
    val package_id:String
):Serializable
