/*
 * Receives the OkHttp reply to the detail-list request and routes it by result_status. On success,
 * the parsed order list goes to GetDetailListRunnable on the UI thread. Other statuses and network
 * failures clear the activity's getListconnectFlag and the global isNetworkConnect flag. Failures
 * raise activity.onErroCount, and any received response resets it to zero, so the connection error
 * dialog appears only after MainActivity.errorretrycount failures in a row. Status 103 is only
 * logged; other error statuses show the response message through OnErrorDialog.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.response.GetOrderResponse
import com.drasara.kds_android.GlobalData.GlobalDataManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetDetailListCallback(private val activity: MainActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // A null body becomes an empty string before it is parsed.
        val retData = response.body?.string() ?: ""
        // The counter is reset before the status is checked, so any reply, even a failing one,
        // breaks the run of failures counted in onFailure.
        activity.onErroCount = 0
        val orderResponse = JsonUtil.fromJson(retData, GetOrderResponse::class.java)
        val status = orderResponse.result_status
        // 0: success, 103: waiting for update
        when {
            // A null status counts as an error, as does any value other than 0. Status 103 is
            // split out so it does not raise a dialog.
            status == null || status != 0 -> when {
                status != null && status == 103 -> {
                    MainActivity.logger.info(
                        "[メニュー画面][" + GlobalDataManager.getInstance()
                            .GetDisplayLayoutTypeName() +
                                "][response] :OnGetdetailList　result_status(" + status + ") 更新待ち"
                    )
                    GlobalDataManager.getInstance().isNetworkConnect = false
                    activity.getListconnectFlag = false
                }
                else -> {
                    activity.getListconnectFlag = false
                    GlobalDataManager.getInstance().isNetworkConnect = false
                    MainActivity.logger.error(
                        "[メニュー画面][" + GlobalDataManager.getInstance()
                            .GetDisplayLayoutTypeName() +
                                "][response error]　:OnGetdetailList　result_status(" + status + ") to " + orderResponse.message
                    )
                    val messeg  = orderResponse.message.orEmpty()
                    activity.OnErrorDialog(messeg)
                }
            }
            else -> {

                MainActivity.logger.info(
                    "[メニュー画面][" + GlobalDataManager.getInstance()
                        .GetDisplayLayoutTypeName() +
                            "][response] :OnGetdetailList　result_status(" + status + ") 成功"
                )
                // InputWaitRunnable sets isNextApp before leaving for the settings screen, so a
                // late reply does not rebuild the list on an activity that is finishing.
                if (!activity.isNextApp) {
                    activity.runOnUiThread(GetDetailListRunnable(activity, orderResponse))
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.getListconnectFlag = false
        GlobalDataManager.getInstance().isNetworkConnect = false
        // For example, with errorretrycount at 3, failures one and two are only logged and the
        // third shows the dialog. The count is not reset on this path.
        activity.onErroCount++
        if (activity.onErroCount < MainActivity.errorretrycount) {
            MainActivity.logger.info(
                "[メニュー画面][" + GlobalDataManager.getInstance()
                    .GetDisplayLayoutTypeName() +
                        "][onFailure] :OnGetdetailList error " + e + " Retryerrorcount(" + activity.onErroCount + ")"
            )
        } else {
            MainActivity.logger.error(
                "[メニュー画面][" + GlobalDataManager.getInstance()
                    .GetDisplayLayoutTypeName() + "][onFailure] :OnGetdetailList error　" + e
            )
            val messeg = "ターミナルとの接続に失敗しました。"
            activity.OnErrorDialog(messeg)
        }
    }
}
