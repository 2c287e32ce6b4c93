/*
 * Enqueues getIndustryPaymentList on MainViewModel's mainapi with map unchanged, handing the reply
 * to IndustryPaymentListCallback.
 */
package com.melrera.goujinbao.viewmodel

internal class IndustryPaymentListRequest(private val model: MainViewModel, private val map: HashMap<String, String>) {

    fun fetch() {
        model.mainapi.getIndustryPaymentList(map).enqueue(IndustryPaymentListCallback(model))
    }
}
