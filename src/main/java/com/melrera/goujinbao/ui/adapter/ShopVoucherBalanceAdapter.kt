/*
 * Lists the user's per-branch voucher balances, each row showing a picture, the branch name and
 * the amount. Tapping the picture goes through LoginUtils.isLogin toward ShopDetailsAct, with a
 * bundle that carries the branch id under "id".
 */
package com.melrera.goujinbao.ui.adapter

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MyShopBalanceEntityItem
import com.melrera.goujinbao.ui.activity.ShopDetailsAct
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils

class ShopVoucherBalanceAdapter : BaseQuickAdapter<MyShopBalanceEntityItem, BaseViewHolder>(R.layout.item_myvoucherbalance) {

    override fun convert(holder: BaseViewHolder, item: MyShopBalanceEntityItem) {
        GlideUtils.displayImageNet(holder.getView<ImageView>(R.id.image_balance), item.pic)
        holder.setText(R.id.tv_VoucherBalance_name, item.merchant_branch_name)
            .setText(R.id.tv_VoucherBalance_num, "￥" + item.balance)
        holder.getView<ImageView>(R.id.image_balance).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", item.merchant_branch_id)
            // The adapter's context is cast to Activity, so the list must live inside an Activity.
            LoginUtils.isLogin(context as Activity, ShopDetailsAct::class.java, bundle)
        }
    }
}
