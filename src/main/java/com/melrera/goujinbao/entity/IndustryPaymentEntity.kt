/*
 * Declares a concrete ArrayList type whose elements are IndustryPaymentEntityItem records.
 */
package com.melrera.goujinbao.entity

class IndustryPaymentEntity : ArrayList<IndustryPaymentEntityItem>()
