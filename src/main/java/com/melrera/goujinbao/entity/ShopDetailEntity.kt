/*
 * Holds one shop's detail record, with its comments, coupons, packages, labels, gallery images and
 * branch cards, as immutable data classes. Every nested class also implements Serializable, so the
 * whole tree can go through Java serialization as a single object. Most numeric values and flags
 * are kept as strings, so callers parse them themselves.
 */
package com.melrera.goujinbao.entity

import java.io.Serializable

/**
 * All properties are non-null, so any code that builds one must supply every list and string.
 * Coordinates, distance and the 0/1 switches all arrive as text.
 */
data class ShopDetailEntity (
    val address: String,
    val average: String,
    val comments: List<Comment>,
    val comments_count: String,
    val info: String,
    val coupons: List<Coupon>,
    val distance: String,
    val fixed_service_phone: Any,               //是否开启专属客服电话 0:关闭 1:开启
    val id: String,
    val images: List<String>,
    val custom_image_list: List<CustomImageList>,
    val lat: String,
    val lng: String,
    val merchant_id: String,
    val name: String,
    val industry_discount: String,
    val open_time: String,
    val packages: List<Package>,
    val pic: String,
    val service_phone: String,
    val custom_region_name: String,
    val custom_status: String,
    val package_sort: String,               //团购套餐排序  0升序  1降序
    val top_package_id: String,             //置顶套餐   0 无  1-n
    val discount_status: String,       //商品折扣  0 关闭  1 开启
    val labels: List<Labels>,
    val branch_card: ArrayList<Branch_cardItem>       //次卡信息
):Serializable{
    /**
     * A named picture for the shop's custom image list, held apart from the plain images URL list.
     */
    data class CustomImageList (
        val id: String,
        val name: String,
        val pic: String
    ):Serializable

    /**
     * Unlike the other entries, this one types its use count as Int and its discount as Double;
     * the price fields stay strings.
     */
    data class Branch_cardItem (
        val available_use_num: Int,         //可用数量
        val card_name: String,
        val card_type: String,
        val card_type_name: String,         //次卡类型名称
        val discount: Double,             //折扣 0-10之间小数
        val id: String,
        val pic_url: String,
        val price: String,
        val price_original: String,
        val quarter_sum: String,
        val remove_status: String,          //是否删除 0 未删除 1 已删除
        val service_content: String         //服务内容
    ):Serializable
    /**
     * One user review; stars is text and must be parsed before it is compared or summed.
     */
    data class Comment (
        val content: String,
        val create_at: String,
        val id: String,
        val images: List<String>,
        val merchant_reply: String,
        val package_name: String,
        val package_pic: String,
        val pic: String,
        val price: String,
        val reply_time: String,
        val stars: String,
        val stars_type: String,
        val user_name: String
    ):Serializable

    /**
     * Coupon limits and validity times are strings, while quarter_sum is an Int.
     */
    data class Coupon (
        val act: String,
        val description: String,
        val discount: String,
        val id: String,
        val name: String,
        val purchase_price: String,
        val reduction: String,
        val stock: String,
        val type: String,
        val use_end_time: String,
        val use_limit: String,
        val use_start_time: String,
        val quarter_sum: Int,
        val is_active: String,//1是 0否
        val receive_num: String//已经领取数量

    ):Serializable

    /**
     * Each package has its own LabelItem list, separate from the shop-level labels.
     */
    data class Package (
        val id: String,
        val name: String,
        val pic: String,
        val price: String,
        val remark_price: String, //门店价格
        val label: ArrayList<LabelItem>,//标签
        val quarter_sum: Int
    ):Serializable
    /**
     * Has the same fields as Labels except comment.
     */
    data class LabelItem (
        val label_id: String,
        val name: String,
        val url: String,
        val position: String
    ):Serializable

    /**
     * position decides where the label is shown.
     */
    data class Labels (
        val comment: String,
        val label_id: String,
        val name: String,
        val position: String,       //标签的位置1.评价列表2.商家详情3.游客最爱标签
        val url: String
    ):Serializable
}
