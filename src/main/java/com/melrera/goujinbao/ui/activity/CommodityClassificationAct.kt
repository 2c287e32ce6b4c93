/*
 * Shows a single-choice product-category list. initView sets up a vertical RecyclerView and fills
 * it with ten placeholder strings, and initListener marks the tapped row as selected and redraws
 * the list.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.ui.adapter.ClassificationAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.gyf.immersionbar.ImmersionBar

class CommodityClassificationAct : BaseActivity() {

    lateinit var classificationAdapter: ClassificationAdapter
    var list:MutableList<String> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.activity_commodityclassification
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("商品分类")

        classificationAdapter = ClassificationAdapter()
        findViewById<RecyclerView>(R.id.recyclerview_Classificationselection).layoutManager =
            WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerview_Classificationselection).adapter = classificationAdapter

        // Adds the ten strings "0" through "9" as rows.
        repeat(10){
            list.add(it.toString())
        }
        classificationAdapter.setList(list)
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.image_back).setOnClickListener{
            finish()
        }

        classificationAdapter.setOnItemClickListener(object :OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The selection is handed to the adapter first and the whole list is then rebound,
                // so the previously selected row is redrawn too.
                classificationAdapter.setSelect(position)
                classificationAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Nothing is loaded here; the rows come from the local list built in initView.
     */
    override fun initData() {

    }
}
