/*
 * Immutable value record holding one cooking entry's identifiers, status strings, course flag,
 * print method and order numbers.
 */
package com.drasara.kds_android.DataTable.json

data class CookingItem(
    val key_id:String,
    val sub_menu_key_id:String,
    val kd_cooking_status:String,
    val group_id:String,
    val course_menu_flg:Boolean,
    val status_code:String,
    val print_method:String,
    val order_number:Int,
    val sub_order_number:Int,
    val cooking_status_temp:String
)
