/*
 * Sends a cooking-status JSON update to the terminal and, when the terminal accepts it, rebuilds
 * the order list on the UI thread. Two GlobalDataManager flags keep uploads in sequence with other
 * work. The function waits while isNetworkConnect or onUIupdateFlag is set, then sets
 * isNetworkConnect itself, and the response callbacks clear it again. Transport failures are
 * counted in onErroCount, and the connection error dialog appears only once that count reaches
 * MainActivity.errorretrycount.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.response.ResponseUpdateCookingStatus
import com.drasara.kds_android.GlobalData.GlobalDataManager
import java.io.IOException
import kotlinx.coroutines.delay
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Suspends rather than blocks during the flag polling, and returns before the reply arrives
 * because the request is enqueued asynchronously.
 */
suspend fun MainActivity.UploadMenuDatahistory(json: String) {
    // wait until no other request and no UI update is running
    while (GlobalDataManager.instance.isNetworkConnect) {
        delay(MainActivity.wait_time)
    }
    while (GlobalDataManager.instance.onUIupdateFlag) {
        delay(MainActivity.wait_time)
    }
    skipCount++

    GlobalDataManager.instance.isNetworkConnect = true

    // The body is the given JSON string, encoded as UTF-8 bytes under this media type.
    val JSON = "application/json".toMediaType()
    MainActivity.logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][request] :onUpLoadMenuDatahistory http://" + etkdtIp + ":8182/kdt/update_cooking_status　 kds_id :" + etUUID + " kds_version :" + getVersionName() + " kds_address:" + getIPAddress() + "  kds_dishup_flag : " + deshapsettingstatusFlag + " json : [" + json + "]")
    // The terminal URL is built from etkdtIp on fixed port 8182, and the four headers carry the
    // same device values that the log line above records.
    val request = Request.Builder()
        .url("http://" + etkdtIp + ":8182/kdt/update_cooking_status")

        .addHeader("kds_id", etUUID)
        .addHeader("kds_version", getVersionName())
        .addHeader("kds_address", getIPAddress())
        .addHeader("kds_dishup_flag", "" + deshapsettingstatusFlag)

        .post(json.toByteArray(Charsets.UTF_8).toRequestBody(JSON))
        .build()


    MainActivity.client.newCall(request).enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {

            // A missing body becomes an empty string before parsing.
            val json: String = response.body?.string() ?: ""
            // Any HTTP reply, even one with an error status, resets the consecutive-failure count
            // that onFailure checks.
            onErroCount=0

            val responseData : ResponseUpdateCookingStatus = JsonUtil.fromJson(json, ResponseUpdateCookingStatus::class.java)
            // Both 0 and 103 count as success, and any other status shows the server's message in
            // an error dialog.
            if(responseData.result_status == 0 || responseData.result_status == 103) {
                MainActivity.logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][response] :onUpLoadMenuDatahistory result_status(" + responseData.result_status+")　成功")
                runOnUiThread{

                    // The flag stays set for the whole rebuild, so an upload waiting in its
                    // polling loop cannot start while DeleteAllIItem and NewOrderItem replace the
                    // list.
                    GlobalDataManager.instance.onUIupdateFlag = true

                    DeleteAllIItem()

                    NewOrderItem()

                    GlobalDataManager.instance.onUIupdateFlag = false
                    // On success isNetworkConnect is released only here, after the rebuild, so a
                    // waiting upload starts only once the list is complete.
                    GlobalDataManager.instance.isNetworkConnect = false
                }

                // This runs on the OkHttp callback thread, possibly before the posted UI block has
                // executed.
                this@UploadMenuDatahistory.PrintDebugData("onUpLoadMenuDatahistory")
            }else{
                GlobalDataManager.instance.isNetworkConnect = false
                MainActivity.logger.error("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][response error]　:onUpLoadMenuDatahistory result_status(" + responseData.result_status+") to " + responseData.message)
                // A null message becomes empty dialog text.
                val message = responseData.message.orEmpty()

                OnErrorDialog(message)
            }
        }

        override fun onFailure(call: Call, e: IOException) {
            GlobalDataManager.instance.isNetworkConnect = false
            // With errorretrycount set to 3, for example, the first two consecutive failures are
            // only logged and the third shows the dialog.
            onErroCount++
            if( onErroCount >= MainActivity.errorretrycount) {
                MainActivity.logger.error("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][onFailure] :onUpLoadMenuDatahistory error　" + e)
                OnErrorDialog("ターミナルとの接続に失敗しました。")
            }else{
                MainActivity.logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][onFailure] :onUpLoadMenuDatahistory error " + e +  " Retryerrorcount("+ onErroCount +")")

            }

        }
    })

}
