/*
 * Shows a paged list of comments for either a package or a shop, with an all/good filter tab,
 * pull-to-refresh and load-more. initData reads the launch extras, subscribes to the view model's
 * two LiveData streams and issues the first request through getComment. Each response goes to
 * setShopData or setPackageCommentData, which append to the backing list, push it to the adapter
 * and update the page counter and the refresh flag. Tab changes and pull-to-refresh reset page to
 * 1 and clear the list before requesting again, while load-more requests the page the setters last
 * stored.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.PackageCommentEntity
import com.melrera.goujinbao.entity.ShopCommentEntity
import com.melrera.goujinbao.ui.adapter.PackageAllCommentAdapter
import com.melrera.goujinbao.ui.adapter.ShopAllCommentAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_commentdetails.*

/* 查看评价页面 */
class CommentDetailsAct : BaseActivity() {
    lateinit var packageCommentAdapter: PackageAllCommentAdapter
    lateinit var shopAllCommentAdapter: ShopAllCommentAdapter
    var type: Int = 0   // 商品 店铺  0 为商品的评价    1 为店铺的评价
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }
    override fun initData() {
        if (intent.extras != null) {
            type = intent.extras!!.getInt("type")
            id = intent.extras?.getString("id").toString()
            // Both ids come from the same "id" extra; getComment sends it as package_id when type
            // is 0 and as merchant_branch_id otherwise.
            merchant_branch_id = intent.extras?.getString("id").toString()
        }
        viewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Both the refresh and load-more indicators are stopped on every response, whichever
        // gesture started the request.
        viewModel.shopCommentData?.observe(this, androidx.lifecycle.Observer {
            swipe_comment.finishLoadMore()
            swipe_comment.finishRefresh()
            setShopData(it.data)
        })
        viewModel.packageCommentData?.observe(this, androidx.lifecycle.Observer {
            swipe_comment.finishLoadMore()
            swipe_comment.finishRefresh()
            setPackageCommentData(it.data)
        })
        getComment()
        // The shop of these comments: the caller's shop_id for package comments, else the shop's own id.
        val shop_id = intent.extras?.getString("shop_id") ?: merchant_branch_id
        recyclerview_comment.layoutManager =
            WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Any type other than 0 is treated as a shop, so only one of the two lateinit adapters is
        // ever created.
        if (type == 0) {
            packageCommentAdapter = PackageAllCommentAdapter()
            recyclerview_comment.adapter = packageCommentAdapter
            // A tapped row opens CommentDetailPageAct with that comment serialized under "data",
            // the resolved shop id under "id" and type 0.
            packageCommentAdapter.setOnItemClickListener { adapter, view, position ->
                val bundle = Bundle()
                bundle.putSerializable("data", packageCommentAdapter.data[position])
                bundle.putString("id", shop_id)
                val intent = Intent(this, CommentDetailPageAct::class.java)
                intent.putExtra("type", 0)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        } else {
            shopAllCommentAdapter = ShopAllCommentAdapter()
            recyclerview_comment.adapter = shopAllCommentAdapter
            // Same hand-off as the package branch, but with a shop comment and type 1.
            shopAllCommentAdapter.setOnItemClickListener { adapter, view, position ->
                val bundle = Bundle()
                bundle.putSerializable("data", shopAllCommentAdapter.data[position])
                bundle.putString("id", shop_id)
                val intent = Intent(this, CommentDetailPageAct::class.java)
                intent.putExtra("type", 1)
                intent.putExtras(bundle)
                startActivity(intent)

            }
        }
    }
    lateinit var viewModel: OrderPackageViewModel
    // Appends one page of shop comments and decides whether more pages exist. With pageSize 20, a
    // full page of 20 moves page from 1 to 2 and keeps refresh true. A later page of 7 sets
    // refresh false, so load-more stops requesting.
    private fun setShopData(data: ShopCommentEntity) {
        val list = data.list
        if (list.size == 0) {
            ToastUtils.showShort("没有更多评价")
        }
        // The first tab's label becomes the all label followed by the response's total count in
        // parentheses, and it is rewritten on every page.
        val tabAt = tab_commentlist_Select.getTabAt(0)
        tabAt?.setText(resources.getString(R.string.all) + "(" + data.count + ")")
        // A short first page ends paging at once. An empty first page leaves the list as initList
        // cleared it.
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size != 0) {
                shopcomment_list.addAll(list)
                shopAllCommentAdapter.setList(shopcomment_list)
            }
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                // page only advances after a full page, so it always holds the next page to
                // request.
                page++
                refresh = true
            }
            shopcomment_list.addAll(list)
            shopAllCommentAdapter.setList(shopcomment_list)
        }
    }
    // Mirrors setShopData for package comments, using packagecomment_list and
    // packageCommentAdapter.
    private fun setPackageCommentData(data: PackageCommentEntity) {
        val list = data.list
        if (list.size == 0) {
            ToastUtils.showShort("没有更多评价")
        }
        val tabAt = tab_commentlist_Select.getTabAt(0)
        tabAt?.setText(resources.getString(R.string.all) + "(" + data.count + ")")
        if (list.size < pageSize && page == 1) {
            refresh = false
            if (list.size != 0) {
                packagecomment_list.addAll(list)
                packageCommentAdapter.setList(packagecomment_list)
            }
        } else {
            if (list.size < pageSize) {
                refresh = false
            } else {
                page++
                refresh = true
            }
            packagecomment_list.addAll(list)
            packageCommentAdapter.setList(packagecomment_list)
        }

    }
    // Builds the query from the current page, pageSize and stars_type, so callers must set those
    // fields before calling. The result arrives later through the LiveData observers set up in
    // initData.
    private fun getComment() {
        val dataMap = hashMapOf<String, String>()
        dataMap["role"] = "user"
        dataMap["pageSize"] = pageSize.toString()
        dataMap["page"] = page.toString()
        dataMap["stars_type"] = stars_type
        if (type == 0) {
            dataMap["package_id"] = id
            viewModel.getPackageCommentList(dataMap)
        } else {
            dataMap["merchant_branch_id"] = merchant_branch_id
            viewModel.getShopCommentList(dataMap)
        }
    }
    override fun initView() {
        tv_title.text = "评价详情"
        for (tabName in arrayOf(resources.getString(R.string.all), resources.getString(R.string.good))) {
            tab_commentlist_Select.addTab(tab_commentlist_Select.newTab().setText(tabName))
        }
        swipe_comment.setRefreshHeader(MaterialHeader(this))
        swipe_comment.setRefreshFooter(ClassicsFooter(this))
    }
    // Drops both the accumulated list and the adapter's data so the next response starts from
    // empty. It needs the adapter for the current type to exist already, which initData ensures.
    private fun initList() {
        if (type == 0) {
            packagecomment_list.clear()
            packageCommentAdapter.setNewInstance(null)
        } else {
            shopcomment_list.clear()
            shopAllCommentAdapter.setNewInstance(null)
        }
    }
    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        tab_commentlist_Select.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Position 1 filters to good comments and any other tab to all. Switching restarts
            // from page 1 with an emptied list.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 1) {
                    stars_type = "good"
                } else {
                    stars_type = "all"
                }
                page = 1
                initList()
                getComment()
                LogUtils.d("点的是什么:", tab?.text.toString())
            }

        }
        )
        swipe_comment.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Setting refresh true before the reload lets load-more work again until the reply
                // shows the last page.
                refresh = true
                page = 1
                initList()
                getComment()
            }
        })
        swipe_comment.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When refresh is false the last page has already arrived, so the footer is just
                // closed with no request.
                if (refresh) {
                    getComment()
                } else {
                    swipe_comment.finishLoadMore()
                }

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_commentdetails
    }

    private var stars_type: String = "all"
    private var id: String = ""
    private var merchant_branch_id: String = ""
    // True while another page may exist; only the response setters and pull-to-refresh change it.
    private var refresh = false
    var pageSize = 20
    // The next page number to request; it starts at 1 and is reset to 1 by every tab switch or
    // refresh.
    var page = 1
    var packagecomment_list: ArrayList<PackageCommentEntity.Comment> = arrayListOf()
    var shopcomment_list: ArrayList<ShopCommentEntity.Comment> = arrayListOf()
}
