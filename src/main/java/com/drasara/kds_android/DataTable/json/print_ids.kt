/*
 * A read-only string key-value pair; equality compares both fields.
 */
package com.drasara.kds_android.DataTable.json

data class print_ids(
    val key : String,
    val value : String
)
