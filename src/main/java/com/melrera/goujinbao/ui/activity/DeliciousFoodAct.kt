/*
 * Lists food shop packages for one category, with a row of sub-category tabs and four dropdown
 * filters: business circle, per-capita price range, shop label and sort order. initData reads the
 * intent extras, registers MainViewModel LiveData observers and starts four requests. Their
 * responses build the tabs, fill two of the popups and feed pages of results into setData. Every
 * tab or filter change resets page to 1, clears typelist and calls getPackageList with all the
 * current selections, so the filters combine. setData advances page and sets refresh only after a
 * full page arrives, and the load-more listener asks for another page only while refresh is true.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BusinessCircleEntity.Data
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.entity.ShopLabelListEntity
import com.melrera.goujinbao.entity.ShopLabelListEntityItem
import com.melrera.goujinbao.ui.adapter.BusinessAdapter
import com.melrera.goujinbao.ui.adapter.ClassificatePackageAdapter
import com.melrera.goujinbao.ui.adapter.HomeTabAdapter
import com.melrera.goujinbao.ui.adapter.ShopLabelAdapter
import com.melrera.goujinbao.ui.adapter.SortAdapter
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.activity_deliciousfood.*

/**
 * 好吃的美食
 */
class DeliciousFoodAct : BaseActivity() {


    // True while another page may exist; the load-more listener requests data only when it is set.
    // Filter changes set it to true, and setData clears it after a short page.
    private var refresh = false
    lateinit var homeTabAdapter: HomeTabAdapter
    var cate_id = ""
    // Sent as the page size and compared in setData: a response with fewer than 20 items is
    // treated as the last page.
    var pageSize = 20
    // 1-based number of the next page to request; setData raises it only after a full page.
    var page = 1
    var longitude = ""
    var latitude = ""
    lateinit var classificatePackageAdapter: ClassificatePackageAdapter
    lateinit var mainViewModel: MainViewModel

    var business = false    //商圈筛选
    var percapita = false   //人均
    var nearby = false      //附近
    var sort = false        //智能排序

    var popupWindow1: PopupWindow? = null
    var popupWindow2: PopupWindow? = null
    var popupWindow3: PopupWindow? = null
    var popupWindow4: PopupWindow? = null

    // All items loaded so far across pages. It is cleared on each tab or filter change and handed
    // whole to the list adapter.
    var typelist: MutableList<DeliciousFoodEntity.Data> = mutableListOf()
    // Holds the synthetic "全部" tab first, then the sub-category tabs from the server.
    var tablist: MutableList<HomeTabEntity.Tab> = mutableListOf()

