/*
 * Builds the points-mall screen: a brand grid of two rows that scrolls sideways, a two-column grid
 * of integral items inside a SmartRefreshLayout, a tab strip and two spinners that share one
 * option adapter. Both grids are filled with empty strings, 10 brand entries and 20 integral
 * entries. Refresh rebuilds integral_lists and load-more extends it, in blocks of 20, and each
 * time the whole list goes to the adapter. Item, search and type-selector clicks open other
 * activities through UIHelperUtils. The fragment registers with EventBus in initData and
 * unregisters in onDestroy, and a location-success event updates longitude and latitude.
 */
package com.melrera.goujinbao.ui.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.CommodityClassificationAct
import com.melrera.goujinbao.ui.activity.PointCommodityAct
import com.melrera.goujinbao.ui.activity.SearchCommodityAct
import com.melrera.goujinbao.ui.adapter.PointMallBrandAdapter
import com.melrera.goujinbao.ui.adapter.PointMallIntegralAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PointsMallFragment : BaseFragment() {
    lateinit var pointMallBrandAdapter: PointMallBrandAdapter
    lateinit var pointMallIntegralAdapter: PointMallIntegralAdapter
    var pageSize = 20
    var page = 1
    /**
     * Starts false, so load-more adds nothing until a pull-to-refresh sets it true.
     */
    private var refresh = false
    /**
     * Toggled by tv_convertible and copied into that view's selected state.
     */
    var isCheck = false
    /**
     * Default coordinate strings, replaced by the values from the location event's map.
     */
    var longitude = "114.171661"
    var latitude = "22.745256"
    override fun initView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_integrallist)
            .setRefreshHeader(MaterialHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_integrallist)
            .setRefreshFooter(ClassicsFooter(context))
        pointMallBrandAdapter = PointMallBrandAdapter()
        pointMallIntegralAdapter = PointMallIntegralAdapter()
        val gridlayoutManager = GridLayoutManager(activity, 2)
        // HORIZONTAL with a span of 2 lays items out in two rows that scroll sideways; for
        // example, 10 brand entries fill 5 columns.
        gridlayoutManager.orientation = GridLayoutManager.HORIZONTAL
        view!!.findViewById<RecyclerView>(R.id.recyclerview_points).layoutManager = gridlayoutManager
        view!!.findViewById<RecyclerView>(R.id.recyclerview_points).adapter = pointMallBrandAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerview_integrallist).layoutManager = GridLayoutManager(activity, 2)
        view!!.findViewById<RecyclerView>(R.id.recyclerview_integrallist).adapter = pointMallIntegralAdapter
        // Ten empty entries, giving the brand grid ten cells to bind.
        val lists: MutableList<String> = mutableListOf<String>().also {
            for (i in 0..9) {
                it.add("")
            }
        }
        // integral_lists is declared further down, but its initializer runs during construction,
        // so it already exists here.
        repeat(20) {
            integral_lists.add("")
        }
        pointMallIntegralAdapter.setList(integral_lists)
        pointMallBrandAdapter.setList(lists)

    }

    override fun initListener() {
        // Every item opens PointCommodityAct; the clicked position is not passed on.
        pointMallIntegralAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int ->
            UIHelperUtils.jump(
                activity!!,
                PointCommodityAct::class.java
            )
        }
        view!!.findViewById<TextView>(R.id.tv_search_main).setOnClickListener {
            UIHelperUtils.jump(
                activity!!,
                SearchCommodityAct::class.java
            )
        }
        // context!! throws if the fragment is not attached when the click arrives.
        view!!.findViewById<TextView>(R.id.tv_typeselect).setOnClickListener { UIHelperUtils.jump(context!!, CommodityClassificationAct::class.java) }
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_integrallist)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refresh resets to page 1 and rebuilds 20 empty entries locally, so the
                    // header can be closed right away.
                    refresh = true
                    page = 1
                    if (integral_lists != null) {
                        integral_lists.clear()
                    }
                    LogUtils.d("------->", integral_lists)
                    // Clearing the adapter first means setList below replaces its data with the
                    // fresh 20 entries.
                    pointMallIntegralAdapter.setNewInstance(null)
                    for (i in 0..19) {
                        integral_lists.add("")
                    }
                    pointMallIntegralAdapter.setList(integral_lists)
                    refreshLayout.finishRefresh()
                }
            })
        view!!.findViewById<SmartRefreshLayout>(R.id.swipe_integrallist)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // After a refresh, each load-more grows the list by 20 (20 → 40 → 60). refresh
                    // is not reset here, so every later load-more adds another 20.
                    if (refresh) {
                        for (i in 0..19) {
                            integral_lists.add("")
                        }
                        pointMallIntegralAdapter.setList(integral_lists)
                        refreshLayout.finishLoadMore()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }
            })
        view!!.findViewById<TextView>(R.id.tv_convertible).setOnClickListener {
            // Each click flips isCheck and applies the new value as the view's selected state.
            isCheck = !isCheck
            view!!.findViewById<TextView>(R.id.tv_convertible).isSelected = isCheck
        }
    }

    /**
     * Shared by initView, both refresh handlers and setData, and always handed whole to the
     * integral adapter.
     */
    var integral_lists = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_pointsmall
    }

    private fun setData(list: ArrayList<String>) {
        // With pageSize 20, a first page of fewer than 20 items stops paging, and an empty first
        // page leaves the list unchanged.
        if (list.size < pageSize && page == 1) { //首页 没有更多数据（需要请求的数据数 > 实际返回的数据数）
            refresh = false
            if (list.size != 0) {
                integral_lists.addAll(list)
                pointMallIntegralAdapter.setList(integral_lists)
            }
        } else {
            // A full page moves page on and keeps load-more open (page 3 with 20 items becomes
            // page 4); a short later page ends paging.
            if (list.size < pageSize) {
                refresh = false
            } else { //至少满足一页 每页20条
                page++
                refresh = true
            }
            integral_lists.addAll(list)
            pointMallIntegralAdapter.setList(integral_lists)
        }
    }

    override fun initData() {
        // Paired with unregister in onDestroy, so events reach this fragment until it is
        // destroyed.
        EventBus.getDefault().register(this)
        // One tab per title, added in list order.
        val list = listOf("爆款", "高佣", "测试", "测试", "测试", "测试", "测试", "测试")
        for (title in list){
            view!!.findViewById<TabLayout>(R.id.tab_menu_select).addTab(view!!.findViewById<TabLayout>(R.id.tab_menu_select).newTab().setText(title))
        }

        var options=ArrayList<String>()
        // Six options, the strings 0 to 5.
        for (i in 0..5){
            options.add("$i")
        }
        // One ArrayAdapter serves both spinners, so they show the same six options.
        val adapter_spinner = ArrayAdapter(activity!!, R.layout.item_pointsmall_option,options)
        view!!.findViewById<Spinner>(R.id.spinner_integral).adapter = adapter_spinner
        view!!.findViewById<Spinner>(R.id.spinner_sort).adapter = adapter_spinner
        view!!.findViewById<Spinner>(R.id.spinner_integral).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            LogUtils.d("积分商城当前隐藏")
        } else {
            LogUtils.d("积分商城当前可见")
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the Android main thread, whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val msg = event.msg
        // Only the location-success message is handled and others are ignored; the !! means a map
        // missing either key throws a NullPointerException.
        if (msg == "EVENT_REQUEST_LOCATION_SUCCESS") {
            val map = event.map
            longitude = map["longitude"]!!
            latitude = map["latitude"]!!
            LogUtils.d("返回的定位是", map)
        }
    }

    override fun onDestroy() {
        // Unregistering drops EventBus's reference to this fragment, so no events arrive after
        // destruction.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
