package com.drasara.kds_android.DataTable

/**
 * Bundles a key ID, group ID, order number and suborder number.
 */
data class KdsUploadKey (
    var upKeyId : String,
    var upgroupId : String,
    var uporder_number: Int,
    var upsuborder_number : Int
){

}
