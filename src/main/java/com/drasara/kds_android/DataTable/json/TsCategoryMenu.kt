/*
 * Groups a category label string with its ordered list of TsMenu entries.
 */
package com.drasara.kds_android.DataTable.json

data class TsCategoryMenu(
    val ts_category_menu: String,
    val ts_menu_list: List<TsMenu>
)
