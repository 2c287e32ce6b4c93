/*
 * Wraps a payload of generic type T with a numeric code and message.
 */
package com.melrera.goujinbao.entity

data class BaseEntity<T>(val code:Int,val message:String,val data:T)
