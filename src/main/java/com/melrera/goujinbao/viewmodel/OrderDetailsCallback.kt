/*
 * Takes the result of the order-details query and posts the PlaceOrderEntity body to the view
 * model's orderDetails holder.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.PlaceOrderEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

class OrderDetailsCallback(private val viewModel: OrderPackageViewModel) : RetrofitCallback<BaseEntity<PlaceOrderEntity>>() {
    override fun onSuccess(call: Call<BaseEntity<PlaceOrderEntity>>, response: Response<BaseEntity<PlaceOrderEntity>>) {
        // A null body is posted as is, and the !! throws if orderDetails was never created on the
        // view model.
        viewModel.orderDetails!!.postValue(response.body())
    }

    override fun onError(msg: String) {
    }
}
