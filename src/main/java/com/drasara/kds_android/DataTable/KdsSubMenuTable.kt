package com.drasara.kds_android.DataTable

/**
 * Holds one sub-menu detail line. Cooking status and cooked time are kept as strings.
 */
class KdsSubMenuTable {
    var sub_menu_key_id: String = "" //明細id
    var order_number: Int = 0 //順番
    var multi_select_flg: Boolean = false //複数選択可能
    var free_word_flg: Boolean = false //フリーワード入力可能
    var sub_menu_commodity_name: String = "" //明細商品名
    var qty: Int = 0 //数量
    var cooking_status: String = "" //料理進捗状況
    var order_priority: String = "" //注文優先順位
    var sub_menu_category_name: String = "" //明細カテゴリー名
    var kd_cooking_status: String = "" // クッキング状態
    var cooked_time: String ="" // 焼き上がり時間

}
