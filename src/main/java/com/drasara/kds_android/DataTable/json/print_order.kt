/*
 * Groups order_ids entries with a printer IP, a kd_number and a boolean flag.
 */
package com.drasara.kds_android.DataTable.json

data class print_order(
    val printer_ip:String,
    val kd_number: String,
    val print_orders: List<order_ids>,
    val print_kd_flg : Boolean
)
