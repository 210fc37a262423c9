/*
 * Holds a get-open-info response as one value object of mutable, nullable strings, integers and an
 * optional list of Kd items.
 */
package com.drasara.kds_android.DataTable.response

/**
 * Every property can be null, so callers must check each one before use.
 */
data class ResponseGetOpenInfo(
    var api_version: String?,
    var business_date: String?,
    var company_code: String?,
    var company_name: String?,
    var hq_ip_address: String?,
    var kd_list: List<Kd>?,
    var kdt_version: String?,
    var message: String?,
    var on_time_minute: Int?,
    var ope_id: String?,
    var pos_ip_address: String?,
    var pos_version: String?,
    var refresh_interval: Int?,
    var result_status: Int?,
    var sort_order_type: Int?,
    var store_code: String?,
    var store_name: String?,
    var order_sync_date: String?,
    var warning_time_minute: Int?
)
