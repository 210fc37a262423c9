/*
 * Holds one sub-menu line of an order as plain data, with order_number and cooked_time the only
 * fields allowed to be null.
 */
package com.drasara.kds_android.DataTable.response

/**
 * As a data class, equality and copy() cover all twelve constructor fields.
 */
data class SubMenu(
    var cooking_status: String,          //調理状態
    var free_word_flg: Boolean,           //フリーワードフラグ
    var kd_cooking_status: String,          //調理状態
    var multi_select_flg: Boolean,           //複数選択フラグ
    var order_priority: String,           //連動優先度
    var print_status: Int,               //プリント済みステータス
    var qty: Int,                   //数量
    var sub_menu_category_name: String,           //サブメニュー枝番カテゴリ名
    var sub_menu_commodity_name: String,           //サブメニュー枝番商品名
    var sub_menu_key_id: String,            //サブメニュー枝番キーID
    var order_number: Int? ,              //注文自ナンバー
    var cooked_time: String?  )       //クック経過時間
{}
