/*
 * Shows a two-page swipeable screen whose tab strip and ViewPager2 follow each other. initView
 * builds the two fragment pages and one tab per title, and the page callback moves the tab when
 * the user swipes. initListener does the reverse, moving the pager when a tab is tapped. Both
 * directions use the same index, so the fragment list and the title list must stay in the same
 * order and be the same length. onCreate sets a white status bar with dark icons.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.adapter.ViewPagerFragmentAdapter
import com.melrera.goujinbao.ui.fragment.VoucherBalanceFragment
import com.melrera.goujinbao.ui.fragment.VoucherOrderFragment
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

class MyVoucherBalanceAct : BaseActivity() {
    lateinit var mainViewModel : PersonViewModel


    override fun getLayoutId() : Int {
        return R.layout.activity_voucherbalance
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "余额储值券"
        // List order sets page order: index 0 is VoucherBalanceFragment and index 1 is
        // VoucherOrderFragment, matching the two titles built below.
        val fragments = mutableListOf<Fragment>()
        fragments.add(VoucherBalanceFragment())
        fragments.add(VoucherOrderFragment())
        // With only two pages, a limit of 2 keeps both fragments built while the user switches
        // between them.
        findViewById<ViewPager2>(R.id.vp2_voucher_balance).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.vp2_voucher_balance).adapter= ViewPagerFragmentAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_voucher_balance).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Tabs are added after this callback is registered, so getTabAt can return null;
                // the ?. then skips the select. Selecting a tab fires the tab listener, which sets
                // the same index back on the pager.
                findViewById<TabLayout>(R.id.tab_vouchbalance_Select).getTabAt(position)?.select()
                super.onPageSelected(position)
            }
        })
        // Titles must follow the fragment order above: the first title labels page 0 and the
        // second labels page 1.
        val tabTitles: MutableList<String> = listOf("店铺余额","余额券订单").toMutableList()
        for (name in tabTitles) {
            val tab = findViewById<TabLayout>(R.id.tab_vouchbalance_Select)
                .newTab().setText(name)
            findViewById<TabLayout>(R.id.tab_vouchbalance_Select).addTab(tab)
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        //更改状态栏的图标颜色
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true) //使用该属性,必须指定状态栏颜色
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // A tab's position is used directly as the page index; for example, tapping the second tab
        // gives position 1, which shows VoucherOrderFragment.
        findViewById<TabLayout>(R.id.tab_vouchbalance_Select).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab : TabLayout.Tab?) {
                findViewById<ViewPager2>(R.id.vp2_voucher_balance).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab : TabLayout.Tab?) {
            }

            override fun onTabReselected(tab : TabLayout.Tab?) {
            }

        })
    }

}
