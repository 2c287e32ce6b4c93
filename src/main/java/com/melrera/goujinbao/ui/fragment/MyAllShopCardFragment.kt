/*
 * Supplies the fragment_my_allcard layout to BaseFragment and leaves view setup, listeners and
 * data loading empty.
 */
package com.melrera.goujinbao.ui.fragment

import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment

class MyAllShopCardFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_allcard
    }

    override fun initView() {
    }

    override fun initListener() {

    }

    override fun initData() {

    }




}
