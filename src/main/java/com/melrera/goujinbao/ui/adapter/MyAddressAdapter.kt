/*
 * Binds each address string, as given, to the row's tv_address text; order and contents come from
 * the list set on the adapter.
 */
package com.melrera.goujinbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R

/**
 *  我的收货地址, one address per row
 */
class MyAddressAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_myaddress) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_address, item)
    }
}
