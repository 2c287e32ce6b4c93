/*
 * Sends the map as an asynchronous industry-payment order call; IndustryPaymentOrderCallback posts
 * the typed reply.
 */
package com.melrera.goujinbao.viewmodel

fun OrderPackageViewModel.industryPaymentOrderRequest(map: java.util.HashMap<String,String>){
    orderpackageapi.createIndustryPaymentOrder(map).enqueue(IndustryPaymentOrderCallback(this))
}
