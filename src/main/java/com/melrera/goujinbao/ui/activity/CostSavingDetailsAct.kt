/*
 * Shows a paged list of cost-saving records with pull-to-refresh and load-more, headed by a total
 * passed in through the intent extras. initData observes PersonViewModel.costSavingData and asks
 * for page one. Each result stops both refresh animations and goes to setData, which appends rows
 * to costsaving_list, advances page and sets the refresh flag that decides whether a later
 * load-more fetches again. A pull-to-refresh clears page, list and adapter before fetching anew.
 * costSaveAdapter is lateinit, so initView has to have run before any result reaches setData.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CostSavingEntity
import com.melrera.goujinbao.ui.adapter.CostSaveAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class CostSavingDetailsAct : BaseActivity() {
    lateinit var viewModel: PersonViewModel
    /**
     * Gates load-more: false until a full page has arrived, and set back to false once a short
     * page shows nothing more is left, so onLoadMore then only ends its animation.
     */
    private var refresh = false
    lateinit var costSaveAdapter: CostSaveAdapter
    /**
     * Set after the first result so the _progress loading view is hidden just once.
     */
    var first = false
    var pageSize = 20
    /**
     * One-based page number sent with the next request; setData advances it only after a full page
     * of pageSize items.
     */
    var page = 1
    /**
     * Holds every row loaded since the last refresh; the adapter is always given this whole list,
     * not just the newest page.
     */
    var costsaving_list = ArrayList<CostSavingEntity.Data>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_savemoneypage
    }

    override fun initData() {
        val bundle = intent.extras
        // A null bundle throws here, and a missing "costsaving" key shows as "￥null".
        findViewById<TextView>(R.id.tv_cost_total).text = "￥${bundle!!.getString("costsaving")}"
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        viewModel.costSavingData?.observe(this
        ) { entity: BaseEntity<CostSavingEntity> ->
            findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).finishRefresh()
            setData(entity.data!!.list)
        }
        getCostSavingList()
    }


    override fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("省钱明细")
        costSaveAdapter = CostSaveAdapter()
        findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).setRefreshHeader(
            MaterialHeader(
                this
            )
        )
        findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).setRefreshFooter(
            ClassicsFooter(
                this
            )
        )
        findViewById<RecyclerView>(R.id.savemoney_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(
                this, RecyclerView.VERTICAL, false
            )
        findViewById<RecyclerView>(R.id.savemoney_recyclerview).adapter = costSaveAdapter
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).setOnRefreshListener(object :
            OnRefreshListener {
            // Restart from page one, clearing stored rows and the adapter first so the fresh page
            // is not appended to stale ones.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh = true
                page = 1
                costsaving_list.clear()
                costSaveAdapter.setNewInstance(null)
                getCostSavingList()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh_sacemoney).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // A fetch happens only while the last page was full; otherwise the footer
                // animation is simply stopped.
                if (refresh) {
                    getCostSavingList()
                } else {
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }


    private fun getCostSavingList() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
        viewModel.getCostSavingList(map)
    }


    /**
     * With pageSize 20: a first page of 0 rows shows the empty view; 1 to 19 rows fill the list
     * and stop paging; 20 rows are appended, page becomes 2 and load-more is enabled. On later
     * pages a short page is appended and disables load-more, while a full one is appended and
     * advances page again.
     */
    private fun setData(list: List<CostSavingEntity.Data>) {
        if (!first) {
            findViewById<View>(R.id._progress).visibility = View.GONE
        }
        first = true
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size == 0) {
                findViewById<TextView>(R.id.image_notdata).setVisibility(View.VISIBLE)
            } else {
                findViewById<TextView>(R.id.image_notdata).setVisibility(View.GONE)
                costsaving_list.addAll(list)
                costSaveAdapter.setList(costsaving_list)
            }
            return
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
            }
        }
        costsaving_list.addAll(list)
        costSaveAdapter.setList(costsaving_list)
    }
}
