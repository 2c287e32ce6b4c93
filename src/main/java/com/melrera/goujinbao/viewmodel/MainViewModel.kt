/*
 * Holds one LiveData per kind of server reply and one request method per reply, so screens observe
 * the fields and trigger loads through a single ViewModel. Each request method builds a helper
 * from this ViewModel and the caller's parameter map, then starts it at once through fetch(),
 * execute() or the helper's invoke operator. The helper receives this instance, through which
 * mainapi and every public LiveData field are reachable. Request methods return nothing, so
 * results can only be seen by observing the fields.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melrera.goujinbao.entity.BaseEntity
import com.melrera.goujinbao.entity.CityEntity
import com.melrera.goujinbao.entity.DeliciousFoodEntity
import com.melrera.goujinbao.entity.HistoryHotEntity
import com.melrera.goujinbao.entity.HomePackageEntity
import com.melrera.goujinbao.entity.HomeTab2Entity
import com.melrera.goujinbao.entity.HomeTabEntity
import com.melrera.goujinbao.entity.IndustryPaymentEntity
import com.melrera.goujinbao.entity.PackageDetailsEntity
import com.melrera.goujinbao.entity.SearchPackageEntity
import com.melrera.goujinbao.entity.SearchShopEntity
import com.melrera.goujinbao.entity.ShopCardDetailsEntity
import com.melrera.goujinbao.entity.ShopDetailEntity
import com.melrera.goujinbao.entity.ShopLabelListEntity
import com.melrera.goujinbao.entity.UserPropertyEntity
import com.melrera.goujinbao.entity.VersionUpdateEntity
import com.melrera.goujinbao.network.api.MainService
import com.google.gson.JsonArray

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each request method hands its call to the helper of the same job in this package (a *Request,
 * *Task or *Launcher class, or an extension function), which enqueues it on the
 * service and posts the reply to its own LiveData field.
 */
class MainViewModel : ViewModel() {
    /**
     * Built on the first request, then reused for the life of this ViewModel. The default lazy is
     * synchronized, so requests that start together still create only one service.
     */
    val mainapi: MainService by lazy {
        createMainService()
    }

    /**
     * Declared as var, so assigning a new MutableLiveData to any of these fields leaves observers
     * registered on the old object without later values. The type argument of each BaseEntity sets
     * the reply shape its observers get, with JsonArray or Any where the payload stays untyped.
     */
    var homepackageData = MutableLiveData<BaseEntity<HomePackageEntity>>()
    var businessDistrictData = MutableLiveData<BaseEntity<JsonArray>>()
    var nearByTypeData = MutableLiveData<BaseEntity<JsonArray>>()
    var nearByPackageData = MutableLiveData<BaseEntity<Any>>()
    var shopDetailsData = MutableLiveData<BaseEntity<ShopDetailEntity>>()
    var packageDetailsData = MutableLiveData<BaseEntity<PackageDetailsEntity>>()
    var collectionData = MutableLiveData<BaseEntity<Any>>()
    var homeTabData = MutableLiveData<BaseEntity<HomeTabEntity>>()
    var homeTab2Data = MutableLiveData<BaseEntity<HomeTab2Entity>>()
    var homeBannerData = MutableLiveData<BaseEntity<JsonArray>>()
    var typePackageData = MutableLiveData<BaseEntity<DeliciousFoodEntity>>()
    var clearHistoryData = MutableLiveData<BaseEntity<Any>>()
    var historyhotData = MutableLiveData<BaseEntity<HistoryHotEntity>>()
    var searchShopData = MutableLiveData<BaseEntity<SearchShopEntity>>()
    var searchPackageData = MutableLiveData<BaseEntity<SearchPackageEntity>>()
    var areaData = MutableLiveData<BaseEntity<CityEntity>>()
    var industryPaymentData = MutableLiveData<BaseEntity<IndustryPaymentEntity>>()
    var personPropertyData = MutableLiveData<BaseEntity<UserPropertyEntity>>()
    var versionUpdateData = MutableLiveData<BaseEntity<VersionUpdateEntity>>()
    var shoplabelListData = MutableLiveData<BaseEntity<ShopLabelListEntity>>()
    var shopcarddetailsData = MutableLiveData<BaseEntity<ShopCardDetailsEntity>>()

