/*
 * Carries a cooking_list whose elements may themselves be null.
 */
package com.drasara.kds_android.DataTable.response

/**
 * Unlike FreeWordResponse, result_status is nullable here, so callers must handle null.
 */
data class GetOrderResponse(
    var api_version: String?,
    var business_date: String?,
    var company_code: String?,
    var cooking_list: List<Cooking?>?,
    var kdt_version: String?,
    var message: String?,
    var ope_id: String?,
    var pos_version: String?,
    var result_status: Int?,
    var store_code: String?,
)
