/*
 * Requests the details of a balance refund, with the map supplying the request parameters, and
 * publishes the BaseEntity<BalanceRefundDetailsEntity> reply in balancerefund_detailsData. The
 * payload type is concrete, so observers can read its fields without casting.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.viewModelScope
import com.melrera.goujinbao.entity.BalanceRefundDetailsEntity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.network.RetrofitCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

fun PersonViewModel.balanceRefundDetails( map: HashMap<String, String>)= viewModelScope.launch {
    withContext(Dispatchers.IO) {
        userapi.balanceRefundDetails(map)
            .enqueue(object : RetrofitCallback<BaseEntity< BalanceRefundDetailsEntity>>() {
                override fun onSuccess(
                    call: Call<BaseEntity< BalanceRefundDetailsEntity>>,
                    response: Response<BaseEntity< BalanceRefundDetailsEntity>>
                ) {
                    // balancerefund_detailsData must be initialised before the reply arrives, or
                    // !! throws inside the callback.
                    balancerefund_detailsData!!.postValue(response.body())
                }
                // No value is posted on failure, so observers waiting for details see no change.
                override fun onError(msg: String) {
                }
            })
    }
}
