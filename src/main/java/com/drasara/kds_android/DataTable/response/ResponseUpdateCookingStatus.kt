/*
 * Holds an update-cooking-status response: a subset of the open-info response fields, all nullable
 * and mutable, with no list.
 */
package com.drasara.kds_android.DataTable.response

data class ResponseUpdateCookingStatus(
    var api_version: String?,
    var business_date: String?,
    var company_code: String?,
    var kdt_version: String?,
    var message: String?,
    var ope_id: String?,
    var order_sync_date: String?,
    var pos_version: String?,
    var result_status: Int?,
    var store_code: String?
)
