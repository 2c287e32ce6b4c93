/*
 * Shows the user's saved packages as a paged list with pull-to-refresh and load-more. initData
 * observes the view model's collection data and asks for page 1. Each response stops the refresh
 * or load-more spinner and goes to setData. setData appends to mycollect_list, pushes it to the
 * adapter and sets page and refresh, which decide whether another page may be fetched.
 * Pull-to-refresh starts over from page 1, and a tap opens that package's details.
 */
package com.melrera.goujinbao.ui.activity.person

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MyCollectEntity
import com.melrera.goujinbao.ui.activity.MainActivity
import com.melrera.goujinbao.ui.activity.PackageDetailsAct
import com.melrera.goujinbao.ui.adapter.MyCollectAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 我的收藏页面
 */

class MyCollectAct:BaseActivity() {
    var longitude = 113.75179
    var latitude = 23.02067
    lateinit var viewModel: PersonViewModel
    var pageSize = 20
    /**
     * Page number sent with the next request; setData moves it forward only after a full page
     * arrives.
     */
    var page = 1
    /**
     * True while more pages may exist; load-more sends a request only when it is set.
     */
    private var refresh = false
    /**
     * Set by the first response so the loading overlay is hidden only once.
     */
    var first = false
    var mycollect_list= arrayListOf<MyCollectEntity.Data>()

    lateinit var myCollectAdapter: MyCollectAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_mycollect
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white). fitsSystemWindows(true).statusBarDarkFont(true,0.2f).init()
    }
    override fun initData() {
        viewModel = ViewModelProvider(this)[PersonViewModel::class.java]
        // Safe call: if mycollect is null no observer is added and responses never reach setData.
        viewModel.mycollect?.observe(this, { response ->
            findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).finishRefresh()
            // setData uses myCollectAdapter, so initView must have set it before a response
            // arrives, or the lateinit access throws.
            setData(response.data.list)
        })

        getMyCollect()
    }

    private fun setData(list: ArrayList<MyCollectEntity.Data>) {
        if (!first){
            findViewById<View>(R.id._progress).visibility= View.GONE
        }
        first = true
        // A short first page (0 to 19 items with pageSize 20) means there is nothing more to load;
        // an empty one shows the no-data text instead of the list.
        if (list.size in 0 until pageSize  && page==1){
            refresh = false
            if (list.size==0){
                findViewById<TextView>(R.id.image_notdata).visibility=View.VISIBLE
            }else{
                findViewById<TextView>(R.id.image_notdata).visibility=View.GONE
                mycollect_list.addAll(list)
                myCollectAdapter.setList(mycollect_list)
            }
        }else{
            // Later pages, or a full first page: with 20 items page goes from 1 to 2 and load-more
            // stays on; a following batch of 7 is appended and turns it off.
            if (list.size in 0 until pageSize ){
                refresh = false
            }else{
                page++
                refresh = true
            }
            mycollect_list.addAll(list)
            myCollectAdapter.setList(mycollect_list)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="我的收藏"
        findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).setRefreshFooter(ClassicsFooter(this))
        myCollectAdapter= MyCollectAdapter()
        findViewById<RecyclerView>(R.id.mycollect_recyclerview).layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.mycollect_recyclerview).adapter=myCollectAdapter
    }


    override fun initListener() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
       // 下拉刷新
        findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).setOnRefreshListener {
            refresh = true
            page = 1
            mycollect_list.clear()
            // The adapter is emptied too, so old rows are not shown while page 1 reloads.
            myCollectAdapter.setNewInstance(null)
            getMyCollect()
        }
        findViewById<SmartRefreshLayout>(R.id.swipe_mycollect).setOnLoadMoreListener {
            // With no more pages the footer is closed at once instead of sending a request.
            if (refresh){
                getMyCollect()
            }else{
                it.finishLoadMore()
            }
        }
        myCollectAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, PackageDetailsAct::class.java)
            // position indexes the adapter's data; that item's id goes to the details screen as
            // package_id.
            intent.putExtra("package_id", myCollectAdapter.data[position].id)
            startActivity(intent)
        }
    }

    private fun getMyCollect() {
        val map = hashMapOf<String, String>()
        map["role"] = "user"
        map["pageSize"] = pageSize.toString()
        map["page"] = page.toString()
        // Coordinates come from MainActivity's shared values, not from this class's own fields.
        map["longitude"] = MainActivity.longitude.toString()
        map["latitude"] = MainActivity.latitude.toString()
        viewModel.getMyCollect(map)
    }
}
