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
 * Each request method starts a coroutine in viewModelScope, runs the service call on
 * Dispatchers.IO and posts the response to its own LiveData field. All of them are cancelled when
 * the ViewModel is cleared.
 */
class MainViewModel : ViewModel() {
    /**
     * Built on the first request, then reused for the life of this ViewModel. The default lazy is
     * synchronized, so requests that start together on IO threads still create only one service.
     */
    val mainapi: MainService by lazy {
        createMainService()
    }

    /**
     * Screens observe these instances directly. Reassigning a field to a new MutableLiveData
     * leaves existing observers on the old one, so later responses would not reach them.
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
     * The map is read on an IO thread after this method returns, so callers should not change it
     * afterwards. Overlapping calls post in completion order, not call order, so observers keep
     * the response that finishes last.
     */
    fun getShopLabelList(map: HashMap<String, String>) {
        viewModelScope.launch {
            // The inner launch is a child of the viewModelScope coroutine, so it is cancelled
            // along with it. The outer coroutine does no work of its own.
            launch(Dispatchers.IO) {
                // postValue is needed here because setValue must run on the main thread. Values
                // posted in quick succession are merged, and only the latest reaches observers. If
                // the service call throws, nothing is posted and observers keep the previous
                // value.
                shoplabelListData.postValue(mainapi.getShopLabelList(map))
            }
        }
    }

    //用户余额-押金
    fun getUserPersonProperty(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                personPropertyData.postValue(mainapi.getUserPersonProperty(map))
            }
        }
    }

    //行业payment
    fun getIndustryPaymentList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                industryPaymentData.postValue(mainapi.getIndustryPaymentList(map))
            }
        }
    }

    //area
    fun getAreaList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                areaData.postValue(mainapi.getAreaList(map))
            }
        }
    }

    //首页套餐列表
    fun getHomePackageList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                homepackageData.postValue(mainapi.getHomePackageList(map))
            }
        }
    }

    /*
       商圈Tab列表
    */
    fun getBusinessDistrict_List(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                businessDistrictData.postValue(mainapi.getBusinessDistrict_List(map))
            }
        }
    }

    fun getNearByType_List(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                nearByTypeData.postValue(mainapi.getNearByType_List(map))
            }
        }
    }

    //附近
    fun getNearbyPackagelist(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                nearByPackageData.postValue(mainapi.getNearbyPackagelist(map))
            }
        }
    }

    /*
    店铺详情
     */
    fun getShopDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                shopDetailsData.postValue(mainapi.getShopDetails(map))
            }
        }
    }

    /*
     套餐详情
    */
    fun getPackageDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                packageDetailsData.postValue(mainapi.getPackageDetails(map))
            }
        }
    }

    //收藏
    fun collect_orCancel(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                collectionData.postValue(mainapi.collect_orCancel(map))
            }
        }
    }

    //首页Tab
    fun getHomeTab(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                homeTabData.postValue(mainapi.getHomeTab(map))
            }
        }
    }

    //首页Tab2
    fun getHomeTab2(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                homeTab2Data.postValue(mainapi.getHomeTab2(map))
            }
        }
    }

    //首页Banner
    fun getHomeBanner(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                homeBannerData.postValue(mainapi.getHomeBanner(map))
            }
        }
    }

    //吃喝玩乐套餐List
    fun getTypePackageList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                typePackageData.postValue(mainapi.getTypePackageList(map))
            }
        }
    }

    /*
    历史搜索和热门搜索
     */
    fun history_Hot_List(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                historyhotData.postValue(mainapi.history_Hot_List(map))
            }
        }
    }

    //清除历史记录
    fun clearHistoryList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                clearHistoryData.postValue(mainapi.clearHistoryList(map))
            }
        }
    }

    /*
    搜索店铺
     */
    fun searchShopList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                searchShopData.postValue(mainapi.searchShopList(map))
            }
        }
    }

    /*
    搜索套餐
     */
    fun searchPackageList(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                searchPackageData.postValue(mainapi.searchPackageList(map))
            }
        }
    }

    fun getVersionUpdate(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                versionUpdateData.postValue(mainapi.getVersionUpdate(map))
            }
        }
    }

    //获取商圈优惠券卡片详情
    fun getShopCardDetails(map: HashMap<String, String>) {
        viewModelScope.launch {
            launch(Dispatchers.IO) {
                shopcarddetailsData.postValue(mainapi.getShopCardDetails(map))
            }
        }
    }

}
