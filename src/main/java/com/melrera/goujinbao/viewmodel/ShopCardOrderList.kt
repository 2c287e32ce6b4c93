/*
 * Queries the market-card order list with the parameters in map. The reply is typed as
 * BaseEntity<ShopCardOrderListEntity>, and a successful body goes to shopcardOrderListData.
 */
package com.melrera.goujinbao.viewmodel

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.ShopCardOrderListEntity
import com.melrera.goujinbao.network.RetrofitCallback
import retrofit2.Call
import retrofit2.Response

//集市卡订单列表查询
suspend fun OrderPackageViewModel.shopCardOrderList(map: HashMap<String, String>) {
    // The call runs asynchronously, so this suspend function completes before any data is posted.
    orderpackageapi.shopCardOrderList(map)
        .enqueue(object : RetrofitCallback<BaseEntity<ShopCardOrderListEntity>>() {
            override fun onSuccess(
                call: Call<BaseEntity<ShopCardOrderListEntity>>,
                response: Response<BaseEntity<ShopCardOrderListEntity>>
            ) {
                // The field needs to be non-null here, or !! throws.
                shopcardOrderListData!!.postValue(response.body())
            }

            override fun onError(msg: String) {
            }

        })
}
