/*
 * Shows a paged list of points-detail strings in a RecyclerView inside a SmartRefreshLayout, with
 * page and refresh shared between the refresh listeners and setData. Pull-to-refresh resets page
 * to 1, empties both the backing list and the adapter, and builds the request parameters again.
 * Load-more goes ahead only while refresh is true. setData appends a returned page to
 * mypointsdetails_list, hands the whole list to the adapter and decides from the page size whether
 * another page may follow. initData gets PersonViewModel and observes its mycollect LiveData, and
 * each update stops any running refresh or load-more animation.
 */
package com.melrera.goujinbao.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.MyCollectEntity
import com.melrera.goujinbao.ui.adapter.PointsDetailsAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class PointsDetailsFragment : BaseFragment() {
    lateinit var viewModel: PersonViewModel
    lateinit var pointsDetailsAdapter: PointsDetailsAdapter
    /**
     * One-based page number sent as the page parameter; it is reset to 1 on refresh and moved
     * forward by setData only after a full page.
     */
    var page = 1
    var pageSize = 20
    /**
     * Acts as a has-more flag: it is true after a pull-to-refresh or a full page and false once a
     * short page arrives; it starts false, so load-more does nothing until a refresh sets it.
     */
    private var refresh = false
    /**
     * Holds every loaded page; the adapter is always given this whole list, never the new page
     * alone.
     */
    var mypointsdetails_list: MutableList<String> = ArrayList()
    override fun initView() {
        view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh)
            .setRefreshHeader(MaterialHeader(activity!!))
        view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh)
            .setRefreshFooter(ClassicsFooter(activity!!))
        // The adapter is created here, so initListener's handlers and setData need initView to
        // have run first, or the lateinit access throws.
        pointsDetailsAdapter = PointsDetailsAdapter()
        view!!.findViewById<RecyclerView>(R.id.PointsDetails_recyclerview).layoutManager =
            WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.PointsDetails_recyclerview).adapter =
            pointsDetailsAdapter

    }

    override fun initListener() {
        view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Reopens paging: page goes back to 1, and the list and adapter are emptied so
                    // the next result replaces the old data rather than being appended to it.
                    refresh = true
                    page = 1
                    if (mypointsdetails_list != null) {
                        mypointsdetails_list.clear()
                    }
                    pointsDetailsAdapter.setNewInstance(null)
                    getPointsDetailsList()
                }
            })
        view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // While refresh is false no further page is expected, so the footer is closed
                    // at once without a request.
                    if (refresh) {
                        getPointsDetailsList()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }
            })

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pointsdetails
    }

    /**
     * Builds the query for the current page; for example, page 2 with pageSize 20 gives role=user,
     * pageSize=20 and page=2.
     */
    private fun getPointsDetailsList() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
    }

    private fun setData(list: ArrayList<String>) {
        // With pageSize 20, a first page of 7 items sets refresh to false and shows those 7, and
        // an empty first page shows the no-data view instead; a full first page of 20 goes to the
        // else branch.
        if (list.size < pageSize && page == 1) { //首页 没有更多数据（需要请求的数据数 > 实际返回的数据数）
            refresh = false
            if (list.size == 0) { //没有更多数据  并且第一页无数据
                view!!.findViewById<TextView>(R.id.pointsDetails_image_notdata).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.pointsDetails_image_notdata).visibility = View.GONE
                mypointsdetails_list.addAll(list)
                pointsDetailsAdapter.setList(mypointsdetails_list)
            }
        } else {
            // A full page moves page on and keeps load-more open (page 1 with 20 items becomes
            // page 2); a shorter page ends paging.
            if (list.size < pageSize) {
                refresh = false
            } else { //至少满足一页 每页20条
                page++
                refresh = true
            }
            mypointsdetails_list.addAll(list)
            pointsDetailsAdapter.setList(mypointsdetails_list)
        }
    }

    override fun initData() {
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        viewModel = ViewModelProvider(this)[PersonViewModel::class.java]
        // Both finish calls run on every emission, so whichever animation is active stops; the ?.
        // skips subscribing when mycollect is null.
        viewModel.mycollect?.observe(this, Observer<BaseEntity<MyCollectEntity>> { entity: BaseEntity<MyCollectEntity> ->
            view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh).finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(R.id.pointsDetails_refresh).finishRefresh()
            val mycollectEntity = entity.data
            val list = mycollectEntity.list
        })
        // First load, with page 1 and refresh still false.
        getPointsDetailsList()
    }
}
