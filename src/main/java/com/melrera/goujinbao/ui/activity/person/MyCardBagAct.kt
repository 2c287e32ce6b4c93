/*
 * Hosts two card-bag pages, all cards and purchase orders, in a ViewPager2 with a TabLayout above
 * it. The fragment list and the title list are in the same order, so tab i maps to page i. Two
 * listeners keep them in step: swiping selects the matching tab, and tapping a tab moves the
 * pager. initData has nothing to load here.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.adapter.ViewPagerFragmentAdapter
import com.melrera.goujinbao.ui.fragment.MyAllShopCardFragment
import com.melrera.goujinbao.ui.fragment.MyShopCardOrderFragment
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_mycardbags.*

/**
 * @Description 我的卡包
 */
class MyCardBagAct:BaseActivity() {
    override fun getLayoutId(): Int =R.layout.activity_mycardbags

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .init()
    }
    override fun initData() {

    }

    override fun initView() {
        tv_title.text ="我的卡包"
        val fragments = listOf<Fragment>(
            MyAllShopCardFragment(), MyShopCardOrderFragment()
        )
        // With only two pages, a limit of 2 covers both, so each fragment stays created while the
        // other is shown.
        vp2_mycardbag.offscreenPageLimit =2
        vp2_mycardbag.adapter=ViewPagerFragmentAdapter(this,fragments)
        // getTabAt returns null when no tab exists at that index, for example before the titles
        // below are added, and the safe call then skips the selection.
        vp2_mycardbag.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                tab_mycardbag_Select.getTabAt(position)?.select()
                super.onPageSelected(position)
            }
        })
        // Titles are added in fragment order, so index 0 is MyAllShopCardFragment and index 1 is
        // MyShopCardOrderFragment.
        val titles = listOf("所有卡","购买订单")
        for (title in titles ){
            tab_mycardbag_Select.addTab(tab_mycardbag_Select.newTab().setText(title))
        }
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        tab_mycardbag_Select.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // This is the tab-to-page half of the two-way link with the page callback in
                // initView. It moves the pager to the tapped tab's index.
                vp2_mycardbag.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }
}
