/*
 * Shows the user's profile header, asset totals, an advert banner and a version check, and routes
 * taps on the menu entries to other screens. On each resume it rereads the stored login JSON and
 * switches the header between its logged-out and logged-in states; when logged in it also asks
 * MainViewModel for the user's assets. initData creates the ViewModel, attaches observers for the
 * banner, asset and version results, and only then sends the banner and version requests, so each
 * response is written into the views by its observer. An EventBus subscription redraws the header
 * when another screen posts the user-data update message, and banner playback follows onStart and
 * onStop.
 */
package com.melrera.goujinbao.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseFragment
import com.melrera.goujinbao.entity.HomeBannerEntity
import com.melrera.goujinbao.entity.LoginEntity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.entity.UserPropertyEntity
import com.melrera.goujinbao.ui.activity.AboutsAct
import com.melrera.goujinbao.ui.activity.CostSavingDetailsAct
import com.melrera.goujinbao.ui.activity.InvitationCodeFillInAct
import com.melrera.goujinbao.ui.activity.ShopDetailsAct
import com.melrera.goujinbao.ui.activity.ViewPictureAct
import com.melrera.goujinbao.ui.activity.WebAct
import com.melrera.goujinbao.ui.activity.person.CashcouponAct
import com.melrera.goujinbao.ui.activity.person.IndustryPaymentListAct
import com.melrera.goujinbao.ui.activity.person.InviteprizeAct
import com.melrera.goujinbao.ui.activity.person.MyCardBagAct
import com.melrera.goujinbao.ui.activity.person.MyCollectAct
import com.melrera.goujinbao.ui.activity.person.MyOrderAct
import com.melrera.goujinbao.ui.activity.person.MyVoucherBalanceAct
import com.melrera.goujinbao.ui.activity.person.OrderCenterAct
import com.melrera.goujinbao.ui.activity.person.UserInfoAct
import com.melrera.goujinbao.ui.adapter.HomeBannersAdapter
import com.melrera.goujinbao.ui.dialog.VersionUpdateDialog
import com.melrera.goujinbao.utils.DateUtils
import com.melrera.goujinbao.utils.DeviceUtils
import com.melrera.goujinbao.utils.GlideUtils
import com.melrera.goujinbao.utils.LoginUtils
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.MainViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * logins_data is non-null only after isLogin has found stored login data. The avatar click handler
 * depends on it going back to null when the user is logged out.
 */
class MineFragment : BaseFragment() {
    //登入用户信息
    var logins_data: LoginEntity? = null

    //首页ViewModel
    lateinit var mainViewModel: MainViewModel

