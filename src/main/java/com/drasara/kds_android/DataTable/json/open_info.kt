/*
 * Carries store and company names and codes, version and IP strings, colors with minute
 * thresholds, and a numeric result status with its message.
 */
package com.drasara.kds_android.DataTable.json

/**
 * Equality, hashing, copy and componentN functions cover all nineteen constructor properties.
 */
data class open_info(
    val business_date: String,
    val company_code: String,
    val company_name: String,
    val hq_ip_address: String,
    val kdt_version: String,
    val late_time_color: String,
    val message: String,
    val on_time_color: String,
    val on_time_minute: Int,
    val ope_id: String,
    val pos_ip_address: String,
    val pos_version: String,
    val refresh_interval: Int,
    val result_status: Int,
    val sort_order_type: Int,
    val store_code: String,
    val store_name: String,
    val warning_time_color: String,
    val warning_time_minute: Int
)
