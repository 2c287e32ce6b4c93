/*
 * Shows paged search results for either shops or packages, chosen by the shop_package flag of the
 * SearchEntity passed in the intent. initData reads that entity, subscribes to the view model's
 * two result streams, builds only the matching adapter and sends the first request. requestSearch
 * turns the current page, page size, keywords and coordinates into a query map and calls the
 * matching view model method. Responses reach setShopData or setPackageData, which append to an
 * accumulated list and update page and refresh. Load-more reads those two fields to fetch the next
 * page, while a new search resets both and clears the list first.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.SearchEntity
import com.melrera.goujinbao.entity.SearchPackageEntity
import com.melrera.goujinbao.entity.SearchShopEntity
import com.melrera.goujinbao.ui.adapter.SearchPackageAdapter
import com.melrera.goujinbao.ui.adapter.SearchShopAdapter
import com.melrera.goujinbao.utils.ClickUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import java.util.ArrayList
import java.util.HashMap

class SearchDetailsAct : BaseActivity() {

    /**
     * Set in initData before the first request; requestSearch and both observers depend on it.
     */
    lateinit var mainViewModel: MainViewModel

    /**
     * Search parameters from the intent; a new search replaces it with a copy carrying the typed
     * keywords, so later load-more requests reuse them.
     */
    var data: SearchEntity? = null

    /**
     * Only one of shopAdapter and packageAdapter is ever initialized, the one matching
     * data.shop_package, so every use of them is guarded by that flag.
     */
    lateinit var shopAdapter: SearchShopAdapter

    lateinit var packageAdapter: SearchPackageAdapter

    /**
     * True while another page may exist; set by setShopData or setPackageData and read by the
     * load-more listener.
     */
    private var refresh: Boolean = false
    var pageSize: Int = 20
    /**
     * Page number sent with the next request; it starts at 1 and goes up only after a full page
     * arrives.
     */
    var page: Int = 1

    /**
     * Holds every loaded page in order; the adapter is given this whole list after each append.
     */
    var shoplist: MutableList<SearchShopEntity.ShopEntity> = ArrayList()

    var packagelist: MutableList<SearchPackageEntity.PackageEntity> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_searchdetails
    }

    override fun initData() {

        // The caller must put a SearchEntity under "data"; the non-null cast throws if the extra
        // is missing.
        data = intent.extras?.getSerializable("data") as SearchEntity

        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Each response ends the footer's load-more state before its list is handed on, whether or
        // not it holds items.
        mainViewModel.searchShopData?.observe(this,  { t ->
            findViewById<SmartRefreshLayout>(R.id.swipe_searchdetails).finishLoadMore()
            val data = t.data
            setShopData(data.list)
            LogUtils.i("店铺--------》",t.data)
        })
        mainViewModel.searchPackageData?.observe(this,  { t ->
            findViewById<SmartRefreshLayout>(R.id.swipe_searchdetails).finishLoadMore()
            val data = t.data
            setPackageData(data.list)
            LogUtils.i("套餐--------》",t.data)
        })

        // The flag picks the adapter, click handling, request method and result handler for the
        // whole life of the screen.
        if (data!!.shop_package){

            shopAdapter = SearchShopAdapter()
            findViewById<RecyclerView>(R.id.recyclerview_searchdetails).adapter = shopAdapter
            shopAdapter.setOnItemClickListener { adapter, view, position ->
                val id = this.shopAdapter.data[position].id
                val bundle = Bundle()
                bundle.putString("id",id)
                val intent = Intent(this, ShopDetailsAct::class.java)
                intent.putExtra("id", this.shopAdapter.data[position].id)
                startActivity(intent)
            }
        }else{

            packageAdapter = SearchPackageAdapter()
            findViewById<RecyclerView>(R.id.recyclerview_searchdetails).adapter = packageAdapter
            packageAdapter.addChildClickViewIds(R.id.image_order)
            packageAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.image_order){
                    // Proceeds only when ClickUtils.isFastClick() returns true; the package id is
                    // then passed in a bundle to LoginUtils.isLogin together with PlaceOrderAct.
                    if (ClickUtils.isFastClick() ){
                        val package_id = this.packageAdapter.data[position].id
                        val bundle = Bundle()
                        bundle.putString("package_id",package_id)
                        LoginUtils.isLogin(this, PlaceOrderAct::class.java,bundle)

                    }
                }
            }
            // A tap on the rest of the row opens the package details with its id.
            packageAdapter.setOnItemClickListener { adapter, view, position ->
                val package_id = this.packageAdapter.data[position].id
                val intent = Intent(this, PackageDetailsAct::class.java)
                intent.putExtra("package_id",package_id)
                startActivity(intent)
            }
        }
        // The box starts with the incoming keywords, so the clear icon and search button are
        // switched on to match.
        findViewById<EditText>(R.id.edit_search).setText(data!!.keywords)
        findViewById<ImageView>(R.id.clear_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_search_details).isEnabled = true
        findViewById<TextView>(R.id.tv_search_details).setSelected(true)

        // Source 0 takes keywords from the entity, with page still 1.
        requestSearch(0,data!!)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("搜索")
        findViewById<RecyclerView>(R.id.recyclerview_searchdetails).layoutManager = WrapContentLinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // Pull-to-refresh is off; only the footer's load-more triggers further requests.
        findViewById<SmartRefreshLayout>(R.id.swipe_searchdetails).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.swipe_searchdetails).setRefreshFooter(ClassicsFooter(this))
    }

    private fun requestSearch(keywordSource:Int,data: SearchEntity) {
        // The keyboard is closed on every request, including load-more.
        closeKeyboard()

        val params: HashMap<String, String> = HashMap()
        params.put("role","user")
        params.put("page",page.toString())
        params.put("pageSize",pageSize.toString())
        // A value of 0 takes keywords from the passed entity, which is what the first search and
        // load-more use. Any other value reads the current text of the search box, which a new
        // search then keeps in data, so load-more goes on with the searched words.
        if (keywordSource == 0){
            params.put("keywords",data.keywords)
        }else{
            params.put("keywords",findViewById<EditText>(R.id.edit_search).text.trim().toString())
            this.data = data.copy(keywords = params["keywords"]!!)
        }
        // Coordinates come from the passed entity, which a new search copies unchanged.
        params.put("longitude",data.longitude)
        params.put("latitude",data.latitude)
        if (data.shop_package){
            mainViewModel.searchShopList(params)
        }else{
            mainViewModel.searchPackageList(params)
        }


    }

    private fun setShopData(list: List<SearchShopEntity.ShopEntity>) {
        // With pageSize 20, a first page of 7 items stops paging and shows them, and a first page
        // of 0 shows the empty view instead. A full first page of 20 falls to the else branch.
        if (list.size<pageSize&& page ==1){
            refresh = false
            if (list.size ==0){
                findViewById<TextView>(R.id.image_notdata).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
                shoplist.addAll(list)
                this.shopAdapter.setList(shoplist)
            }
        }else{
            // Worked case: page 1 returns 20, so refresh becomes true and page 2; the next
            // load-more asks for page 2, which returns 7, so refresh turns false, page stays 2 and
            // the list holds 27.
            if (list.size<pageSize){
                refresh = false
            }else{
                refresh = true
                page++
            }
            // On later pages an empty response also lands here, hiding the empty view and
            // appending nothing.
            findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
            shoplist.addAll(list)
            this.shopAdapter.setList(shoplist)
        }
    }

    /**
     * Applies the same paging rules as setShopData to packagelist and packageAdapter.
     */
    private fun setPackageData(list: List<SearchPackageEntity.PackageEntity>) {
        if (list.size<pageSize&& page ==1){
            refresh = false
            if (list.size ==0){
                findViewById<TextView>(R.id.image_notdata).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
                this.packagelist.addAll(list)
                this.packageAdapter.setList(this.packagelist)
            }
        }else{
            if (list.size<pageSize){
                refresh = false
            }else{
                refresh = true
                page++
            }
            findViewById<TextView>(R.id.image_notdata).visibility = View.GONE
            this.packagelist.addAll(list)
            this.packageAdapter.setList(this.packagelist)
        }
        
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }

        findViewById<SmartRefreshLayout>(R.id.swipe_searchdetails).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The request reuses the current page, already advanced by the last full response,
                // and the keywords held in data.
                if (refresh){
                    requestSearch(0,data!!)
                }else{
                    // When no more pages are expected, the footer is stopped at once without a
                    // request.
                    refreshLayout.finishLoadMore()
                }
            }
        })

        findViewById<TextView>(R.id.tv_search_details).setOnClickListener {
            // Only non-blank text starts a new search, which resets paging and empties the
            // matching list before requesting page 1 with source 1.
            if (findViewById<EditText>(R.id.edit_search).text.trim().toString().length !=0){
                refresh = true
                page = 1
                if (data!!.shop_package){
                    this.shoplist.clear()
                    this.shopAdapter.setList(this.shoplist)
                }else{
                    this.packagelist.clear()
                    this.packageAdapter.setList(this.packagelist)
                }
                requestSearch(1,data!!)
            }
        }

        // The clear icon closes the screen rather than emptying the box.
        findViewById<ImageView>(R.id.clear_text).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->

            if (v === findViewById<EditText>(R.id.edit_search)) {
                when (actionId) {
                    // The keyboard's search action runs the same reset and request as the search
                    // button.
                    EditorInfo.IME_ACTION_SEARCH -> {
                        if (findViewById<EditText>(R.id.edit_search).text.trim().toString().length >0){
                            refresh = true
                            page = 1
                            if (data!!.shop_package){
                                this.shoplist.clear()
                                this.shopAdapter.setList(this.shoplist)
                            }else{
                                this.packagelist.clear()
                                this.packageAdapter.setList(this.packagelist)
                            }
                            requestSearch(1,data!!)

                        }
                    }
                }
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            false
        }

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // This tests the raw length, so text of only spaces keeps the button enabled even
                // though its click handler ignores blank text.
                if (s.length == 0) {
                    findViewById<TextView>(R.id.tv_search_details).isEnabled = false
                    findViewById<TextView>(R.id.tv_search_details).isSelected = false
                    findViewById<ImageView>(R.id.clear_text).visibility = View.GONE
                }else{
                    findViewById<ImageView>(R.id.clear_text).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_search_details).isEnabled = true
                    findViewById<TextView>(R.id.tv_search_details).isSelected = true
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate; sets a white status bar with dark icons and fits content
        // below the system bars.
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }
}
