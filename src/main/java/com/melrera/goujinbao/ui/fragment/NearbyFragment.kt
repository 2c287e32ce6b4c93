/*
 * Shows nearby packages in a two-column, paged list. The list reloads whenever the user picks a
 * shop label, an industry or a price range from a drop-down popup, and the screen also offers an
 * area picker, a location request and a search entry. initData sets LiveData observers on
 * MainViewModel and then sends the first requests. The label, industry and area popups are built
 * only when their option lists arrive, while the price popup is built in initView. Every list
 * request goes through getNearbylist, which reads the shared page, coordinate and filter fields.
 * Each response passes through setData, which appends to NearbyPackagelist and uses page and
 * refresh to decide whether load-more may fetch again.
 */
package com.melrera.goujinbao.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.BusinessCircleEntity
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.ShopLabelListEntity
import com.melrera.goujinbao.entity.ShopLabelListEntityItem
import com.melrera.goujinbao.ui.activity.PackageDetailsAct
import com.melrera.goujinbao.ui.activity.SearchCommodityAct
import com.melrera.goujinbao.ui.adapter.HomePageHotAdapter
import com.melrera.goujinbao.ui.adapter.NeayByTypeAdapter
import com.melrera.goujinbao.ui.adapter.ShopLabelAdapter
import com.melrera.goujinbao.ui.adapter.SortAdapter
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Suppress("DEPRECATION")
class NearbyFragment : BaseFragment() {


    /**
     * Two columns; lazy so it is built on first use in initView, when the fragment has an
     * activity.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(activity, 2) }
    lateinit var mainViewModel: MainViewModel
    lateinit var homePageHotAdapter: HomePageHotAdapter
    var sort = false
    var business: Boolean = false
    var type: Boolean = false
    var price: Boolean = false
    /**
     * Sent to the server as the page size, and used by setData as its threshold: a response
     * shorter than this means there are no further pages.
     */
    var pageSize = 50
    /**
     * The 1-based page to request next. Every filter change and pull-to-refresh resets it to 1,
     * and only setData raises it, after a full page.
     */
    var page = 1
    /**
     * These coordinates are sent with every list request and passed to search; onEventMainThread
     * replaces both when a location result arrives.
     */
    var longitude: String = "114.171661"
    var latitude: String = "22.745256"
    var select_type = -1
    /**
     * Current list filters: cate_id is the industry id, select_money the min/max price pair and
     * select_label the shop label id. An empty value means that filter is not sent.
     */
    var cate_id = ""
    var select_money = mutableListOf<String>()
    var select_label = ""
    var order_type = ""
    /**
     * True while more pages may exist; the load-more listener only sends a request when it is set.
     * Filter changes and pull-to-refresh set it, and setData clears it after a short page.
     */
    private var refresh = false

    var areapopupWindow: PopupWindow? = null


    var popupWindow1: PopupWindow? = null
    var popupWindow2: PopupWindow? = null
    var popupWindow3: PopupWindow? = null
    var popupWindow4: PopupWindow? = null


