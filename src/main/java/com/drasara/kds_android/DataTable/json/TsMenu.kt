/*
 * Immutable record of one menu name paired with an integer quantity.
 */
package com.drasara.kds_android.DataTable.json

data class TsMenu(
    val ts_menu_name: String,
    val ts_qty: Int,
)
