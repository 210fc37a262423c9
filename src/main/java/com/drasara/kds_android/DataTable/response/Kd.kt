/*
 * Pairs a kd_number with a name; both are non-null but reassignable.
 */
package com.drasara.kds_android.DataTable.response

data class Kd(
    var kd_number: String,
    var name: String
)
