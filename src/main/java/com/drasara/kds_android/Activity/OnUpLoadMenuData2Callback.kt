/*
 * Handles the terminal's reply to a single-item cooking-status upload, then prints finished items
 * and refreshes the screen. On a success status, onResponse raises onUIupdateFlag and, when
 * printing is enabled, builds a print request from the json given to the constructor. It then
 * posts OnUpLoadMenuData2Runnable to the UI thread, which redraws the screen and lowers the flag.
 * isNetworkConnect is cleared on every path that sends no print request and on failure, but not
 * after onPrintRequest. onFailure counts consecutive failures on the activity and shows an error
 * dialog only once that count reaches MainActivity.errorretrycount.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.json.order_ids
import com.drasara.kds_android.DataTable.json.print_order
import com.drasara.kds_android.DataTable.json.toorderdata
import com.drasara.kds_android.DataTable.response.ResponseUpdateCookingStatus
import com.drasara.kds_android.GlobalData.GlobalDataManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Callback for a single-item cooking-status upload. menuItemMaster may be null, in which case no
 * item status is updated afterwards.
 */
class OnUpLoadMenuData2Callback(
    val activity: MainActivity,
    val json: String,
    val menuItemMaster: KdsMenuItemMaster?
) : Callback {
    /**
     * A null body is read as an empty string before parsing. The error count is reset on any
     * reply, even one with an error status, so only transport failures build up toward the dialog.
     */
    override fun onResponse(call: Call, response: Response) {
        val requestBody = response.body
        val bodyData = requestBody?.string() ?: ""
        activity.setOnErroCount(0)

        val responseData =
            JsonUtil.fromJson(bodyData, ResponseUpdateCookingStatus::class.java)
        // Statuses 0 and 103 are both taken as success; any other value shows the server's message
        // in an error dialog.
        if (responseData.result_status == 0 || responseData.result_status == 103) {
            // Raised before the UI refresh is posted, so uploads waiting in
            // OnUpLoadMenuDataCoroutine.run stay blocked until the runnable lowers it again.
            GlobalDataManager.getInstance().onUIupdateFlag = true
            MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][response] :UpDateCookingStatusSingle result_status(" + responseData.result_status + ")　成功")
            // Printing needs both printFlag and a non-empty printer IP; each else branch below
            // only clears isNetworkConnect.
            if (GlobalDataManager.getInstance().printFlag) {
                if (activity.etPrintIp != "") {
                    var orderList = mutableListOf<order_ids>()

                    val kds_order =
                        JsonUtil.fromJson(json, toorderdata::class.java)
                    for (i in 0 until kds_order.cooking_items.size) {
                        // only items whose kd_cooking_status is 2 are printed
                        if (kds_order.cooking_items[i].kd_cooking_status.toInt() == 2) {
                            // The fifth field joins two statuses with an underscore, e.g.
                            // cooking_status_temp "1" and kd_cooking_status 2 give "1_2".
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
                    if (orderList.size > 0) {

                        // Logged before the kd_list lookup, so it also appears when no print
                        // request is sent.
                        MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][information] :UpDateCookingStatusSingle 印字開始")
                        val responsegetOpenInfData =
                            GlobalDataManager.getInstance().responsegetOpenInfData
                        val kdlist = responsegetOpenInfData?.kd_list
                        // The printer's kd_number is looked up by mConnectKDNO. With no entry, no
                        // print request is sent and the hold is released.
                        val value = kdlist?.getOrNull(GlobalDataManager.getInstance().mConnectKDNO)
                        if (value != null) {
                            // orderList.toList() hands the request a separate read-only list of
                            // the collected items.
                            val request = print_order(
                                activity.etPrintIp,
                                value.kd_number,
                                orderList.toList(),
                                activity.printerkdprintFlag
                            )
                            val jsonDataprint = JsonUtil.toJson(request)

                            // isNetworkConnect is left set on this path, unlike every other path
                            // in this method.
                            activity.onPrintRequest(jsonDataprint)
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
            // Posted on every success path, after any print request has been issued;
            // onUIupdateFlag stays true until the runnable has run.
            activity.runOnUiThread(OnUpLoadMenuData2Runnable(this))
            activity.PrintDebugData("UpDateCookingStatusSingle")
        } else {
            // Clears the hold on an error reply, so the next queued upload can proceed.
            GlobalDataManager.getInstance().isNetworkConnect = false
            MainActivity.logger.error("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][response error]　:UpDateCookingStatusSingle result_status(" + responseData.result_status + ") to " + responseData.message)
            activity.OnErrorDialog(responseData.message.orEmpty())
        }
    }

    /**
     * The call is not reissued here; the counter only chooses between an info log and the error
     * dialog. E.g. with errorretrycount 3, the first two consecutive failures are only logged, and
     * the third and any later ones show the dialog, until a reply resets the count.
     */
    override fun onFailure(call: Call, e: IOException) {
        GlobalDataManager.getInstance().isNetworkConnect = false
        activity.setOnErroCount(activity.getOnErroCount() + 1)
        if (activity.getOnErroCount() >= MainActivity.errorretrycount) {
            MainActivity.logger.error("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][onFailure] :UpDateCookingStatusSingle error　" + e)
            activity.OnErrorDialog("ターミナルとの接続に失敗しました。")
        } else {
            MainActivity.logger.info("[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() + "][onFailure] :UpDateCookingStatusSingle error $e Retryerrorcount(" + activity.getOnErroCount() + ")")
        }
    }
}
