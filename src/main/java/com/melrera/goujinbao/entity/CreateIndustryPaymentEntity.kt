/*
 * Holds a single integer id for a created industry payment.
 */
package com.melrera.goujinbao.entity

data class CreateIndustryPaymentEntity(
    val id: Int
)