    // -1 for a tab change, 0 for business circle, 1 for per-capita price, 2 for shop label, 3 for
    // sort order.
    var select_type = -1    //告知是哪种筛选
    var select_label = ""
    var select_order = "auto"
    // Either empty, meaning no price filter, or exactly [min, max] as strings, with "0" for a
    // blank side.
    var select_money: MutableList<String> = mutableListOf()     //人均价格
    // Starts with the "全部商圈" entry whose id is 0, followed by the server's circles.
    var Businesslist: ArrayList<Data> = arrayListOf()
    // "" or "0" means no circle filter; getPackageList leaves the key out in both cases.
    var business_circle_id = ""        //商圈id


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white) //顶部背景颜色
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()

    }

    override fun initData() {
        // A missing extra makes toString() return the text "null", which is then stored as the
        // value.
        tv_title.text = intent.extras?.getString("title")
        cate_id = intent.extras?.getString("cate_id").toString()
        longitude = intent.extras?.getString("longitude").toString()
        latitude = intent.extras?.getString("latitude").toString()

        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // The parent is round-tripped through Gson to get a typed HomeTabEntity.Parent. Its id
        // becomes the id of the "全部" tab, so choosing that tab requests the whole parent category.
        // For example, 3 sub-tabs give a tablist of 4 entries; with no sub-tabs the tab row is
        // hidden.
        mainViewModel.homeTabData?.observe(this, Observer {
            var subTabs = it.data.list
            var parent = Gson().toJson(it.data.parent)
            var parentclass =
                Gson().fromJson<HomeTabEntity.Parent>(parent, (object :
                    TypeToken<HomeTabEntity.Parent>() {}).type)

            var allTab: HomeTabEntity.Tab =
                HomeTabEntity.Tab(
                    parentclass.id.toString(),
                    "全部",
                    if (TextUtils.isEmpty(parentclass.all_pic)) "" else parentclass.all_pic
                )
            if (subTabs.size < 1) {
                recyclerview_tab.visibility = View.GONE
            }
            tablist.add(allTab)
            tablist.addAll(subTabs)
            homeTabAdapter.setList(tablist)
        })

        // Each package response closes both the load-more and refresh indicators before setData
        // merges the page, then hides the progress view.
        mainViewModel.typePackageData?.observe(this, Observer {
            swipe_food.finishLoadMore()
            swipe_food.finishRefresh()
            setData(it.data)
            _progress.visibility=View.GONE
        })


        // data is re-serialized as a JsonElement and parsed into a typed list. The "全部商圈" entry
        // with id 0 is put in front, and only then is popupWindow1 built.
        mainViewModel.businessDistrictData?.observe(this, Observer {     //设置商圈数据
            var json = Gson().toJson(it.data as JsonElement)
            var list: List<Data> =
                Gson().fromJson<List<Data>>(json, (object :
                    TypeToken<List<Data>>() {}).type)
            var data = Data(0, "全部商圈")
            Businesslist.add(data)
            Businesslist.addAll(list)
            initPopupWindows1(Businesslist)
        })

        // The leading "全部店铺" item has an empty id, so choosing it drops label_id from the request.
        // popupWindow3 is built from this list.
        mainViewModel.shoplabelListData?.observe(this, Observer {
            //加入全部到list
            var alllist: ShopLabelListEntityItem = ShopLabelListEntityItem("", "全部店铺")
            var shoplabellist: ShopLabelListEntity = ShopLabelListEntity()
            shoplabellist.add(alllist)
            shoplabellist.addAll(it.data)
            initPopupWindows3(shoplabellist)
            LogUtils.d("it-------->",it.data)
        })

        // getTablist_2 reads cate_id, so these calls must follow the extras being read above.
        getTablist_2()
        getShopLabelList()
        getBusinessDistrictList()
        // The first request passes an empty order, so no "order" key is sent even though
        // select_order starts as "auto".
        getPackageList("", mutableListOf(), "", "")           //默认一开始进入页面请求

    }

    // Merges one page into typelist. With pageSize 20: a first page of 20 goes to the else branch,
    // page becomes 2 and refresh becomes true. A later page of 7 is appended, page stays 2 and
    // refresh becomes false. A first page of 0 only shows the empty image, and a first page of 5
    // is shown with refresh false.
    private fun setData(data: DeliciousFoodEntity) {
        var list: MutableList<DeliciousFoodEntity.Data> = data.list
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size == 0) {
                image_notdata.visibility = View.VISIBLE
            } else {
                image_notdata.visibility = View.GONE
                typelist.addAll(list)
                classificatePackageAdapter.setList(typelist)
            }
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
            }
            image_notdata.visibility = View.GONE
            typelist.addAll(list)
            classificatePackageAdapter.setList(typelist)
        }
    }


    override fun getLayoutId() = R.layout.activity_deliciousfood

    // The tab row is a 5-column grid. Pull-to-refresh is disabled, so only the load-more footer
    // drives paging.
    override fun initView() {
        homeTabAdapter = HomeTabAdapter(1)
        classificatePackageAdapter = ClassificatePackageAdapter()
        recyclerview_tab.isNestedScrollingEnabled = false
        recyclerview_tab.layoutManager = GridLayoutManager(this, 5)
        recyclerview_tab.adapter = homeTabAdapter
        recyclerview_deliciousfood.layoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerview_deliciousfood.adapter = classificatePackageAdapter

        swipe_food.setEnableRefresh(false)
        swipe_food.setRefreshFooter(ClassicsFooter(this))
        // Price and sort popups need no server data, so they are built here. The circle and label
        // popups wait for their responses.
        initPopupWindows2()
        initPopupWindows4()
    }

    // Built only once the business-circle list has arrived, so rl_Business_districtscreening does
    // nothing before that.
    private fun initPopupWindows1(businesslist: ArrayList<Data>) {        //商圈筛选
        var businessAdapter = BusinessAdapter()
        var view = LayoutInflater.from(this).inflate(R.layout.dialog_sort, null)
        // The popup wraps its content's height. It is focusable, so it takes touches and can
        // close on an outside tap.
        popupWindow1 = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow1!!.isOutsideTouchable = true

        var recyclerview_sort = view.findViewById<RecyclerView>(R.id.recyclerview_sort)
        recyclerview_sort.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerview_sort.adapter = businessAdapter
        businessAdapter.setList(businesslist)
        // Only the first entry leaves the header unhighlighted. Its id 0 is then dropped by
        // getPackageList, so "全部商圈" removes the circle filter while the price, label and order
        // selections are kept.
        businessAdapter.setOnItemClickListener { adapter, view, position ->
            refresh = true
            page = 1
            business_circle_id = businessAdapter.data[position].id.toString()
            tv_Business_districtscreening.isSelected = (position != 0)
            tv_Business_districtscreening.text = businessAdapter.data[position].name
            businessAdapter.setSelect(position)
            businessAdapter.notifyDataSetChanged()
            refresh = true
            page = 1
            select_type = 0
            typelist.clear()
            classificatePackageAdapter.setNewInstance(null)
            getPackageList(business_circle_id, select_money, select_label, select_order)
            //popupwindow 点击完之后消失
            if (popupWindow1 != null) {
                popupWindow1!!.dismiss()
            }
        }
    }

    // The reset button clears both fields and the range. The confirm button validates the input,
    // turns it into select_money, and both go through setPer_capita for the new request.
    private fun initPopupWindows2() {                                     //人均
        var view = LayoutInflater.from(this).inflate(R.layout.dialog_pricerange, null)
        popupWindow2 = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow2!!.isOutsideTouchable = true

        var tv_resetting = view.findViewById<TextView>(R.id.tv_resetting)           //重置按钮
        var tv_confirm = view.findViewById<TextView>(R.id.tv_confirm)               //确认按钮
        var edit_min = view.findViewById<EditText>(R.id.edit_min)                   //最小价格
        var edit_max = view.findViewById<EditText>(R.id.edit_max)                   //最大价格

        tv_resetting.setOnClickListener {              //点击重置按钮的响应事件
            closeKeyboard()
            edit_min.setText("")
            edit_max.setText("")
            select_money.clear()
            setPer_capita(select_money)
        }
        tv_confirm.setOnClickListener {                //点击确认按钮的响应事件

            var min = edit_min.text.trim().toString()
            var max = edit_max.text.trim().toString()

            // When both bounds are given and min is greater than max, a toast is shown and the
            // popup stays open with nothing requested.
            if (min.length != 0 && max.length != 0) {
                if (Integer.parseInt(min) > Integer.parseInt(max)) {
                    ToastUtils.showShort("最小金额不能大于最大金额")
                    return@setOnClickListener
                }
            }
            closeKeyboard()

            // A blank side becomes "0": min "50" with max empty gives ["50", "0"]. Both blank
            // clears the range.
            if (min.length == 0 && max.length == 0) {
                select_money.clear()
            } else {
                select_money = mutableListOf(
                    if (min.length == 0) "0" else min,
                    if (max.length == 0) "0" else max
                )
            }
            setPer_capita(select_money)
        }
    }

    // Shop-label filter, built when the label list arrives.
    private fun initPopupWindows3(shoplabellist: ShopLabelListEntity) {     //附近
        var shoplabeladapter = ShopLabelAdapter()
        var view = LayoutInflater.from(this).inflate(R.layout.dialog_sort, null)
        popupWindow3 = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow3!!.isOutsideTouchable = true

        var recyclerview_sort = view.findViewById<RecyclerView>(R.id.recyclerview_sort)
        recyclerview_sort.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerview_sort.adapter = shoplabeladapter
        shoplabeladapter.setList(shoplabellist as MutableList<ShopLabelListEntityItem>)
        // The label id replaces select_label. Position 0 has an empty id, so the label filter is
        // removed while the other selections stay.
        shoplabeladapter.setOnItemClickListener { adapter, view, position ->
            nearby = true
            select_label = shoplabeladapter.data[position].id      //标签id
            tv_nearby.text = shoplabeladapter.data[position].name     //标签名字
            tv_nearby.isSelected = (position != 0)
            shoplabeladapter.setSelect(position)
            shoplabeladapter.notifyDataSetChanged()
            refresh = true
            page = 1
            select_type = 2
            typelist.clear()
            classificatePackageAdapter.setNewInstance(null)
            getPackageList(business_circle_id, select_money, select_label, select_order)
            //popupwindow 点击完之后消失
            if (popupWindow3 != null) {
                popupWindow3!!.dismiss()
            }
        }
    }

    // Sort order popup with two fixed entries.
    private fun initPopupWindows4() {                                     //智能
        var sortadapter = SortAdapter()
        var data = mutableListOf("智能排序", "距离优先")
        var view = LayoutInflater.from(this).inflate(R.layout.dialog_sort, null)
        popupWindow4 = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow4!!.isOutsideTouchable = true

        var recyclerview_sort = view.findViewById<RecyclerView>(R.id.recyclerview_sort)
        recyclerview_sort.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerview_sort.adapter = sortadapter
        sortadapter.setList(data)
        sortadapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> select_order = "auto"
                1 -> select_order = "distance"
            }

            tv_Intelligentsorting.text = sortadapter.data[position]
            tv_Intelligentsorting.isSelected = (position != 0)
            sortadapter.setSelect(position)
            sortadapter.notifyDataSetChanged()
            refresh = true
            page = 1
            select_type = 3
            typelist.clear()
            classificatePackageAdapter.setNewInstance(null)
            getPackageList(business_circle_id, select_money, select_label, select_order)
            //popupwindow 点击完之后消失
            if (popupWindow4 != null) {
                popupWindow4!!.dismiss()
            }
        }
    }

    // Both callers pass select_money itself, so the request uses the same list that decides the
    // header highlight. An empty list leaves tv_per_capita unselected and sends no average_arr.
    private fun setPer_capita(data: MutableList<String>) {
        select_type = 1
        tv_per_capita.isSelected = (data.size > 0)
        refresh = true
        page = 1
        typelist.clear()
        classificatePackageAdapter.setNewInstance(null)
        //select_money 是根据输入转换回来的list
        getPackageList(business_circle_id, select_money, select_label, select_order)
        //popupwindow 点击完之后消失
        if (popupWindow2 != null) {
            popupWindow2!!.dismiss()
        }
    }

    override fun initListener() {
        // Switches cate_id but keeps the circle, price, label and order selections. Paging
        // restarts from page 1 with an emptied list.
        homeTabAdapter.setOnItemClickListener { adapter, view, position ->
            LogUtils.d("有id----》", homeTabAdapter.data[position].id)
            cate_id = homeTabAdapter.data[position].id
            homeTabAdapter.setSelect(position)
            homeTabAdapter.notifyDataSetChanged()
            refresh = true
            page = 1
            typelist.clear()
            select_type = -1
            classificatePackageAdapter.setList(typelist)
            getPackageList(business_circle_id, select_money, select_label, select_order)
        }

        // Opens ShopDetailsAct with the tapped package's id under the key "id".
        classificatePackageAdapter.setOnItemClickListener { adapter, view, position ->
            var bundle = Bundle()
            bundle.putString("id", classificatePackageAdapter.data[position].id)
            UIHelperUtils.jump(this@DeliciousFoodAct, ShopDetailsAct::class.java, bundle)
        }

        image_back.setOnClickListener {
            finish()
        }

        tv_search.setOnClickListener {
            //搜索点击
        }

        rl_Business_districtscreening.setOnClickListener {      //商圈筛选
            // popupWindow1 is built only after the business-circle list is delivered. popupWindow2
            // and popupWindow4 are built in initView. Until then the tap does nothing.
            if (popupWindow1?.isShowing != true) {
                popupWindow1?.showAsDropDown(it, 0, 18)
            }
        }

        rl_per_capita.setOnClickListener {          //人均
            // popupWindow2 is always built in initView, so it is non-null here.
            if (!popupWindow2!!.isShowing) {
                popupWindow2?.showAsDropDown(it, 0, 18)
            }
        }

        rl_nearby.setOnClickListener {
            if (popupWindow3?.isShowing != true) {
                popupWindow3?.showAsDropDown(it, 0, 18)
            }
        }

        rl_Intelligentsorting.setOnClickListener {
            if (!popupWindow4!!.isShowing) {
                popupWindow4?.showAsDropDown(it, 0, 18)
            }
        }

        // When refresh is false the footer is closed at once. Otherwise the request uses the page
        // number that setData already advanced.
        swipe_food.setOnLoadMoreListener(object : OnLoadMoreListener {         //上拉加载
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (refresh) {
                    getPackageList(business_circle_id, select_money, select_label, select_order)
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }


    // Asks for circles in the fixed region "17"; the reply arrives through businessDistrictData.
    private fun getBusinessDistrictList() {
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["region_id"] = "17"
        mainViewModel.getBusinessDistrict_List(map)
    }

    // Clears the four filter flags and removes the highlight from all four filter headers.
    private fun Cancel_all_selections() {
        business = false
        sort = false
        percapita = false
        nearby = false
        tv_Business_districtscreening.isSelected = false
        tv_nearby.isSelected = false
        tv_per_capita.isSelected = false
        tv_Intelligentsorting.isSelected = false
    }

    /**
     * 加入 商圈id 和 人均 和 标签id 和 筛选规则           //筛选的时候 默认是 商圈加人均 再切换要把上一次筛选的也加入请求中
     */
    private fun getPackageList(
        business_circle_id: String,
        average_arr: MutableList<String>,
        label_id: String,
        order: String
    ) {
        // Every request carries role, paging, coordinates, cate_id and the fixed region "17". The
        // optional filters are added only when they are set.
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
        map["longitude"] = longitude//经度
        map["latitude"] = latitude//纬度
        map["cate_id"] = cate_id
        map["region_id"] = "17"//地区id
        if (!business_circle_id.equals("") && (!business_circle_id.equals("0"))) {
            map["business_circle_id"] = business_circle_id    //商圈id
        }
        if (average_arr.size > 0) {
            // The list's toString() is sent as one string: ["50", "0"] becomes "[50, 0]".
            map["average_arr"] = average_arr.toString()               //人均价格区间  传字符串不传list
        }
        if (!label_id.equals("")) {
            map["label_id"] = label_id                       //周边店铺标签id
        }
        if (!order.equals("")) {
            map["order"] = order                             //auto智能  distance距离优先
        }
        LogUtils.d("请求选择的标签------>", map)
        mainViewModel.getTypePackageList(map)
    }

    // Requests the sub-category tabs whose parent is the cate_id from the extras.
    private fun getTablist_2() {
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        map["parent_id"] = cate_id//二级标签id
        mainViewModel.getHomeTab(map)
    }

    // Requests the shop labels for the label filter.
    private fun getShopLabelList() {
        val map: HashMap<String, String> = HashMap()
        map["role"] = "user"
        mainViewModel.getShopLabelList(map)
    }
}
