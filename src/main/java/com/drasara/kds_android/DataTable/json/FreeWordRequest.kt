/*
 * Immutable pair of an integer id and a submenu key, compared by value.
 */
package com.drasara.kds_android.DataTable.json

data class FreeWordRequest(
    val id: Int,
    val submenuKey: String,

    )
