/*
 * Groups one kd_number string with its list of CookingItem entries.
 */
package com.drasara.kds_android.DataTable.json

data class toorderdata(
    val kd_number: String,
    val cooking_items: List<CookingItem>
)
