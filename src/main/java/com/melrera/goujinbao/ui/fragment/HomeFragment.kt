/*
 * Drives a home screen that fills category tabs, an industry payment grid, an advert banner, a
 * city dropdown and a paged list of hot packages from LiveData on MainViewModel. initView creates
 * the adapters and layout managers, and initListener attaches click, scroll, refresh and load-more
 * handlers to them, so it needs initView to have run first. initData registers with EventBus,
 * subscribes every observer and then fires the first requests, and each observer fills its view
 * when its answer arrives. Paging state (page, refresh, hotlist) is shared by getHomelist, setData
 * and the refresh and load-more listeners. Location arrives later as an EventBus message that
 * updates the coordinates used by later requests.
 */
package com.melrera.goujinbao.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.CityEntityItem
import com.melrera.goujinbao.entity.HomeBannerEntity
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.activity.DeliciousFoodAct
import com.melrera.goujinbao.ui.activity.IndustryPaymentAct
import com.melrera.goujinbao.ui.activity.PackageDetailsAct
import com.melrera.goujinbao.ui.activity.SearchCommodityAct
import com.melrera.goujinbao.ui.activity.ShopDetailsAct
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.ui.activity.person.InviteprizeAct
import com.melrera.goujinbao.ui.adapter.HomeBannersAdapter
import com.melrera.goujinbao.ui.adapter.HomePageHotAdapter
import com.melrera.goujinbao.ui.adapter.HomeTabAdapter2
import com.melrera.goujinbao.ui.adapter.IndustryPaymentAdapter
import com.melrera.goujinbao.ui.adapter.SortAdapter
import com.melrera.goujinbao.ui.dialog.Industypreference_Dialog
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    /**
     * The tab list is filled by two answers in turn: the main tabs first, then two extra tabs
     * appended at the end, whose positions the click listener treats specially.
     */
    lateinit var homeTabAdapter: HomeTabAdapter2
    lateinit var industryPaymentAdapter: IndustryPaymentAdapter
    lateinit var homePageHotAdapter: HomePageHotAdapter
    lateinit var mainViewModel: MainViewModel

    /**
     * Holds every page of hot packages received so far; the adapter is handed the whole list after
     * each page.
     */
    var hotlist: ArrayList<HomePackageEntity.Data> = ArrayList()
    var pageSize = 20
    /**
     * Page number of the next request; setData raises it only after a full page arrives.
     */
    var page = 1
    /**
     * True when another page may exist; load-more fetches only while it is true. Pull-to-refresh
     * sets it, and setData sets it from the size of each page.
     */
    private var refresh = false
    /**
     * Main tabs followed by the appended tablist2 entries; this combined list backs
     * homeTabAdapter.
     */
    var tablist = mutableListOf<HomeTabEntity.Tab>()
    var tablist2 = mutableListOf<HomeTabEntity.Tab>()
    /**
     * The same instance is set on the hot list and read by its scroll listener, so the visible
     * position it reports belongs to that list.
     */
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(activity, 2)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).init()
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }
    override fun initView() {
        banner_advertisement.addBannerLifecycleObserver(this)


        homeTabAdapter = HomeTabAdapter2(0)
        industryPaymentAdapter = IndustryPaymentAdapter()
        IndustryPayment_recyclerview.setNestedScrollingEnabled(false)
        IndustryPayment_recyclerview.setLayoutManager(GridLayoutManager(context, 3))
        IndustryPayment_recyclerview.setAdapter(industryPaymentAdapter)
        //热门套餐
        homePageHotAdapter = HomePageHotAdapter()
        recyclerview_tab.setNestedScrollingEnabled(false)
        recyclerview_tab.setLayoutManager(GridLayoutManager(context, 4))
        recyclerview_tab.setAdapter(homeTabAdapter)
        swipe_home.setRefreshHeader(MaterialHeader(context))
        swipe_home.setRefreshFooter(ClassicsFooter(context))
        recyclerview_popular_recommendations.setNestedScrollingEnabled(false)
        recyclerview_popular_recommendations.setLayoutManager(gridLayoutManager)
        recyclerview_popular_recommendations.setAdapter(homePageHotAdapter)
    }

    var areapopupWindow: PopupWindow? = null
    var selectCity: CityEntityItem? = null
    /**
     * Builds the city dropdown from the names. Picking a row changes only the _area label and the
     * highlighted row, while selectCity, which getHomelist sends, stays as the area observer set
     * it.
     */
    private fun initPopupWindowsArea(list: ArrayList<String>) {
        val sortAdapter = SortAdapter()
        val popView: View = LayoutInflater.from(activity).inflate(R.layout.dialog_sort, null)
        // The last argument makes the popup focusable, so together with isOutsideTouchable a touch
        // outside closes it.
        areapopupWindow = PopupWindow(
            popView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        areapopupWindow!!.isOutsideTouchable = true
        val recyclerview_sort = popView.findViewById<RecyclerView>(R.id.recyclerview_sort)
        recyclerview_sort.setLayoutManager(WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
        recyclerview_sort.setAdapter(sortAdapter)
        sortAdapter.setList(list)
        sortAdapter.setOnItemClickListener { adapter, view, position ->
            _area.text = sortAdapter.data[position]
            sortAdapter.setSelect(position)
            sortAdapter.notifyDataSetChanged()
            areapopupWindow?.dismiss()
        }
    }

    fun goTop() {
        Home_nestedScrollView.smoothScrollTo(0, 0)
    }

    /**
     * Posts a location request only when fine location permission is granted and GPS is on;
     * otherwise it does nothing. The answer comes back as EVENT_REQUEST_LOCATION_SUCCESS in
     * onEventMainThread.
     */
    private fun sendLocation(type: Int) {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (UIHelperUtils.checkGPSIsOpen(activity!!)) {
              val msgEvent = MsgEvent()

                    msgEvent.msg = "EVENT_REQUEST_LOCATION"
                    EventBus.getDefault().post(msgEvent)

            }
        }
    }

    override fun initListener() {
        industryPaymentAdapter.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putSerializable("industryPayment", industryPaymentAdapter.data[position])
            LoginUtils.isLogin(activity!!, IndustryPaymentAct::class.java, bundle)
        }
        explain.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                Industypreference_Dialog(activity!!).show()
            }
        }
        // The popup exists only after the city list has answered; before that, tapping the label
        // does nothing.
        _area.setOnClickListener { v ->
            if (areapopupWindow != null) {
                if (!areapopupWindow!!.isShowing) {
                    areapopupWindow?.showAsDropDown(v, 0, 30)
                }
            }
        }
        // With GPS on, location is requested; with GPS off, the system location settings open
        // instead, and nothing is requested on return.
        Initiate_positioning.setOnClickListener {
            if (ClickUtils.isFastClick()) {
                if (UIHelperUtils.checkGPSIsOpen(activity!!)) {
                    sendLocation(1)
                } else {
                    UIHelperUtils.goSystemSetting(activity!!, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                }
            }
        }
        // Checked only when the scroll state changes: the button shows once the first visible item
        // is at index 6 or later, e.g. index 5 hides it and index 6 shows it.
        recyclerview_popular_recommendations.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition > 5) {
                    go_top.visibility = View.VISIBLE
                } else {
                    go_top.visibility = View.GONE
                }
            }
        })
        go_top.setOnClickListener {
            // Posting defers the scroll to the list's message queue, after pending layout work.
            recyclerview_popular_recommendations.post {
                goTop()
                go_top.visibility = View.GONE
            }
        }
        // Resets to page 1 and empties both the kept list and the adapter, so setData rebuilds the
        // list from the first page.
        swipe_home.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh = true
                page = 1
                if (hotlist != null) {
                    hotlist.clear()
                }
                homePageHotAdapter.setNewInstance(null)
                getHomelist()
            }
        })

        swipe_home.setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Fetches the next page only if the last page was full; otherwise it stops the
                // footer spinner at once.
                if (refresh) {
                    getHomelist()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
        })

        homePageHotAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, PackageDetailsAct::class.java)
            intent.putExtra("package_id", homePageHotAdapter.data[position].id)
            startActivity(intent)
        }

        // The last two positions are the two tabs appended from the second tab answer: the second
        // to last opens the invite screen, and the last shows a "coming soon" toast. The others
        // open the category list with that tab's name, id and the current coordinates.
        homeTabAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == homeTabAdapter.data.size - 2) {
                LoginUtils.isLogin(activity!!, InviteprizeAct::class.java, Bundle())
            } else if (position == homeTabAdapter.data.size - 1) {
                ToastUtils.showShort("功能即将上线")
            } else {
                val bundle = Bundle()
                bundle.putString("title", homeTabAdapter.data[position].name)
                bundle.putString("cate_id", homeTabAdapter.data[position].id)
                bundle.putString("longitude", longitude)
                bundle.putString("latitude", latitude)
                UIHelperUtils.jump(activity!!, DeliciousFoodAct::class.java, bundle)
            }
        }
        // The search screen receives whatever coordinates are held now, which are the defaults
        // until a location event arrives.
        tv_search_main.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("longitude", longitude)
            bundle.putString("latitude", latitude)
            UIHelperUtils.jump(activity!!, SearchCommodityAct::class.java, bundle)
        }
    }

    /**
     * Default coordinates used until onEventMainThread replaces them.
     */
    var longitude = "114.171661"
    var latitude = "22.745256"

    override fun initData() {
        EventBus.getDefault().register(this)
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // This one observer serves the first load, refresh and load-more, so it stops both
        // indicators. The delayed switch from the progress view to the list runs after every
        // answer, not only the first.
        mainViewModel.homepackageData?.observe(this, Observer {
            swipe_home.finishLoadMore()
            swipe_home.finishRefresh()
            setData(it.data.list)
            // viewModelScope dispatches on the main thread, so the views can be touched after the
            // delay.
            mainViewModel.viewModelScope.launch {
                delay(500L)
                _progress.visibility=View.GONE
                swipe_home.visibility=View.VISIBLE
            }
        })
        // Each main tab answer triggers the request for the extra tabs with ids 1 and 2, whose
        // observer appends them after these tabs.
        mainViewModel.homeTabData?.observe(this, Observer {
            val hashMap = hashMapOf<String, String>()
            hashMap["role"] = "user"
            hashMap["id"] = "1,2"
            mainViewModel.getHomeTab2(hashMap)
            var list = it.data.list
            tablist.addAll(list)
            homeTabAdapter.setList(tablist)
        })
        mainViewModel.homeTab2Data?.observe(this, Observer {
            // These tabs are built with an empty id; the click listener tells them apart by
            // position, not by id.
            val tab = HomeTabEntity.Tab("", it.data.name.`1`, it.data.pic.`1`)
            tablist2.add(tab)
            val tab2 = HomeTabEntity.Tab("", it.data.name.`2`, it.data.pic.`2`)
            tablist2.add(tab2)
            tablist.addAll(tablist2)
            homeTabAdapter.setList(tablist)
            LogUtils.d("-------->", it.data.toString())
        })
        mainViewModel.homeBannerData?.observe(this, Observer {
            // Takes the first element of the data array and round-trips it through Gson into
            // HomeBannerEntity.Data. An empty array makes get(0) throw.
            val jsonElement = it.data
            val element = jsonElement.get(0)
            val toJson = Gson().toJson(element)
            var dataX = Gson().fromJson<HomeBannerEntity.Data>(toJson, object : TypeToken<HomeBannerEntity.Data>() {}.type)
            //轮播图
            banner_advertisement.addBannerLifecycleObserver(activity)//添加生命周期观察者
                .setIndicator(CircleIndicator(activity), false).setAdapter(HomeBannersAdapter(dataX.data))
                .setOnBannerListener { data, position ->
                    if (dataX.data[position].kind.equals("pic")) {
                        var bundle = Bundle()
                        bundle.putString("id", dataX.data[position].url)
                        UIHelperUtils.jump(activity!!, ShopDetailsAct::class.java, bundle)
                    } else {
                        var bundle = Bundle()
                        bundle.putString("title", "app下载")
                        bundle.putString("url", dataX.data[position].url)
                        UIHelperUtils.jump(activity!!, WebAct::class.java, bundle)
                    }
                    LogUtils.d("点击第几个：" + dataX.data[position])
                }
        })
        // Fills the dropdown with city names, then makes the first city the selection and the
        // label. An empty city list makes data[0] throw.
        mainViewModel.areaData?.observe(this, Observer {
            LogUtils.d("城市列表", it.data)
            val data = it.data
            val list: ArrayList<String> = ArrayList()
            var size = data.size
            for (index in 0 until size) {
                list.add(data[index].name)
            }
            initPopupWindowsArea(list)
            selectCity = data[0]
            _area.text = selectCity?.name
        })
        mainViewModel.industryPaymentData?.observe(this, Observer {
            LogUtils.d("行业支付--------->", it.data)
            industryPaymentAdapter.setList(it.data)
        })
        // The requests are independent, so their answers can arrive in any order; the first
        // package page may be sent before the city list has answered.
        getCityList()
        getHomeData()
        getIndustryPaymentList()
        sendLocation(0)
    }

    private fun getIndustryPaymentList() {
        val hashMap = hashMapOf<String, String>()
        hashMap["role"] = "user"
        mainViewModel.getIndustryPaymentList(hashMap)
    }

    private fun getCityList() {
        val hashMap = hashMapOf<String, String>()
        hashMap["role"] = "user"
        mainViewModel.getAreaList(hashMap)
    }

    /**
     * 在主线程中执行<非UI线程向UI线程发送数据>
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val msg: String = event.msg
        if ("EVENT_REQUEST_LOCATION_SUCCESS" == msg) {
            val mapLocation = event.map
            // The !! throws if either key is missing from the map. The new coordinates affect only
            // later requests; the list already shown is not reloaded.
            longitude = mapLocation["longitude"]!!
            latitude = mapLocation["latitude"]!!

            LogUtils.d("返回的定位是", mapLocation)
        }
    }

    /**
     * Requests the main tabs, the banner with id 1 and the first package page.
     */
    private fun getHomeData() {
        val hashMap = hashMapOf<String, String>()
        hashMap["role"] = "user"
        mainViewModel.getHomeTab(hashMap)

        val hashMap2 = hashMapOf<String, String>()
        hashMap2["role"] = "user"
        hashMap2["id"] = "1"
        mainViewModel.getHomeBanner(hashMap2)
        getHomelist()
    }

    /**
     * Builds the query from the current page, pageSize, the selected city and the coordinates.
     */
    private fun getHomelist() {
        val hashMap = hashMapOf<String, String>()
        hashMap["role"] = "user"
        hashMap["pageSize"] = pageSize.toString()
        hashMap["page"] = page.toString()
        // The selected city (the city list sets its first); empty until that list has answered.
        hashMap["city_id"] = selectCity?.id ?: ""
        hashMap["longitude"] = longitude
        hashMap["latitude"] = latitude
        mainViewModel.getHomePackageList(hashMap)
    }

    /**
     * With pageSize 20: a first page of 7 items sets refresh false and shows them; a first page of
     * 20 raises page to 2 and sets refresh true; a later page of 5 sets refresh false and leaves
     * page unchanged. A first page of 0 items leaves the adapter as it was.
     */
    private fun setData(list: ArrayList<HomePackageEntity.Data>) {
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size != 0) {
                hotlist.addAll(list)
                homePageHotAdapter.setList(hotlist)
            }
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
            }
            hotlist.addAll(list)
            homePageHotAdapter.setList(hotlist)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            LogUtils.d("首页当前隐藏")
        } else {
            LogUtils.d("首页当前可见")
        }
    }

    override fun onStart() {
        super.onStart()
        // The synthetic view lookup returns null when the fragment has no view, hence the null
        // check before starting the banner.
        if (banner_advertisement != null) {
            banner_advertisement.start()
        }
    }

    override fun onStop() {
        super.onStop()
        if (banner_advertisement != null) {
            banner_advertisement.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (banner_advertisement != null) {
            banner_advertisement.destroy()
        }
        // Balances the register call in initData.
        EventBus.getDefault().unregister(this)
    }
}
