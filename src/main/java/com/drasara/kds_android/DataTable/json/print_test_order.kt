/*
 * Holds a printer IP string together with a list of print_ids entries.
 */
package com.drasara.kds_android.DataTable.json

data class print_test_order(
    val printer_ip: String,
    val print_infos: List<print_ids>
)
