/*
 * Carries a free_word string alongside version, date, store and company fields.
 */
package com.drasara.kds_android.DataTable.response

/**
 * Only result_status is non-null, so every other field needs a null check before use.
 */
data class FreeWordResponse(
    var api_version: String?,
    var business_date: String?,
    var company_code: String?,
    var free_word: String?,
    var kdt_version: String?,
    var message: String?,
    var ope_id: String?,
    var order_sync_date: String?,
    var pos_version: String?,
    var result_status: Int,
    var store_code: String?
)
