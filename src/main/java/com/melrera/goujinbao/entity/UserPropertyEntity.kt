/*
 * Carries three account values as Strings, and unlike its sibling entities is not Serializable.
 */
package com.melrera.goujinbao.entity

data class UserPropertyEntity(
        val balance: String,
        val integral: String,
        val savings: String
)