    override fun getLayoutId() = R.layout.fragment_mine
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscriber is registered once per fragment instance and removed in onDestroy, not
        // tied to the view. Update events therefore still arrive while the fragment is hidden.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f) //原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
            .init()
    }

    override fun initView() {
        // This attaches the fragment as the banner's lifecycle owner. The banner observer in
        // initData attaches the activity as well.
        requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement)
            .addBannerLifecycleObserver(this)
    }


    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume--------->")
        //判断是不是登入
        isLogin()
    }

    //判断是否登入
    private fun isLogin() {
        // The stored string is parsed before the emptiness check, but the parsed entity is used
        // only in the logged-in branch.
        val loginData = PageStorageUtils.getloginData()
        val loginEntity = Gson().fromJson<LoginEntity>(loginData, LoginEntity::class.java)
        // Both an empty string and the literal text "null" count as logged out.
        if (loginData == "" || loginData == "null") {
            logins_data = null
            requireView().findViewById<TextView>(R.id.tv_gologin).visibility = View.VISIBLE
            // Puts the default drawable back on the avatar, so a previous user's circular picture
            // does not stay after logout.
            Glide.with(this)
                .load(resources.getDrawable(R.mipmap.icon))
                .into(requireView().findViewById<ImageView>(R.id.usericon))
            requireView().findViewById<LinearLayout>(R.id.ll_userdata).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_gologin).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_userdata).visibility = View.VISIBLE
            logins_data = loginEntity
            // The assets are fetched again on every resume. The result arrives through the
            // personPropertyData observer, which calls setUserProperty.
            setData(logins_data!!)
            //获取用户资产
            getUserProperty()
        }
    }

    //设置用户信息
    private fun setData(data: LoginEntity) {
        requireView().findViewById<TextView>(R.id.tv_name).text = data.name
        if (data.pic != null) {
            GlideUtils.displayImageNetCircle(requireView().findViewById<ImageView>(R.id.usericon), data.pic)
        }

        requireView().findViewById<TextView>(R.id.tv_register_time).text =
            "注册时间:${DateUtils.timestampToDate(data.create_at)}"
        // This is the number of whole days since create_at, compared with the current time in
        // seconds. For example, 6 days 23 hours is 601200 s, and 601200 / 86400 = 6, which is
        // greater than 5, so the link is hidden. At 5 days 23 hours the result is 514800 / 86400 =
        // 5, so the link stays visible. The invite-code link is therefore shown during days 0 to
        // 5.
        val time = (Date().time / 1000 - data.create_at) / 24 / 60 / 60
        if (time > 5) {
            // INVISIBLE keeps the link's space in the layout, so the header does not shift when it
            // appears or disappears.
            requireView().findViewById<TextView>(R.id.tv_Binding).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_Binding).visibility = View.VISIBLE
        }
        LogUtils.d("相差几天", time)
    }

    override fun initListener() {
        //邀请码填写
        requireView().findViewById<TextView>(R.id.tv_Binding).setOnClickListener {
            // Most entries pass their target activity and a bundle to LoginUtils.isLogin. "About
            // us" uses UIHelperUtils.jump, and the hotline opens the dialer, so those two do not
            // go through that path.
            LoginUtils.isLogin(activity!!, InvitationCodeFillInAct::class.java, Bundle())
        }
        //积分
        requireView().findViewById<LinearLayout>(R.id.ll_myPoints).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //累计节省
        requireView().findViewById<LinearLayout>(R.id.ll_CumulativeSavings).setOnClickListener {
            val bundle = Bundle()
            // This passes the savings text currently on screen, which is whatever setUserProperty
            // last wrote. If the assets have not loaded yet, it is the layout's initial text.
            bundle.putString("costsaving",requireView().findViewById<TextView>(R.id.tv_economize).text.toString())
            LoginUtils.isLogin(activity!!, CostSavingDetailsAct::class.java,bundle)
        }
        //我的卡包
        requireView().findViewById<LinearLayout>(R.id.ll_MyCardBags).setOnClickListener {
            LoginUtils.isLogin(activity!!, MyCardBagAct::class.java, Bundle())
        }
        //代金券余额
        requireView().findViewById<LinearLayout>(R.id.ll_VoucherBalance).setOnClickListener {
            LoginUtils.isLogin(activity!!, MyVoucherBalanceAct::class.java, Bundle())
        }
        //行业缴费记录
        requireView().findViewById<TextView>(R.id.tv_industry_payments).setOnClickListener {
            LoginUtils.isLogin(activity!!, IndustryPaymentListAct::class.java, Bundle())
        }

        //头像点击
        requireView().findViewById<ImageView>(R.id.usericon).setOnClickListener {
            // Taps are ignored unless isLogin has loaded a login entity; a logged-out resume drops it.
            if (logins_data != null) {
                // ViewPictureAct receives a one-item list holding the current avatar URL and
                // starts at position 0.
                val intent = Intent(context, ViewPictureAct::class.java)
                intent.putExtra("position", 0)
                val pic = ArrayList<String>()
                pic.add(logins_data!!.pic)
                intent.putStringArrayListExtra("pic", pic)
                startActivity(intent)
            }
        }
        //用户信息点击
        requireView().findViewById<LinearLayout>(R.id.ll_login).setOnClickListener {
            LoginUtils.isLogin(activity!!, UserInfoAct::class.java, Bundle())
        }
        //设置点击
        requireView().findViewById<ImageView>(R.id.image_settings).setOnClickListener {
            LoginUtils.isLogin(activity!!, UserInfoAct::class.java, Bundle())
        }
        //代金券订单
        requireView().findViewById<TextView>(R.id.tv_voucherorder).setOnClickListener {
            LoginUtils.isLogin(activity!!, CashcouponAct::class.java, Bundle())
        }
        //套餐订单
        requireView().findViewById<TextView>(R.id.tv_packageorder).setOnClickListener {
            LoginUtils.isLogin(activity!!, MyOrderAct::class.java, Bundle())

        }
        //积分商城订单
        requireView().findViewById<TextView>(R.id.tv_mallorder).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //在线客服
        requireView().findViewById<TextView>(R.id.tv_OnlineService).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //客服热线
        requireView().findViewById<TextView>(R.id.tv_Customer_service_hotline).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call, so no call permission is involved.
            val intent = Intent(Intent.ACTION_DIAL)
            //开头加上 "tel:" 拨打电话
            val telephone = "tel:4000000000"
            val data = Uri.parse(telephone)
            //intent设置数据 data
            intent.data = data
            startActivity(intent)
        }
        //我的收藏
        requireView().findViewById<TextView>(R.id.tv_mycollection).setOnClickListener {
            LoginUtils.isLogin(activity!!, MyCollectAct::class.java, Bundle())
        }
        //邀请有奖
        requireView().findViewById<TextView>(R.id.tv_Invitefriends).setOnClickListener {
            LoginUtils.isLogin(activity!!, InviteprizeAct::class.java, Bundle())
        }
        //商家结算
        requireView().findViewById<TextView>(R.id.tv_Merchant_settlement).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //购券云平台-加入我们
        requireView().findViewById<TextView>(R.id.tv_joinus).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //我的卡包
        requireView().findViewById<TextView>(R.id.tv_Mycard_bag).setOnClickListener {
            ToastUtils.showShort("功能即将上线")
        }
        //关于我们
        requireView().findViewById<TextView>(R.id.tv_aboutus).setOnClickListener {
            UIHelperUtils.jump(activity!!, AboutsAct::class.java)
        }
        //订单中心
        requireView().findViewById<TextView>(R.id.tv_Order_Center).setOnClickListener {
            LoginUtils.isLogin(activity!!, OrderCenterAct::class.java, Bundle())
        }

    }

    override fun initData() {


        // 初始化ViewModel
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)


        //首页廣告詳情 监听
        mainViewModel.homeBannerData?.observe(this, { it ->
            val json = Gson().toJson(it.data.get(0))
            // Only the first entry of the response's data list is used. Serialising it and parsing
            // it back with a TypeToken turns whatever type it.data holds into
            // HomeBannerEntity.Data.
            val info = Gson().fromJson<HomeBannerEntity.Data>(
                json,
                object : TypeToken<HomeBannerEntity.Data?>() {}.type
            )
            // Every emission rebuilds the banner with a new adapter and click listener, so a
            // repeated response replaces the previous slides.
            requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement)
                .addBannerLifecycleObserver(activity)
                .setIndicator(CircleIndicator(activity), false)
                .setAdapter(HomeBannersAdapter(info.data))
                .setOnBannerListener { _, position ->
                    LogUtils.d("点击第几个：" + position)
                    // For kind "pic", the entry's url field is passed as the shop id to
                    // ShopDetailsAct. Any other kind opens that url in WebAct with a fixed title.
                    if (info.data.get(position).kind.equals("pic")) {
                        val bundle = Bundle()
                        bundle.putString("id", info.data.get(position).url)
                        UIHelperUtils.jump(activity!!, ShopDetailsAct::class.java, bundle)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("title", "app下载")
                        bundle.putString("url", info.data.get(position).url)
                        UIHelperUtils.jump(activity!!, WebAct::class.java, bundle)
                    }
                }
        })
        //用户资产监听
        mainViewModel.personPropertyData?.observe(this, { it ->
            setUserProperty(it.data)
            // The observer writes the three asset figures into the header each time a new asset
            // result arrives.
            LogUtils.d("用户资产-------->", it.data)
        })
        //版本更新监听
        mainViewModel.versionUpdateData?.observe(this, { it ->
            if (it.data.tag.equals("1") || it.data.tag.equals("2")) {
                val bundle = Bundle()
                bundle.putSerializable("version_data", it.data)
                VersionUpdateDialog(activity!!, bundle).show()
            }
        })

        // These requests are sent after all observers are attached, so their responses are never
        // missed.
        getBanners()
        getVersionUpdate()


    }

    private fun getVersionUpdate() {
        LogUtils.d("当前app版本号", DeviceUtils.getAppVersion(activity!!))
        //获取http请求参数
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        // The installed version name is sent with role "user". The response's tag decides whether
        // the update dialog is shown.
        maps["version"] = DeviceUtils.getAppVersion(activity!!)
        mainViewModel.getVersionUpdate(maps)
    }

    //获取广告轮播图
    private fun getBanners() {
        //获取http请求参数
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        // The banner request always asks for the fixed banner id "1".
        maps["id"] = "1"
        mainViewModel.getHomeBanner(maps)
    }



    //获取用户资产
    private fun getUserProperty() {
        val maps = HashMap<String, String>()
        maps["role"] = "user"
        // This takes only the role parameter, with no user id, and its result is handled by the
        // personPropertyData observer.
        mainViewModel.getUserPersonProperty(maps)
    }

    //设置数据
    private fun setUserProperty(data: UserPropertyEntity) {
        // The values are assigned exactly as the entity holds them, with no formatting. The
        // savings text shown here is later passed to CostSavingDetailsAct.
        requireView().findViewById<TextView>(R.id.tv_integral).text = data.integral//积分
        requireView().findViewById<TextView>(R.id.tv_economize).text = data.savings//节省储蓄
        requireView().findViewById<TextView>(R.id.tv_remainder).text = data.balance//余额
    }

    //更新用户信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msgEvent: MsgEvent) {
        val msg = msgEvent.msg
        when (msg) {
            "EVENT_UPDATE_USERDATA" -> {
                val logindata = PageStorageUtils.getloginData()
                // The header is rebuilt from storage, not from the event payload. logins_data is
                // not reassigned here, so the avatar viewer keeps the old picture URL until the
                // next onResume.
                val data: LoginEntity = Gson().fromJson(logindata, LoginEntity::class.java)
                setData(data)
                LogUtils.d("-----> 更新信息成功")
            }
        }
    }

    /**
     * Banner启动
     */
    override fun onStart() {
        super.onStart()
        // start resumes the banner's autoplay when the fragment becomes visible. onStop pauses it
        // again.
        if (requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement) != null) {
            requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement)
                .start()
        }
    }


    /**
     * Banner停止
     */
    override fun onStop() {
        super.onStop()
        if (requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement) != null) {
            requireView().findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement)
                .stop()
        }
    }

    /**
     * Banner销毁
     */
    override fun onDestroy() {
        // Unregistering first stops any further EventBus events from reaching a fragment that is
        // being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // 视图可能已销毁
        if (view?.findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement) != null) {
            // destroy runs only when the view still exists at this point. Otherwise the banner is
            // left to the lifecycle observers attached earlier.
            view?.findViewById<Banner<HomeBannerEntity.DataX, HomeBannersAdapter>>(R.id.banner_advertisement)
                ?.destroy()
        }
    }

    //页面隐藏 可见
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hide/show transaction does not call onResume, and this callback only logs. The login
        // header is therefore not refreshed when the fragment is shown again this way.
        if (hidden) {
            LogUtils.d("当前隐藏")
        } else {
            LogUtils.d("当前可见")
        }
    }

}
