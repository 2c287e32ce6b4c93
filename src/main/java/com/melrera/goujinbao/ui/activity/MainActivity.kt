/*
 * Hosts the app's four main tabs and tracks the device location for the other screens. initView
 * adds the home, nearby, points-mall and mine fragments to one container in a single transaction,
 * and the radio buttons then switch between them with hide/show. initData registers with EventBus,
 * asks for permissions on the first launch and starts a Baidu location client. Each fix is stored
 * in the shared companion coordinates and posted as a MsgEvent. Other screens can post
 * EVENT_REQUEST_LOCATION to have the client started again once fine location is granted.
 */
package com.melrera.goujinbao.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.melrera.goujinbao.R
import com.melrera.goujinbao.base.BaseActivity
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.ui.fragment.HomeFragment
import com.melrera.goujinbao.ui.fragment.MineFragment
import com.melrera.goujinbao.ui.fragment.NearbyFragment
import com.melrera.goujinbao.ui.fragment.PointsMallFragment
import com.melrera.goujinbao.utils.PageStorageUtils
import com.melrera.goujinbao.utils.UIHelperUtils
import com.melrera.goujinbao.viewmodel.LoginViewModel
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    lateinit var homeFragment: HomeFragment
    lateinit var nearByFragment: NearbyFragment
    lateinit var pointsMallFragment: PointsMallFragment
    lateinit var mineFragment: MineFragment
    /**
     * Holds the four tab fragments in the order they were added; showFragment hides every entry
     * before showing the chosen one.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Time of the last back press in milliseconds; it starts at 0, so the first press is always
     * far outside the 2000 ms window and only shows the tip.
     */
    private var mExitTime: Long = 0
    var fragmentTransaction: FragmentTransaction? = null
    lateinit var viewModel: LoginViewModel
    var mLocationClient: LocationClient? = null

    /**
     * Process-wide coordinates that other classes read; they start at the defaults, are
     * overwritten by each location fix and are restored to the same defaults in onDestroy.
     */
    companion object {
        var longitude: Double = 114.171661
        var latitude: Double = 22.745256
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        homeFragment = HomeFragment()
        nearByFragment = NearbyFragment()
        pointsMallFragment = PointsMallFragment()
        mineFragment = MineFragment()
        fragments.add(homeFragment)
        fragments.add(nearByFragment)
        fragments.add(pointsMallFragment)
        fragments.add(mineFragment)
        // Each fragment is added and hidden once, and only home is shown, so later tab switches
        // keep the fragments' state instead of recreating them.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            fragmentTransaction?.add(R.id.fragmentContainer, fragment)
            fragmentTransaction?.hide(fragment)
        }
        fragmentTransaction?.show(homeFragment)
        fragmentTransaction?.commit()
        // Checks the home tab so the radio group matches the visible fragment; if its click
        // listener is already attached, this also runs showFragment(homeFragment).
        findViewById<RadioButton>(R.id.rb_home).performClick()
    }

    /**
     * An intent with action "login" recreates the activity, which runs initView again and builds
     * fresh fragments; any other action, or none, is only logged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent?.action
        if (action == null) {
            LogUtils.i("-------->action null")
        } else {
            LogUtils.i("-------->action not null :$action")
            if (action == "login") {
                recreate()
            }
        }
    }

    override fun initData() {
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives every
        // MsgEvent, including the ones this class posts.
        EventBus.getDefault().register(this)
        LogUtils.d("登录信息------>", PageStorageUtils.getloginData())
        //如果第一次进入app，需要申请权限
        if (PageStorageUtils.getFirst_Permission(this) == 0) {
            requestPermission()
        }
        initLocation()
    }

    private fun clearGlideCache() {
        Glide.get(this).clearMemory()//清理内存缓存  可以在UI主线程中进行
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread {
                    //清理磁盘缓存需要在子线程中执行
                    Glide.get(context).clearDiskCache()
                }.start()
            } else {
                Glide.get(context).clearDiskCache()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestPermission() {
        // The first-permission flag is written before the dialog is shown, so the prompt is not
        // repeated on later launches even if it is denied.
        PageStorageUtils.first_permission(this)
        AndPermission.with(context)
                .runtime()
                .permission(Permission.ACCESS_FINE_LOCATION,
                        Permission.READ_PHONE_STATE)
                .onGranted(object : Action<MutableList<String>> {
                    override fun onAction(permissions: MutableList<String>?) {
                    }
                })
                .onDenied(object : Action<MutableList<String>> {
                    override fun onAction(data: MutableList<String>?) {
                    }
                })
                .start()
    }

    override fun initListener() {
        findViewById<RadioButton>(R.id.rb_home).setOnClickListener { showFragment(homeFragment) }
        findViewById<RadioButton>(R.id.rb_mine).setOnClickListener { showFragment(mineFragment) }
        findViewById<RadioButton>(R.id.rb_nearby).setOnClickListener { showFragment(nearByFragment) }
        findViewById<RadioButton>(R.id.rb_poinsmall).setOnClickListener { showFragment(pointsMallFragment) }
    }

    override fun onDestroy() {
        // The companion coordinates outlive this instance, so they are reset here and a later
        // MainActivity starts from the defaults rather than a stale fix.
        EventBus.getDefault().unregister(this)
        mLocationClient?.stop()
        longitude = 114.171661
        latitude = 22.745256
        super.onDestroy()
    }

    /**
     * Requests high-accuracy gcj02 fixes with an address every 1500 ms. The listener stops the
     * client after the first fix, so each start yields one update. The client starts here only
     * when GPS is on; otherwise it waits for EVENT_REQUEST_LOCATION.
     */
    private fun initLocation() {
        mLocationClient = LocationClient(applicationContext)
        //声明LocationClient类
        mLocationClient!!.registerLocationListener(myLocationListener)
        //注册监听函数
        val option = LocationClientOption()
        //可选，是否需要地址信息，默认为不需要，即参数为false
        //如果开发者需要获得当前点的地址信息，此处必须为true
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)//可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("gcj02")//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(1500)//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true)
        option.setNeedNewVersionRgc(true)
        option.setOpenGnss(true)
        mLocationClient!!.setLocOption(option)
        mLocationClient?.registerLocationListener(myLocationListener)
        //启动定位
        if (mLocationClient != null && UIHelperUtils.checkGPSIsOpen(this)) mLocationClient!!.start()
    }

    var myLocationListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // A null fix still posts the event, with an empty map, so subscribers waiting for a
            // location are always answered.
            if (location == null) {
                sendLocation(HashMap())
                return
            }
            longitude = location.longitude
            latitude = location.latitude
            LogUtils.d("当前定位",location.city)
            LogUtils.d("当前定位",location.toString())
            // Stopping after one fix turns the 1500 ms scan span into a single-shot request until
            // start is called again.
            mLocationClient?.stop()
            val map = HashMap<String, String>()
            map["longitude"] = longitude.toString()
            map["latitude"] = latitude.toString()
            sendLocation(map)
        }
    }

    /**
     * Both success and null fixes use the same message; receivers tell them apart by whether the
     * map has the longitude and latitude keys.
     */
    private fun sendLocation(map: HashMap<String, String>) {
        val msgEvent = MsgEvent()
        msgEvent.map = map
        msgEvent.msg = "EVENT_REQUEST_LOCATION_SUCCESS"
        EventBus.getDefault().post(msgEvent)
    }

    private fun showFragment(fragment: Fragment) {
        // A committed FragmentTransaction cannot be reused, so each switch begins a new one.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        for (fra in fragments) {
            fragmentTransaction!!.hide(fra)
        }
        fragmentTransaction!!.show(fragment)
        fragmentTransaction!!.commit()
    }

    /**
     * Back must be pressed twice within 2000 ms to finish. For example, a press at 10000 ms
     * records the time and shows the tip; a press at 11500 gives a difference of 1500 and
     * finishes; a press at 13000 instead would give 3000, show the tip again and reset the time.
     * Returning true consumes the key, so the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                ToastUtils.showShort(getString(R.string.exit_tip))
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only EVENT_REQUEST_LOCATION is acted on; the EVENT_REQUEST_LOCATION_SUCCESS events this
     * class posts also arrive here and fall through the when.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MsgEvent) {
        when (event.msg) {
            "EVENT_REQUEST_LOCATION" -> {
                AndPermission.with(context)
                        .runtime()
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .onGranted(object : Action<MutableList<String?>?> {
                            override fun onAction(permissions: MutableList<String?>?) {
                                //执行定位申请
                                mLocationClient?.start()
                            }
                        })
                        .onDenied(object : Action<MutableList<String?>?> {
                            override fun onAction(permissions: MutableList<String?>?) {
                                ToastUtils.showShort("你已拒绝定位服务，将无法为您更好的服务!!")
                            }
                        })
                        .start()
            }

        }
    }
}