    /**
     * Collects every page loaded for the current filters. It is cleared before each reload and
     * handed whole to the adapter after each page.
     */
    var NearbyPackagelist: java.util.ArrayList<HomePackageEntity.Data> =
        java.util.ArrayList()
    var Businesslist: java.util.ArrayList<BusinessCircleEntity.Data> =
        java.util.ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the fragment a white status bar with dark icons and pads the content so it does
        // not sit under the bar.
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_nearby
    }


    override fun initView() {

        // initListener registers the item click on this adapter and setData fills it, so it must
        // exist before either runs.
        homePageHotAdapter = HomePageHotAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage)
            .setAdapter(homePageHotAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage)
            .setLayoutManager(gridLayoutManager)
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
            .setRefreshHeader(MaterialHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
            .setRefreshFooter(ClassicsFooter(context))

        // The price popup needs no server data, so it is built here; the other popups are built in
        // the observers in initData once their lists arrive.
        initPopupWindows3()
    }

    /**
     * 请求定位
     */
    private fun sendLocation() {
        val event = MsgEvent()
        event.msg = "EVENT_REQUEST_LOCATION"
        EventBus.getDefault().post(event)
    }


    override fun initListener() {
        requireView().findViewById<TextView>(R.id._area).setOnClickListener {
            // areapopupWindow stays null until the area list arrives, so taps before that do
            // nothing; a tap while it is already showing is also ignored.
            if (areapopupWindow != null) {
                if (areapopupWindow!!.isShowing) {

                } else {
                    areapopupWindow!!.showAsDropDown(it, 0, 30)

                }
            }

        }
        requireView().findViewById<ImageView>(R.id.Initiate_positioning).setOnClickListener {
            // Continues only when isFastClick returns true; otherwise the tap is dropped.
            if (!ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // With GPS on, a location request is posted; otherwise the system location settings
            // open and no request is made, so the user must tap again afterwards.
            if (UIHelperUtils.checkGPSIsOpen(requireActivity())) {
                sendLocation()
            } else {
                UIHelperUtils.goSystemSetting(
                    requireActivity(),
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tv_search_main).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("longitude", longitude)
            bundle.putString("latitude", latitude)
            UIHelperUtils.jump(
                requireActivity(),
                SearchCommodityAct::class.java, bundle
            )
        }

        // The three filter tabs share this pattern: popup 1 holds shop labels, popup 2 industries
        // and popup 3 the price range, and each does nothing until its popup exists.
        requireView().findViewById<TextView>(R.id.tv_nearby_1).setOnClickListener {
            if (popupWindow1 != null) {
                if (popupWindow1!!.isShowing) {

                } else {
                    popupWindow1!!.showAsDropDown(it, 0, 30)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_nearby_2).setOnClickListener {
            if (popupWindow2 != null) {
                if (popupWindow2!!.isShowing) {

                } else {
                    popupWindow2!!.showAsDropDown(it, 0, 30)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_nearby_3).setOnClickListener {
            if (popupWindow3 != null) {
                if (popupWindow3!!.isShowing) {

                } else {
                    popupWindow3!!.showAsDropDown(it, 0, 30)
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.go_top2).setOnClickListener {
            // Posted so the jump runs after any pending layout; the button is hidden at once
            // instead of waiting for the scroll listener.
            requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage).post {
                requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage)
                    .scrollToPosition(0)
                requireView().findViewById<ImageView>(R.id.go_top2).visibility = View.GONE
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The button shows once the first visible position is above 5. For example,
                    // position 6 starts the fourth row of the two-column grid. This is checked
                    // only when the scroll state changes, not on every scrolled pixel.
                    if (gridLayoutManager.findFirstVisibleItemPosition() > 5) {
                        requireView().findViewById<ImageView>(R.id.go_top2).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.go_top2).visibility = View.GONE
                    }
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-to-refresh restarts from page 1 with the current filters. It empties
                    // both the list and the adapter so the response replaces the items instead of
                    // adding to them.
                    refresh = true
                    page = 1
                    if (NearbyPackagelist != null) {
                        NearbyPackagelist.clear()
                    }
                    homePageHotAdapter.setNewInstance(null)
                    getNearbylist(cate_id, select_money, select_label)
                }

            })
        requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // After a short page, refresh is false and load-more just stops its footer.
                    // For example, with pageSize 50, a full page 1 leads to a request for page 2;
                    // if page 2 returns 12 items, the next load-more sends nothing.
                    if (refresh) {
                        getNearbylist(cate_id, select_money, select_label)
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }

            })

        homePageHotAdapter.setOnItemClickListener { adapter, view, position ->

            if (homePageHotAdapter.data[position].id == "0") {
                return@setOnItemClickListener
            }

            // The details screen receives the tapped package's id under "package_id".
            val intent = Intent(requireActivity(), PackageDetailsAct::class.java)
            intent.putExtra("package_id", homePageHotAdapter.data[position].id)
            startActivity(intent)
        }
    }

    /**
     * EventBus calls this on the main thread; it is registered in initData and unregistered in
     * onDestroy. Only the location-success message is handled, and the !! throws if the map lacks
     * either key. The new coordinates are only stored and take effect with the next list request
     * or search.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        val msg = event.getMsg()
        when (msg) {
            "EVENT_REQUEST_LOCATION_SUCCESS" -> {
                val map: HashMap<String, String> = event.getMap()
                longitude = map["longitude"]!!
                latitude = map["latitude"]!!
                LogUtils.d("返回的定位是", map)
            }
            else -> {
            }
        }
    }


    /**
     *
     * 取消所有选中
     */
    private fun Cancel_all_selections() {


        // Clears the four flags and the highlighted state of the three filter tabs. Tab texts,
        // filter values and the list are left as they are.
        sort = false
        business = false
        type = false
        price = false

        requireView().findViewById<TextView>(R.id.tv_nearby_1).isSelected = false

        requireView().findViewById<TextView>(R.id.tv_nearby_2).isSelected = false

        requireView().findViewById<TextView>(R.id.tv_nearby_3).isSelected = false

    }

    /**
     * Jumps to the top at once; unlike the go_top2 tap, it does not hide that button.
     */
    fun goTop() {
        requireView().findViewById<RecyclerView>(R.id.recyclerview_NearbyPackage)
            .scrollToPosition(0)
    }

    /**
     * Always sends role, pageSize, page and the coordinates; each filter is added only when
     * non-empty. For example, cateId "", priceRange ["20", ""] and labelId "3" send min=20 and
     * label_id=3, with no cate_id or max. Nothing is returned: the reply comes back through the
     * nearByPackageData observer.
     */
    private fun getNearbylist(cateId: String, priceRange: List<String>, labelId: String) {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["pageSize"] = pageSize.toString()
        hashMap["page"] = page.toString()

        hashMap["longitude"] = longitude
        hashMap["latitude"] = latitude
        if (cateId != "") {
            hashMap["cate_id"] = cateId
        }
        // The price list is either empty or exactly two entries, min then max. Either entry may be
        // blank and is then left out of the request. A one-entry list would fail on priceRange[1].
        if (priceRange.size > 0) {
            if (priceRange[0] != "") {
                hashMap["min"] = priceRange[0]
            }
            if (priceRange[1] != "") {
                hashMap["max"] = priceRange[1]
            }
        }
        if (labelId != "") {
            hashMap["label_id"] = labelId
        }


        mainViewModel.getNearbyPackagelist(hashMap)
    }

    override fun initData() {

        // Must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        mainViewModel.nearByPackageData?.observe(this, Observer {

            // Both indicators are stopped, so the spinner ends whether the request came from
            // pull-to-refresh, load-more or a filter change.
            requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
                .finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.swipe_NearbyPackage)
                .finishRefresh()

            // The response data is turned back into JSON with Gson and parsed as
            // HomePackageEntity, and only its list reaches setData.
            setData(
                (Gson().fromJson(
                    Gson().toJson(it.data),
                    object :
                        TypeToken<HomePackageEntity>() {}.type
                ) as HomePackageEntity).list
            )

            // The progress view is hidden and the content shown on the first response; later
            // responses set the same state again.
            requireView().findViewById<View>(R.id.nearby_progress).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rl_display).visibility = View.VISIBLE

        })

        mainViewModel.homeTabData?.observe(this, Observer {

            // An "all industries" entry with an empty id is put at position 0. Choosing it sends
            // no cate_id, and the popup uses position 0 to remove the tab's highlight.
            val tab = HomeTabEntity.Tab("", "全部行业", "")
            val typeList = java.util.ArrayList<HomeTabEntity.Tab>()
            typeList.add(tab)
            typeList.addAll(it.data.list)
            initPopupWindows2(typeList)
            LogUtils.d("neayBy------>", typeList)

        })

        // Area names are collected in server order, and the area tab starts with the first city's
        // name. Choosing an area does not reload the list.
        mainViewModel.areaData?.observe(this, Observer {
            LogUtils.d("城市列表", it.data)
            val cityEntity = it.data
            val areaList = ArrayList<String>()
            var i = 0
            val length = cityEntity.size
            while (i < length) {
                areaList.add(cityEntity[i].name)
                i++
            }
            initPopupWindowsArea(areaList)
            requireView().findViewById<TextView>(R.id._area).setText(cityEntity[0].name)
        })

        mainViewModel.shoplabelListData?.observe(this, Observer {
            // An "all shops" entry with an empty id is put at position 0, so choosing it clears
            // the label filter.
            val item = ShopLabelListEntityItem("", "全部店铺")
            val labelList = ShopLabelListEntity()
            labelList.add(item)
            labelList.addAll(it.data)
            initPopupWindows1(labelList)
            LogUtils.d("it-------->", it.data)
        })


        // Each of these four requests is answered through the matching observer above. The last
        // one passes order_type, which starts empty, as the label id, so the first list request
        // has no label filter.
        getCityList()
        getNearbyTypeList()
        getShopLabelList()
        getNearbylist(cate_id, mutableListOf<String>(), order_type)
    }

    private fun getShopLabelList() {
        val hashMap = HashMap<String, String>()
        hashMap.put("role", "user")
        mainViewModel.getShopLabelList(hashMap)
    }

    private fun getCityList() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        mainViewModel.getAreaList(hashMap)
    }

    private fun getNearbyTypeList() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        mainViewModel.getHomeTab(hashMap)

    }


    private fun getBusinessDistrictList() {
        val hashMap = HashMap<String, String>()
        hashMap["role"] = "user"
        hashMap["region_id"] = "17"
        mainViewModel.getBusinessDistrict_List(hashMap)

    }

    /**
     * 附近套餐内容
     */
    private fun setData(data: java.util.ArrayList<HomePackageEntity.Data>) {

        // A short first page leaves page at 1 and clears refresh. When that page is empty, the
        // no-data label shows; the adapter stays as the caller cleared it.
        if (data.size < pageSize && page == 1) {
            refresh = false
            if (data.size == 0) {
                requireView().findViewById<TextView>(R.id.nearby_notdata).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.nearby_notdata).visibility = View.GONE
                NearbyPackagelist.addAll(data)
                homePageHotAdapter.setList(NearbyPackagelist)
            }
            return
        }
        // A short later page is still appended, but it clears refresh, so load-more stops asking.
        // Page keeps its value.
        if (data.size < pageSize) {
            refresh = false
        } else {
            // A full page moves to the next page number. For example, a full page 1 sets page to
            // 2, and the next load-more requests page 2.
            page++
            refresh = true
            requireView().findViewById<TextView>(R.id.nearby_notdata).visibility = View.GONE
        }
        NearbyPackagelist.addAll(data)
        homePageHotAdapter.setList(NearbyPackagelist)

    }

    /**
     * 地区选择
     */
    private fun initPopupWindowsArea(list: ArrayList<String>) {

        // Choosing an area only changes the area tab's text and the highlighted row; no list
        // request follows.
        val sortAdapter = SortAdapter()

        //设置contentView
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_sort, null)
        // Full width, height fitted to content, and focusable. All list popups inflate the same
        // dialog_sort layout.
        areapopupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        areapopupWindow!!.isOutsideTouchable = true
        val recyclerView_sort = contentView.findViewById<RecyclerView>(R.id.recyclerview_sort)
        val manager = WrapContentLinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL, false
        )
        recyclerView_sort.layoutManager = manager
        recyclerView_sort.adapter = sortAdapter
        sortAdapter.setList(list)

        sortAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<TextView>(R.id._area).text = sortAdapter.data[position]
            sortAdapter.setSelect(position)
            sortAdapter.notifyDataSetChanged()

            areapopupWindow?.dismiss()
        }
    }

    /**
     * 店铺标签选择
     */
    private fun initPopupWindows1(nearBydata: ShopLabelListEntity) {
        val shopLabelAdapter = ShopLabelAdapter()
        //设置contentView
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_sort, null)
        popupWindow1 = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow1!!.isOutsideTouchable = true
        val recyclerView_sort = contentView.findViewById<RecyclerView>(R.id.recyclerview_sort)
        val manager = WrapContentLinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.VERTICAL, false
        )

        recyclerView_sort.layoutManager = manager
        recyclerView_sort.adapter = shopLabelAdapter
        shopLabelAdapter.setList(nearBydata)

        shopLabelAdapter.setOnItemClickListener { adapter, view, position ->
            refresh = true
            page = 1
            select_label = shopLabelAdapter.data[position].id
            requireView().findViewById<TextView>(R.id.tv_nearby_1).isSelected =
                (position != 0)
            requireView().findViewById<TextView>(R.id.tv_nearby_1).text =
                shopLabelAdapter.data[position].name
            shopLabelAdapter.setSelect(position)
            shopLabelAdapter.notifyDataSetChanged()

            // The same reload sequence as pull-to-refresh: reset paging, empty the list and the
            // adapter, request with all three current filters, then close the popup.
            refresh = true
            page = 1
            if (NearbyPackagelist != null) {
                NearbyPackagelist.clear()
            }
            homePageHotAdapter.setNewInstance(null)
            getNearbylist(cate_id, select_money, select_label)
            popupWindow1?.dismiss()
        }
    }

    /**
     * 行业分类
     */
    private fun initPopupWindows2(typedata: List<HomeTabEntity.Tab>) {
        val neayByTypeAdapter = NeayByTypeAdapter()

        //设置contentView
        val contentView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_sort, null)
        popupWindow2 = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow2!!.isOutsideTouchable = true
        val recyclerView_sort = contentView.findViewById<RecyclerView>(R.id.recyclerview_sort)
        val manager = WrapContentLinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.VERTICAL, false
        )
        recyclerView_sort.layoutManager = manager
        recyclerView_sort.adapter = neayByTypeAdapter
        neayByTypeAdapter.setList(typedata)

        neayByTypeAdapter.setOnItemClickListener { adapter, view, position ->
            refresh = true
            page = 1
            // The chosen industry id becomes the filter; an empty id from the "all industries"
            // entry removes it from the request.
            cate_id = neayByTypeAdapter.data[position].id
            requireView().findViewById<TextView>(R.id.tv_nearby_2).isSelected =
                (position != 0)
            requireView().findViewById<TextView>(R.id.tv_nearby_2).text =
                neayByTypeAdapter.data[position].name
            neayByTypeAdapter.setSelect(position)
            neayByTypeAdapter.notifyDataSetChanged()

            refresh = true
            page = 1
            // Emptied so the reload replaces the current items instead of adding to them.
            NearbyPackagelist.clear()

            homePageHotAdapter.setNewInstance(null)
            getNearbylist(cate_id, select_money, select_label)
            popupWindow2?.dismiss()
        }
    }

    /**
     * 精确金额
     */
    private fun initPopupWindows3() {

        //设置contentView
        val contentView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_pricerange, null)
        popupWindow3 = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow3!!.isOutsideTouchable = true
        val tv_resetting = contentView.findViewById<TextView>(R.id.tv_resetting)
        val tv_confirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        val edit_min = contentView.findViewById<EditText>(R.id.edit_min)
        val edit_max = contentView.findViewById<EditText>(R.id.edit_max)

        // Reset empties both fields and the price filter, then reloads through setPer_capita,
        // which also closes the popup.
        tv_resetting.setOnClickListener {
            closeKeyboard()

            edit_min.setText("")
            edit_max.setText("")
            select_money.clear()
            setPer_capita(select_money)

        }

        tv_confirm.setOnClickListener {
            val strmin = edit_min.text.toString().trim()
            val strmax = edit_max.text.toString().trim()

            // Compared as numbers only when both are filled in. For example, min 100 and max 20
            // show a toast, and the popup stays open with no request.
            if (strmin.isNotEmpty()
                && strmax.isNotEmpty()
                && strmin.toInt() > strmax.toInt()
            ) {
                ToastUtils.showShort("最小金额不能大于最大金额")
                return@setOnClickListener

            }
            closeKeyboard()
            // Both empty clears the filter. Otherwise a two-entry list is stored even if one entry
            // is blank, which is the shape getNearbylist expects. For example, "" and "80" give
            // ["", "80"] and send only max=80.
            if (strmin.isEmpty() && strmax.isEmpty()) {
                select_money.clear()
            } else {
                select_money = mutableListOf(strmin, strmax)
            }
            setPer_capita(select_money)

        }


    }

    /**
     * The select_money parameter hides the field of the same name, and both callers pass the
     * field. The tab is highlighted when the list has entries, then the list is reloaded from page
     * 1.
     */
    private fun setPer_capita(select_money: MutableList<String>) {
        requireView().findViewById<TextView>(R.id.tv_nearby_3).isSelected =
            (select_money.size > 0)
        refresh = true
        page = 1
        if (NearbyPackagelist != null) {
            NearbyPackagelist.clear()
        }
        homePageHotAdapter.setNewInstance(null)
        getNearbylist(cate_id, select_money, select_label)
        popupWindow3?.dismiss()
    }


    /**
     * Only logs the change; being hidden or shown again does not reload anything.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            LogUtils.d("附近套餐页当前隐藏")

        } else {
            LogUtils.d("附近套餐页当前可见")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this)

    }
}
