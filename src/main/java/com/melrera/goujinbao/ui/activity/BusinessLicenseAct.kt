/*
 * Shows a shop's business-qualification images in a vertical list. initData gets an
 * OrderPackageViewModel, subscribes to its businessLicenseData and then sends a request keyed by
 * the shop_id extra. When the LiveData delivers, setData converts the untyped payload into
 * BusinesslicenseEntity, hands it to the adapter and hides the progress view. The adapter created
 * in initView must exist before the first result arrives, because setData writes to it.
 */
package com.melrera.goujinbao.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.BusinesslicenseEntity
import com.melrera.goujinbao.ui.adapter.BusinesslicenseAdapter
import com.melrera.goujinbao.utils.WrapContentLinearLayoutManager
import com.melrera.goujinbao.viewmodel.OrderPackageViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_businesslicense.*

class BusinessLicenseAct : BaseActivity() {

    // Assigned in initData before getBusinessLicense runs, which reads it to send the request.
    lateinit var orderviewModel: OrderPackageViewModel

    /**
     * 营业资质图片列表
     */
    private val piclist = ArrayList<String>()

    /**
     * 营业资质列表适配器
     */
    lateinit var businesslicenseAdapter: BusinesslicenseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f).init()
    }

    override fun getLayoutId() = R.layout.activity_businesslicense

    override fun initView() {
        tv_title.text = "营业资质"
        businesslicenseAdapter = BusinesslicenseAdapter()
        businesslicense_recyclerview.layoutManager = WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        businesslicense_recyclerview.adapter = businesslicenseAdapter
    }

    override fun initData() {
        orderviewModel = ViewModelProvider(this).get(OrderPackageViewModel::class.java)
        // Because of the safe call, no observer is attached when businessLicenseData is null, and
        // the list then never fills.
        orderviewModel.businessLicenseData?.observe(this, Observer<BaseEntity<Any>> {
            setData(it.data)
            LogUtils.d("营业执照------->",it.data.toString())

        })

        // This !! and the one in getBusinessLicense throw if the starting Intent has no extras or
        // no shop_id string.
        val bundle = intent.extras!!

        getBusinessLicense(bundle.getString("shop_id"))

    }

    private fun setData(data: Any) {

        // Gson writes the untyped payload out and reads it back as BusinesslicenseEntity, which
        // turns the generic structure in data into the typed list the adapter takes.
        val json = Gson().toJson(data)
        val dataEntity: BusinesslicenseEntity =
            Gson().fromJson(json, object : TypeToken<BusinesslicenseEntity>() {}.type)
        // The range 0..size-1 visits each item; with 3 items it runs 0, 1, 2, and with none it is
        // 0..-1 and does not run.
        for (index in 0..dataEntity.size - 1) {

            piclist.add(dataEntity[index].pic)
        }
        businesslicenseAdapter.setList(dataEntity)


        _progress.visibility=View.GONE

    }


    /**
     * 请求营业资质图片
     */
    private fun getBusinessLicense(shop_id:String?) {
        var map = HashMap<String, String>()
        map["role"] = "user"
        map["merchant_branch_id"] = shop_id!!
        orderviewModel.getBusinessLicense(map)

    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }

    }

}
