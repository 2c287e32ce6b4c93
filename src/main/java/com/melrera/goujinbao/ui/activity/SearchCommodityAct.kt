/*
 * Shows a commodity search screen: the view model's history and hot-keyword data fill two wrapping
 * flexbox lists, and typed text, a tapped history entry or a tapped hot entry all lead to
 * requestSearch. requestSearch packs the keyword, the shop/package toggle and MainActivity's
 * coordinates into a SearchEntity and opens SearchDetailsAct with it. initView must run before
 * initData's observers fire and before initListener, since both use the lateinit adapters it
 * creates. onResume asks for history and hot data again each time, and clearing history goes
 * through a confirmation dialog before the view model is asked to clear it.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.SearchEntity
import com.melrera.goujinbao.ui.adapter.SearchHistoryAdapter
import com.melrera.goujinbao.ui.adapter.SearchHotAdapter
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.gyf.immersionbar.ImmersionBar
import android.app.AlertDialog

class SearchCommodityAct : BaseActivity() {
    lateinit var mainViewModel: MainViewModel
    lateinit var historyAdapter: SearchHistoryAdapter
    lateinit var hotAdapter: SearchHotAdapter

    /**
     * Selected search tab: true for tv_shop, false for tv_package; it starts true and is copied
     * into each SearchEntity as its first argument.
     */
    var isCheck_shop_package = true

    /**
     * Filled from the launching intent's extras in initData.
     */
    var longitude = ""
    var latitude = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives a white status bar with dark icons and lets content fit below it.
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }
    override fun initData() {
        mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        // If historyhotData is null, the safe call skips registering this observer, so the lists
        // are never filled.
        mainViewModel.historyhotData?.observe(this) { data ->
            val historyhotData = data.data
            // The history section is only made visible when entries exist: 3 entries show it and
            // fill the adapter, while 0 leaves its visibility and list untouched. The hot list is
            // set either way.
            if (historyhotData.history.size > 0) {
                findViewById<RelativeLayout>(R.id.rl_historical_search).visibility = View.VISIBLE
                historyAdapter.setList(historyhotData.history)
            }
            hotAdapter.setList(historyhotData.hotKeywords)
            LogUtils.d("热门列表--------》", data.data.hotKeywords.toString())
        }

        // Fires after a confirmed clear from showClearDialog; it hides the history section and
        // empties its adapter whatever the response holds.
        mainViewModel.clearHistoryData?.observe(this) { data ->
            findViewById<RelativeLayout>(R.id.rl_historical_search).visibility = View.GONE
            historyAdapter.setList(null)
            LogUtils.d("--------->清除历史记录", data.data)
        }

        val extras = intent.extras
        // A missing extra gives null, and null.toString() stores the text "null" rather than an
        // empty string.
        longitude = extras?.getString("longitude").toString()
        latitude = extras?.getString("latitude").toString()
    }

    /**
     * 获取搜索历史
     */
    private fun getHistory_Hot() {
        // Only the role is sent; the result arrives through the historyhotData observer registered
        // in initData.
        val map = HashMap<String, String>()
        map["role"] = "user"
        mainViewModel.history_Hot_List(map)
    }

    override fun onResume() {
        super.onResume()
        // Reloads history and hot keywords each time the screen returns to the foreground.
        getHistory_Hot()
    }

    /**
     * 清除弹窗
     */
    private fun showClearDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否删除历史搜索记录")
        builder.setCancelable(true)
        // Only the positive button sends the clear request; cancelling dismisses the dialog
        // without touching history, and the UI change waits for clearHistoryData.
        builder.setPositiveButton("确定") { _, _ ->
            val map = HashMap<String, String>()
            map["role"] = "user"
            map["id"] = "0"
            mainViewModel.clearHistoryList(map)
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "搜索"
        // The shop tab starts selected to match the initial value of isCheck_shop_package.
        findViewById<TextView>(R.id.tv_shop).isSelected = true
        isCheck_shop_package = true
        historyAdapter = SearchHistoryAdapter()
        // Row-direction wrapping flexbox lets keyword items flow onto new lines.
        findViewById<RecyclerView>(R.id.recyclerview_history_list).layoutManager =
            FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        findViewById<RecyclerView>(R.id.recyclerview_history_list).adapter = historyAdapter
        hotAdapter = SearchHotAdapter()
        findViewById<RecyclerView>(R.id.recyclerview_hot_list).layoutManager =
            FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        findViewById<RecyclerView>(R.id.recyclerview_hot_list).adapter = hotAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_commodity
    }

    override fun initListener() {
        // Reads the adapter's current data at the tapped position, so the keyword comes from
        // whichever list the observer last set.
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            requestSearch(historyAdapter.data[position].keywords)
        }
        hotAdapter.setOnItemClickListener { adapter, view, position ->
            requestSearch(hotAdapter.data[position].keywords)
        }
        // The two tabs are mutually exclusive: each click sets the flag and flips both selected
        // states.
        findViewById<TextView>(R.id.tv_shop).setOnClickListener {
            isCheck_shop_package = true
            findViewById<TextView>(R.id.tv_shop).isSelected = true
            findViewById<TextView>(R.id.tv_package).isSelected = false
        }
        findViewById<TextView>(R.id.tv_package).setOnClickListener {
            isCheck_shop_package = false
            findViewById<TextView>(R.id.tv_package).isSelected = true
            findViewById<TextView>(R.id.tv_shop).isSelected = false
        }
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        /**
         * 点击搜索
         */
        findViewById<TextView>(R.id.tv_search).setOnClickListener {

            // Whitespace-only input is ignored, and the trimmed text is searched, so "  tea "
            // becomes "tea".
            if (findViewById<EditText>(R.id.edit_search).text.trim().isNotEmpty()) {
                requestSearch(findViewById<EditText>(R.id.edit_search).text.trim().toString())
            }
        }
        /**
         * 清除历史记录
         */
        findViewById<ImageView>(R.id.clear_historical_search).setOnClickListener {

            showClearDialog()
        }
        // Setting empty text also triggers afterTextChanged, which hides this icon; the explicit
        // disable matches that state.
        findViewById<ImageView>(R.id.clear_text).setOnClickListener {
            findViewById<EditText>(R.id.edit_search).setText("")
            findViewById<TextView>(R.id.tv_search).isEnabled = false
            findViewById<TextView>(R.id.tv_search).isSelected = false
        }

        // Only the search IME action on this field starts a search, with the same trim rule as
        // tv_search.
        findViewById<EditText>(R.id.edit_search)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                if (v == findViewById<EditText>(R.id.edit_search)
                    && actionId == EditorInfo.IME_ACTION_SEARCH
                ) {
                    if (findViewById<EditText>(R.id.edit_search).text.trim().length > 0) {
                        requestSearch(findViewById<EditText>(R.id.edit_search).text.trim().toString())
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return@OnEditorActionListener false
            })

        findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Keeps the search button and clear icon in step with the field: empty text disables
            // and deselects the button and hides the icon, while any text, even spaces, enables
            // it.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    findViewById<TextView>(R.id.tv_search).isEnabled = false
                    findViewById<TextView>(R.id.tv_search).isSelected = false
                    findViewById<ImageView>(R.id.clear_text).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.clear_text).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_search).isEnabled = true
                    findViewById<TextView>(R.id.tv_search).isSelected = true
                }
            }
        })
    }

    /**
     * Users without stored login data (empty or the text "null") are sent to LoginUtils.login with
     * notlogin set. Otherwise the field is cleared and details open as in requestSearch.
     */
    private fun isLogin(keywords: String) {
        val bundle = Bundle()
        bundle.putString("notlogin", "1")
        val loginData = PageStorageUtils.getloginData()
        if (loginData == "" || loginData == "null") {
            LoginUtils.login(this, bundle)
        } else {
            val searchEntity =
                SearchEntity(
                    isCheck_shop_package, keywords,
                    MainActivity.longitude.toString(), MainActivity.latitude.toString()
                )
            findViewById<EditText>(R.id.edit_search).setText("")
            val searchBundle = Bundle()
            searchBundle.putSerializable("data", searchEntity)
            UIHelperUtils.jump(this, SearchDetailsAct::class.java, searchBundle)
        }
    }

    /**
     * Hides the keyboard first, then passes a Serializable SearchEntity under the key "data". The
     * coordinates come from MainActivity.longitude and latitude, converted with toString.
     */
    private fun requestSearch(keywords: String) {
        closeKeyboard()
        val searchEntity =
            SearchEntity(
                isCheck_shop_package, keywords,
                MainActivity.longitude.toString(), MainActivity.latitude.toString()
            )
        val bundle = Bundle()
        bundle.putSerializable("data", searchEntity)
        UIHelperUtils.jump(this, SearchDetailsAct::class.java, bundle)
    }
}