    /**
     * Overlapping calls post in completion order, not call order, so observers keep the response
     * that finishes last.
     */
    fun getShopLabelList(map: HashMap<String, String>) {
        // The trailing () calls the launcher's operator invoke straight after construction, so the
        // launcher object is not kept anywhere in this ViewModel.
        ShopLabelListLauncher(this, map)()
    }

    //用户余额-押金
    fun getUserPersonProperty(map: HashMap<String, String>) {
        // Same launcher pattern as above: construct with this ViewModel and the map, then invoke
        // at once.
        UserPersonPropertyLauncher(this, map)()
    }

    //行业payment
    fun getIndustryPaymentList(map: HashMap<String, String>) {
        // The start call differs between helpers (fetch, execute or invoke), so match it to the
        // helper class when editing or swapping one of these lines.
        IndustryPaymentListRequest(this, map).fetch()
    }

    //area
    fun getAreaList(map: HashMap<String, String>) {
        // Uses execute() where the industry payment request above uses fetch().
        AreaListRequest(this, map).execute()
    }

    //首页套餐列表
    fun getHomePackageList(map: HashMap<String, String>) {
        HomePackageListRequest(this, map).execute()
    }

    /*
       商圈Tab列表
    */
    fun getBusinessDistrict_List(map: HashMap<String, String>) {
        // No key in the map is checked here; whatever the server needs must already be in the map
        // the caller builds.
        BusinessDistrictListRequest(this, map).execute()
    }

    fun getNearByType_List(map: HashMap<String, String>) {
        // Like every method in this class, this returns before any reply exists, so callers must
        // read nearByTypeData rather than expect a value on return.
        NearByTypeListRequest(this, map).fetch()
    }

    //附近
    fun getNearbyPackagelist(map: HashMap<String, String>) {
        NearbyPackageListRequest(this, map).fetch()
    }

    /*
    店铺详情
     */
    fun getShopDetails(map: HashMap<String, String>) {
        ShopDetailsRequest(this, map).fetch()
    }

    /*
     套餐详情
    */
    fun getPackageDetails(map: HashMap<String, String>) {
        PackageDetailsRequest(this, map).fetch()
    }

    //收藏
    fun collect_orCancel(map: HashMap<String, String>) {
        // Nothing here tells collecting apart from cancelling; both go through the same helper
        // with the caller's map.
        CollectOrCancelRequest(this, map).execute()
    }

    //首页Tab
    fun getHomeTab(map: HashMap<String, String>) {
        HomeTabRequest(this, map).execute()
    }

    //首页Tab2
    fun getHomeTab2(map: HashMap<String, String>) {
        HomeTab2Request(this, map).fetch()
    }

    //首页Banner
    fun getHomeBanner(map: HashMap<String, String>) {
        HomeBannerRequest(this, map).execute()
    }

    //吃喝玩乐套餐List
    fun getTypePackageList(map: HashMap<String, String>) {
        // Started through invoke, like the shop label and search helpers.
        TypePackageListLauncher(this, map)()
    }

    /*
    历史搜索和热门搜索
     */
    fun history_Hot_List(map: HashMap<String, String>) {
        HistoryHotListLauncher(this, map)()
    }

    //清除历史记录
    fun clearHistoryList(map: HashMap<String, String>) {
        // This method leaves historyhotData as it is; any change to that field comes from a
        // separate history_Hot_List call.
        ClearHistoryListRequest(this, map).execute()
    }

    /*
    搜索店铺
     */
    fun searchShopList(map: HashMap<String, String>) {
        SearchShopListLauncher(this, map)()
    }

    /*
    搜索套餐
     */
    fun searchPackageList(map: HashMap<String, String>) {
        SearchPackageListLauncher(this, map)()
    }

    fun getVersionUpdate(map: HashMap<String, String>) {
        // Nothing here limits this to once per ViewModel, so each call starts a new version check.
        VersionUpdateLauncher(this, map)()
    }

    //获取商圈优惠券卡片详情
    fun getShopCardDetails(map: HashMap<String, String>) {
        // The helper is built fresh on each call and not stored, so this ViewModel keeps no handle
        // with which to cancel it.
        ShopCardDetailsRequest(this, map).fetch()
    }

}
