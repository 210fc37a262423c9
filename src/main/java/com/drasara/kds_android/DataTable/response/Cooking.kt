/*
 * Holds one order item record with its commodity, status values, flags, table and voucher details,
 * timing fields and nested sub-menu entries, all as mutable properties.
 */
package com.drasara.kds_android.DataTable.response

/**
 * Equality, hashCode and copy come from every constructor property, including sub_menu_list.
 * Changing a var after storing an instance in a hash-based set or map changes its hash. Only the
 * properties typed with "?" accept null.
 */
data class Cooking(
    var commodity_code: String,
    var commodity_name: String,
    var cooking_status: String,

    var course_menu_flg: Boolean,
    var is_first_order: Boolean,
    var free_word_flg: Boolean,

    var group_id: String,
    var kd_cooking_status: String,
    var key_id: String,
    var order_date: String,

    var order_elapsed_time: Int,
    var order_number: Int,
    var order_priority: String,
    var p_category_name: String,
    var print_status: Int,
    var sub_menu_list: List<SubMenu>,
    var table_name: String,
    var total_customer_count: Int,
    var voucher_date: String,
    var voucher_number: String,

    var table_no: String,
    var order_status: String,
    var floor_name: String,
    var kd_number: String?,
    var pos_update_time: String,
    var dishup_memo: String?,
    var header_color: String?,
    var header_text_color: String?,
    var to_display_flg: String?,
    var print_method: String?,
    var cooked_time: String?
)
