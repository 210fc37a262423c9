/*
 * Sends a multi-item cooking-status update to the terminal once no other request holds
 * isNetworkConnect and no UI refresh is pending. run polls both flags with MainActivity.wait_time
 * delays, sets isNetworkConnect, adds menucount to skipCount, then posts json and enqueues
 * OnUpLoadMenuDataCallback. That callback reads activity, json and type back from this object and
 * clears isNetworkConnect.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.GlobalData.GlobalDataManager

import kotlinx.coroutines.delay

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class OnUpLoadMenuDataCoroutine(
    val activity: MainActivity,
    val menucount: Int,
    val json: String,
    val type: Int
) {
    suspend fun run() {

        while (GlobalDataManager.getInstance().isNetworkConnect) {
            delay(MainActivity.wait_time)
        }
        while (GlobalDataManager.getInstance().onUIupdateFlag) {
            delay(MainActivity.wait_time)
        }
        GlobalDataManager.getInstance().isNetworkConnect = true
        // skipCount grows before the request is sent, whatever its outcome.
        activity.skipCount += menucount
        val mediaType = "application/json".toMediaType()
        MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][request] :UpDateCookingStatusPlural http://" + activity.etkdtIp + ":8182/kdt/update_cooking_status　 kds_id :" + activity.etUUID + " kds_version :" + activity.getVersionName() + " kds_address:" + activity.getIPAddress() + "  kds_dishup_flag : " + activity.deshapsettingstatusFlag + " json : [" + json + "]")

        // The body is json encoded as UTF-8 with a JSON media type; the headers identify this
        // display to the terminal.
        val request =
            Request.Builder().url("http://" + activity.etkdtIp + ":8182/kdt/update_cooking_status")
                .addHeader("kds_id", activity.etUUID)
                .addHeader("kds_version", activity.getVersionName())
                .addHeader("kds_address", activity.getIPAddress())
                .addHeader("kds_dishup_flag", "" + activity.deshapsettingstatusFlag)
                .post(json.toByteArray(Charsets.UTF_8).toRequestBody(mediaType)).build()
        MainActivity.client.newCall(request).enqueue(OnUpLoadMenuDataCallback(this))
    }

}
