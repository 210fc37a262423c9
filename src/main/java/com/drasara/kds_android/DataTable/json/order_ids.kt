/*
 * Describes one order entry; course_menu_flg is its only property that can be reassigned after
 * construction.
 */
package com.drasara.kds_android.DataTable.json

data class order_ids(
    val key_id:String,
    val group_id:String,
    var course_menu_flg :Boolean,
    val sub_menu_key_id:String,
    val status_code: String,
    val print_method:String,
    val order_number: Int,
    val sub_order_number:Int
)
