package com.melrera.goujinbao.network.api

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
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each method is a form-encoded POST built from the given map, with paths relative to the base URL
 * because none starts with a slash. Retrofit rejects a null key or value, and the map's String
 * types rule both out. Every returned Call runs once: execute or enqueue it a single time and
 * clone it to repeat. getBusinessDistrict_List, getNearByType_List and getActivity_pic return data
 * as a raw Gson JsonArray, so each caller parses the items itself. getNearbyPackagelist,
 * clearHistoryList and sendCollection declare data as Any, which Gson fills with maps, lists,
 * strings, doubles or booleans rather than entity classes. The remaining calls map data straight
 * onto their entity type.
 */
public interface MainService {

    //获取版本更新
    @FormUrlEncoded
    @POST("app/version/index")
    fun getVersionUpdate(@FieldMap map: HashMap<String,String>):Call<BaseEntity<VersionUpdateEntity>>

    //获取同城列表
    @FormUrlEncoded
    @POST("base/biz-region/biz-region")
    fun getAreaList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<CityEntity>>

    //首页Tab接口
    @FormUrlEncoded
    @POST("base/cate/get-sub")
    fun getHomeTab(@FieldMap map: HashMap<String,String>):Call<BaseEntity<HomeTabEntity>>

    //首页Tab接口2
    @FormUrlEncoded
    @POST("activity/activity/get-pic")
    fun getHomeTab2(@FieldMap map: HashMap<String,String>):Call<BaseEntity<HomeTab2Entity>>

    //首页活动券包
    @FormUrlEncoded
    @POST("package/package/index-list")
    fun getHomePackageList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<HomePackageEntity>>

    //按商圈分类列表
    @FormUrlEncoded
    @POST("base/business-circle/user-list")
    fun getBusinessDistrict_List(@FieldMap map: HashMap<String,String>):Call<BaseEntity<JsonArray>>

    //附近优惠 按行业/类目分类
    @FormUrlEncoded
    @POST("goods/goods/coupon-category-list")
    fun getNearByType_List(@FieldMap map: HashMap<String, String>): Call<BaseEntity<JsonArray>>

    //附近优惠(优惠券)-带经纬度
    @FormUrlEncoded
    @POST("package/package/near-discounts-packages-list")
    fun getNearbyPackagelist(@FieldMap map: HashMap<String, String>): Call<BaseEntity<Any>>

    //获取活动-新版
    @FormUrlEncoded
    @POST("app/home/index-v4")
    fun getActivity_pic(@FieldMap map: HashMap<String, String>): Call<BaseEntity<JsonArray>>

    //优选美食
    @FormUrlEncoded
    @POST("merchant/merchant/new-branch-list")
    fun getDeliciousFoodList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<DeliciousFoodEntity>>

    //搜索券包
    @FormUrlEncoded
    @POST("search/search/package")
    fun searchPackageList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<SearchPackageEntity>>

    //搜索结果列表-优选商家
    @FormUrlEncoded
    @POST("search/search/branch")
    fun searchShopList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<SearchShopEntity>>

    //搜索-历史和热搜词列表
    @FormUrlEncoded
    @POST("search/search/history-and-hot-keywords")
    fun history_Hot_List(@FieldMap map: HashMap<String,String>):Call<BaseEntity<HistoryHotEntity>>

    //删除历史记录
    @FormUrlEncoded
    @POST("search/search/clear-history")
    fun clearHistoryList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //商家标签列表
    @FormUrlEncoded
    @POST("base/label/label-maps/branch-label-list")
    fun getShopLabelList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopLabelListEntity>>

    //商家详情(商家详情正常)
    @FormUrlEncoded
    @POST("merchant/merchant/new-branch-detail")
    fun getShopDetails(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopDetailEntity>>

    //商户卡详情
    @FormUrlEncoded
    @POST("merchant/branch-card-basic/detail")
    fun getShopCardDetails(@FieldMap map: HashMap<String,String>):Call<BaseEntity<ShopCardDetailsEntity>>

    //券包详情
    @FormUrlEncoded
    @POST("package/package/package-detail")
    fun getPackageDetails(@FieldMap map: HashMap<String,String>):Call<BaseEntity<PackageDetailsEntity>>

    //获取用户的个人资产
    @FormUrlEncoded
    @POST("user/user/assets")
    fun getUserPersonProperty(@FieldMap map: HashMap<String,String>):Call<BaseEntity<UserPropertyEntity>>

    //收藏
    @FormUrlEncoded
    @POST("user/user-favorites/package-change")
    fun sendCollection(@FieldMap map: HashMap<String,String>):Call<BaseEntity<Any>>

    //行业缴费列表
    @FormUrlEncoded
    @POST("base/industry/index")
    fun getIndustryPaymentList(@FieldMap map: HashMap<String,String>):Call<BaseEntity<IndustryPaymentEntity>>


}
