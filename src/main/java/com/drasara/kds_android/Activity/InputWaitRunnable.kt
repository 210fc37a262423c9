/*
 * Reposts itself every 10 ms on the given Handler until neither a UI update nor a network request
 * is in progress. It then stops the activity's periodic work, clears all global data, and opens
 * SettingActivity with isback set to 1.
 */
package com.drasara.kds_android.Activity

import android.content.Intent
import android.os.Handler

import com.drasara.kds_android.GlobalData.GlobalDataManager

class InputWaitRunnable(private val activity: MainActivity, private val stime: Long, private val handlerinput: Handler) : Runnable {

    override fun run() {
        if (!GlobalDataManager.getInstance().onUIupdateFlag && !GlobalDataManager.getInstance().isNetworkConnect) {
            // isNextApp is set first, so a second run or a late GetDetailListCallback reply does
            // nothing more.
            if (!activity.isNextApp) {
                activity.isNextApp = true
                // The posted runnable and the menu update job are stopped so they start no new
                // work after the data is cleared below.
                if (activity.runnable != null) {
                    activity.handler.removeCallbacks(activity.runnable!!)
                }
                if (activity.mMenuUpdateJob != null) {
                    activity.mMenuUpdateJob?.cancel()
                }
                activity.mMenuUpdateJob = null
                // This is the time elapsed since the settings button was pressed. For example,
                // stime 1000 with the current time at 1250 logs 250 ms.
                val etime = System.currentTimeMillis() - stime
                MainActivity.logger.info(
                    "[メニュー画面][" + GlobalDataManager.getInstance()
                        .GetDisplayLayoutTypeName() +
                            "] next メニュー画面→設定画面　終了　time : " + etime + " ms"
                )
                GlobalDataManager.getInstance().DeleteAll()
                val intent = Intent(activity.mContext, SettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("isback", 1)
                activity.startActivity(intent)
                activity.finish()
            }

        } else {
            // Retry until the UI update and network request have finished
            handlerinput.postDelayed(this, 10)
        }
    }
}
