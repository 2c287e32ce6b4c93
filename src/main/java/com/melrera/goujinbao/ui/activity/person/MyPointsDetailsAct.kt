/*
 * Shows the points history as two swipeable pages, detail and gifted, each a fragment in a
 * ViewPager2 tied to a TabLayout. Swiping selects the matching tab and tapping a tab moves the
 * pager. A tab's index picks its page, so the tab titles must stay in the same order as
 * fragmentList. The loading overlay is hidden after a fixed one-second delay, not when data
 * arrives.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.adapter.ViewPagerFragmentAdapter
import com.melrera.goujinbao.ui.fragment.PointsDetailsFragment
import com.melrera.goujinbao.ui.fragment.RewardPointsFragment
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

/**
 * 积分明细
 */

class MyPointsDetailsAct:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pointsdetails
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white). fitsSystemWindows(true).statusBarDarkFont(true,0.2f).init()
    }
    override fun initData() {
        // The delay is 1000 ms from initData; nothing waits for the fragments to finish loading.
        val handler = Handler()
        handler.postDelayed({
            findViewById<View>(R.id._progress).visibility= View.GONE
        },1000)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="积分明细"

        val fragmentList = mutableListOf<Fragment>(PointsDetailsFragment(),RewardPointsFragment())
        val titleList = listOf("明细", "赠送")
        // With only two pages, a limit of 2 keeps both fragments created.
        findViewById<ViewPager2>(R.id.pointsdetails_viewpager2).offscreenPageLimit=2
        findViewById<ViewPager2>(R.id.pointsdetails_viewpager2).adapter=ViewPagerFragmentAdapter(this,fragmentList)
        // Registered before the tabs exist, so getTabAt may return null on an early callback; the
        // safe call then skips it.
        findViewById<ViewPager2>(R.id.pointsdetails_viewpager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                findViewById<TabLayout>(R.id.tab_pointsdetails_Select).getTabAt(position)?.select()
                super.onPageSelected(position)
            }
        })
        // Adding the first tab selects it before the listener below is attached, so that selection
        // does not move the pager.
        titleList.forEach { findViewById<TabLayout>(R.id.tab_pointsdetails_Select).addTab(findViewById<TabLayout>(R.id.tab_pointsdetails_Select).newTab().setText(it)) }
        findViewById<TabLayout>(R.id.tab_pointsdetails_Select).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A swipe selects the tab, which calls back here with the pager's current
                // position, so this line then sets the value the pager already shows.
                findViewById<ViewPager2>(R.id.pointsdetails_viewpager2).currentItem = tab!!.position
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
    }
}
