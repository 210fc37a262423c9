package com.drasara.kds_android.DataTable.json

/**
 * Both fields are required and non-null; equality compares id and submenuKey together.
 */
data class ferrWordrequest(
    val id: Int,
    val submenuKey: String,

    )
