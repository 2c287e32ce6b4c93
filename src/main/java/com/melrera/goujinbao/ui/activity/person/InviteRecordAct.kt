/*
 * Shows the user's invite records in a paged list with pull-to-refresh and load-more.
 * getInviteList sends role, page and pageSize to PersonViewModel, and replies come back through
 * inviteusersData. Each reply stops both refresh animations and passes the list to setData.
 * setData appends rows, advances page and sets refresh, the flag that decides whether a later
 * load-more fetches again. Pull-to-refresh resets page, the list and the adapter before fetching
 * page 1.
 */
package com.melrera.goujinbao.ui.activity.person

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.InviteNumListEntity
import com.melrera.goujinbao.ui.adapter.InviterecordAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.PersonViewModel
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.util.HashMap

class InviteRecordAct : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_inviterecord
    }
    /**
     * The requested page size is also the threshold: a reply shorter than this is taken as the
     * last page.
     */
    var pageSize = 20
    /**
     * 1-based page number sent with the next request. Only setData increments it and only
     * onRefresh resets it.
     */
    var page=1
    lateinit var invite_adapter:InviterecordAdapter
    lateinit var personViewModel: PersonViewModel

    var invite_list:ArrayList<InviteNumListEntity.Data> = arrayListOf()
    /**
     * True while another page may exist. Load-more fetches only while this is set.
     */
    private  var refresh=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f)
            .init()
    }
    override fun initData() {
        personViewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        personViewModel?.let {
            it.inviteusersData?.observe(this, Observer {
                // Both finish calls run on every reply, so whichever of refresh or load-more
                // started the request stops.
                findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).finishLoadMore()
                setData(it?.data!!.list)

            })
        }


        val bundle: Bundle? = intent.extras
        // Calling toString on a null result yields the text "null", so a missing extra is shown as
        // "null".
        val num=bundle?.getString("num").toString()

        findViewById<TextView>(R.id.tv_invite_number).text=num

        // The first page loads at page 1 without any refresh gesture.
        getInviteList()
    }

    private fun setData(   list: List<InviteNumListEntity.Data>) {
        // For example, page 1 returning 5 rows sets refresh false and adds them. Page 1 returning
        // 0 rows leaves the adapter untouched.
        if (list.size<pageSize && page==1){
            refresh=false
            if (list.size!=0){

                //下拉刷新 返回数据少于page

                invite_list.addAll(list)
                invite_adapter.setList(invite_list)
            }

        }else{
            //上拉加载 返回数量少于page_size
            if (list.size<pageSize){
                refresh=false
            }else{
                page++
                refresh=true
            }
            // Rows are appended, and the adapter is handed the whole accumulated list each time.
            invite_list.addAll(list)
            invite_adapter.setList(invite_list)
        }
    }

    private fun getInviteList() {

        var map = HashMap<String, String>()
        map["role"] = "user"
        map["pageSize"] =pageSize.toString()
        map["page"] =page.toString()
        personViewModel.getInviteusersList(map)

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text="邀请记录"

        findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).setRefreshFooter(ClassicsFooter(this))
        invite_adapter= InviterecordAdapter()
        findViewById<RecyclerView>(R.id.invite_record_recyclerview).layoutManager = WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.invite_record_recyclerview).adapter = invite_adapter
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }

        findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh=true
                // page, the list and the adapter are all reset before the fetch, so page 1 is not
                // appended after old rows.
                page=1
                invite_list.clear()
                invite_adapter.setNewInstance(null)
                getInviteList()
            }

        })

        findViewById<SmartRefreshLayout>(R.id.swipe_invite_record).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When refresh is false the last page has been reached, so the footer is just
                // finished and no request is made.
                if (refresh){
                    getInviteList()
                }else{
                    refreshLayout.finishLoadMore()

                }
            }
        })


    }

}
