/*
 * Shows the user's orders as a paged list, filtered by a horizontal tab bar, with pull-to-refresh
 * and load-more on a SmartRefreshLayout. initView builds the tab adapter. initData then gets the
 * PersonViewModel, observes its allOrderData and makes the first request. initListener turns tab
 * taps into new requests. Each request goes through getAllOrder, which packs the current tab_type
 * and paging fields into a parameter map for the view model. Results come back through the
 * observer, which stops the refresh indicators and hands the data on.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.ui.adapter.MyOrderTabAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

//全部订单
class AllOrderAct : BaseActivity() {
    //记录当前 type
    var tab_type = "all"
    //标签栏adapter
    lateinit var order_tab_adapter: MyOrderTabAdapter
    lateinit var viewModel: PersonViewModel

    var tab_list = mutableListOf("全部", "0元购", "超值购", "积分兑换")

    var pageSize = 20
    var page = 1
    private var refresh = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .fitsSystemWindows(true)  //使用该属性,必须指定状态栏颜色
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)

        // Each emission stops both the load-more and the refresh animation before passing the data
        // on, so whichever gesture started the load is ended.
        viewModel.allOrderData?.observe(this, androidx.lifecycle.Observer<BaseEntity<Any>> {
            findViewById<SmartRefreshLayout>(R.id.swipe_allorder).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.swipe_allorder).finishRefresh()
            setData(it.data)
        })
        // order_tab_adapter is lateinit and only assigned in initView, so initView must have run
        // before this line or the access throws.
        order_tab_adapter.setList(tab_list)
        getAllOrder()


    }
    /**
     * With the defaults this sends role=user, pageSize=20 and page=1, plus the current tab_type
     * under both type and kind, for example all and all.
     */
    private fun getAllOrder() {
        val map = HashMap<String, String>()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
        map["type"] = tab_type
        map["kind"] = tab_type
        viewModel.getAllOrderList(map)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_allorder
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "全部订单"
        findViewById<SmartRefreshLayout>(R.id.swipe_allorder).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.swipe_allorder).setRefreshFooter(ClassicsFooter(this))

        order_tab_adapter = MyOrderTabAdapter()



        findViewById<RecyclerView>(R.id.tab_recyclerview).layoutManager = WrapContentLinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.tab_recyclerview).adapter = order_tab_adapter

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        //标签点击监听
        order_tab_adapter.setOnItemClickListener { adapter, view, position ->
            when(position){
                // Maps the tab position to the filter value sent to the server; any position
                // beyond 3 falls through to close.
                0 -> {
                    tab_type = "all"
                }
                1 -> {
                    tab_type = "wait_pay"
                }
                2 -> {
                    tab_type = "wait_use"
                }
                3 -> {
                    tab_type = "finish"
                }
                else -> {
                    tab_type = "close"
                }
            }

            // Marks the tapped tab as selected and redraws the whole bar, then refetches with the
            // new filter.
            order_tab_adapter.setSelect(position)
            order_tab_adapter.notifyDataSetChanged()

            LogUtils.d("点击了" + order_tab_adapter.data[position],"---->$tab_type")
            getAllOrder()
        }
    }
    private fun setData(list: Any?) {

    }
}
