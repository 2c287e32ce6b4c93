/*
 * Holds one shop card's details as immutable values, including price, limits, branch and merchant
 * identifiers, contact numbers, images and notice entries, with two nested classes for list
 * elements. Being data classes, instances compare by value, lists element by element, and change
 * only through copy.
 */
package com.melrera.goujinbao.entity

/**
 * The price fields are strings while discount is a Double, so arithmetic needs parsing first. The
 * three limit fields typed Any have no fixed type, so readers must check the type before use.
 */
data class ShopCardDetailsEntity(
    val address: String,
    val available_use_num: Int,
    val branch_id: String,
    val branch_name: String,
    val branch_pic: String,
    val business_circle_id: String,
    val card_detail: String,
    val card_name: String,
    val card_type: String,
    val card_type_name: String,
    val coupon_cate_id: String,
    val create_at: String,
    val custom_image_list: List<CustomImage>,
    val custom_status: String,
    val day_use_limit_num: Any,
    val define_knows_content: String,
    val discount: Double,
    val distance: String,
    val effective_days: String,
    val fixed_service_phone: String,
    val id: String,
    val images: List<String>,
    val info: String,
    val is_purchase_limit: String,
    val is_use_limit: String,
    val knows_info: List<KnowsInfo>,
    val merchant_id: String,
    val pic_url: String,
    val platform_payment_type: String,
    val platform_payment_type_name: String,
    val price: String,
    val price_original: String,
    val purchase_limit_num: Any,
    val purchase_limit_type: Any,
    val region_id: String,
    val remove_at: String,
    val remove_status: String,
    val remove_status_message: String,
    val service_content: String,
    val service_phone: String,
    val template_knows_ids: String,
    val use_limit_message: String,
    val user_id: String
) {
    /**
     * One element of custom_image_list, pairing an id and name with a picture string.
     */
    data class CustomImage(
        val id: String,
        val name: String,
        val pic: String
    )

    /**
     * One title and content pair within knows_info.
     */
    data class KnowsInfo(
        val content: String,
        val title: String
    )
}
