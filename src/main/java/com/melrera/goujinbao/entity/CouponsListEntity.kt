/*
 * Holds a list of coupon entries as plain data: the outer class is itself the list, and each item
 * pairs a quantity, price, spec and user id with a nested Basic record of the coupon's terms. Most
 * values are Strings, so callers must parse numbers themselves.
 */
package com.melrera.goujinbao.entity

/**
 * Extending ArrayList lets the entity be used directly as a list of items, with no wrapper field.
 */
class CouponsListEntity :
    ArrayList<CouponsListEntity.CouponsListEntityItem>() {

    /**
     * The errors elements are typed Any, so callers must cast before use.
     */
    data class CouponsListEntityItem(
        val basic: Basic,
        val errors: List<Any>,
        val id: String,
        val price: String,
        val quantity: Int,
        val spec: String,
        val user_id: Int
    )


    /**
     * Only receive_num is an Int; ids, ratios, prices, limits and times are all Strings.
     */
    data class Basic(
        val act: String,
        val after_receive_invalid_time: String,
        val branch_id: String,
        val create_at: String,
        val define_knows: String,
        val description: String,
        val discount: String,
        val id: String,
        val is_after_receive_invalid: String,
        val is_show: String,
        val merchant_ratio: String,
        val name: String,
        val platform_ratio: String,
        val publisher: String,
        val publisher_id: String,
        val purchase_price: String,
        val receive_limit: String,
        val receive_num: Int,
        val receive_time_limit: String,
        val reduction: String,
        val release_at: String,
        val send_end_time: String,
        val send_start_time: String,
        val status: String,
        val stock: String,
        val store: String,
        val template_knows_ids: String,
        val type: String,
        val use_limit: String
    )
}
