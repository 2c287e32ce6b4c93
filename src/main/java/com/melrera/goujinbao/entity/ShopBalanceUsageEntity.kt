/*
 * Wraps one integer usage log id, the only numeric-typed field among these entities.
 */
package com.melrera.goujinbao.entity

data class ShopBalanceUsageEntity(
    val usage_log_id: Int
)
