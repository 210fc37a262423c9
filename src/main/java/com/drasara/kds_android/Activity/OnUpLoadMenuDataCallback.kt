/*
 * Handles the terminal's reply to a multi-item cooking-status upload. It reads the activity, the
 * uploaded json and the type from the OnUpLoadMenuDataCoroutine that sent the request. On a
 * success status it raises onUIupdateFlag, may send a print request for items in status 2, then
 * refreshes the screen on the UI thread and lowers the flag. isNetworkConnect, set by the
 * coroutine before sending, is cleared here on every path except the one that calls
 * onPrintRequest. Failures only increase the activity's error counter, with a dialog once it
 * reaches MainActivity.errorretrycount.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.json.order_ids
import com.drasara.kds_android.DataTable.json.print_order
import com.drasara.kds_android.DataTable.json.toorderdata
import com.drasara.kds_android.DataTable.response.ResponseUpdateCookingStatus
import com.drasara.kds_android.GlobalData.GlobalDataManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OnUpLoadMenuDataCallback(private val upload: OnUpLoadMenuDataCoroutine) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val requestBody = response.body
        // A null body becomes an empty string, and the error count is reset on any reply,
        // including error statuses.
        val bodyData = requestBody?.string() ?: ""
        upload.activity.setOnErroCount(0)

        val responseData =
            JsonUtil.fromJson(bodyData, ResponseUpdateCookingStatus::class.java)
        // Statuses 0 and 103 are both treated as success; anything else ends in the error dialog
        // below.
        if (responseData.result_status == 0 || responseData.result_status == 103) {
            // While true, later uploads stay in the coroutine's second wait loop; only the UI
            // block below lowers it.
            GlobalDataManager.getInstance().onUIupdateFlag = true
            MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][response] :UpDateCookingStatusPlural result_status(" + responseData.result_status + ")　成功")
            // Printing needs printFlag and a non-empty printer IP; each else branch below only
            // clears isNetworkConnect.
            if (GlobalDataManager.getInstance().printFlag) {
                if (upload.activity.etPrintIp != "") {
                    var orderList = mutableListOf<order_ids>()

                    val kds_order =
                        JsonUtil.fromJson(upload.json, toorderdata::class.java)
                    for (i in 0 until kds_order.cooking_items.size) {
                        // only items whose kd_cooking_status is 2 are printed
                        if (kds_order.cooking_items[i].kd_cooking_status.toInt() == 2) {
                            // The fifth field is the two statuses joined by an underscore, e.g.
                            // "1" and 2 give "1_2".
                            orderList.add(
                                order_ids(
                                    kds_order.cooking_items[i].key_id,
                                    kds_order.cooking_items[i].group_id,
                                    kds_order.cooking_items[i].course_menu_flg,
                                    kds_order.cooking_items[i].sub_menu_key_id,
                                    kds_order.cooking_items[i].cooking_status_temp + "_" + kds_order.cooking_items[i].kd_cooking_status,
                                    kds_order.cooking_items[i].print_method,
                                    kds_order.cooking_items[i].order_number,
                                    kds_order.cooking_items[i].sub_order_number
                                )
                            )
                        }
                    }
                    // An upload with no item in status 2 sends no print request.
                    if (orderList.size > 0) {
                        val responsegetOpenInfData =
                            GlobalDataManager.getInstance().responsegetOpenInfData
                        val kdlist = responsegetOpenInfData?.kd_list
                        // The printer's kd_number is looked up by mConnectKDNO. With no matching
                        // entry, nothing is printed and the hold is released.
                        val value = kdlist?.getOrNull(GlobalDataManager.getInstance().mConnectKDNO)
                        // A missing kd_list or an mConnectKDNO outside its range both give null
                        // here.
                        if (value != null) {
                            val request = print_order(
                                upload.activity.etPrintIp,
                                value.kd_number,
                                orderList.toList(),
                                upload.activity.printerkdprintFlag
                            )
                            val jsonDataprint = JsonUtil.toJson(request)

                            MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][information] :UpDateCookingStatusPlural 印字開始")
                            // isNetworkConnect is not cleared on this path; onPrintRequest's
                            // callbacks clear it, and every non-printing branch clears it here.
                            upload.activity.onPrintRequest(jsonDataprint)
                        } else {
                            GlobalDataManager.getInstance().isNetworkConnect = false
                        }
                    } else {
                        GlobalDataManager.getInstance().isNetworkConnect = false
                    }
                } else {
                    GlobalDataManager.getInstance().isNetworkConnect = false
                }
            } else {
                GlobalDataManager.getInstance().isNetworkConnect = false
            }
            // When type is 3, DeleteAllIItem runs before NewOrderItem redraws. onUIupdateFlag is
            // lowered last, so waiting uploads resume only after the redraw.
            upload.activity.runOnUiThread {
                if (upload.type == 3) {
                    upload.activity.DeleteAllIItem()
                }
                upload.activity.NewOrderItem()
                GlobalDataManager.getInstance().onUIupdateFlag = false
            }
            // Runs on the OkHttp callback thread, so it may run before the posted UI block.
            upload.activity.PrintDebugData("UpDateCookingStatusPlural")
        } else {
            // Clears the hold on an error status, so the next queued upload can proceed.
            GlobalDataManager.getInstance().isNetworkConnect = false
            MainActivity.logger.error("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][response error]　:UpDateCookingStatusPlural result_status(" + responseData.result_status + ") to " + responseData.message)
            // A null message shows an empty dialog text.
            upload.activity.OnErrorDialog(responseData.message.orEmpty())

        }

    }

    /**
     * Nothing is resent here; the counter only decides between an info log and the dialog, e.g.
     * with errorretrycount 3 the third consecutive failure shows it.
     */
    override fun onFailure(call: Call, e: IOException) {
        GlobalDataManager.getInstance().isNetworkConnect = false
        upload.activity.setOnErroCount(upload.activity.getOnErroCount() + 1)
        if (upload.activity.getOnErroCount() >= MainActivity.errorretrycount) {
            MainActivity.logger.error("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][onFailure] :UpDateCookingStatusPlural error　" + e)
            upload.activity.OnErrorDialog("ターミナルとの接続に失敗しました。")
        } else {
            MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][onFailure] :UpDateCookingStatusPlural error $e Retryerrorcount(" + upload.activity.getOnErroCount() + ")")
        }
    }
}
