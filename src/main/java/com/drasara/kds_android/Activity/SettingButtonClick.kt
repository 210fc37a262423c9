/*
 * Begins the move to the settings screen. The first press logs the start, disables the button, and
 * starts InputWaitRunnable, which waits for pending work before switching.
 */
package com.drasara.kds_android.Activity

import android.os.Handler
import android.widget.Button

import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

class SettingButtonClick : (Button) -> Unit {
    private var activity: MainActivity? = null
    constructor(activity: MainActivity){
        this.activity = activity
    }
    override fun invoke(button: Button) {
        // pushButtonFlag, set just below, and the disabled button make later presses do nothing,
        // so only one InputWaitRunnable chain starts.
        if (!activity!!.pushButtonFlag) {
            MainActivity.logger.info(
                "[メニュー画面][" + GlobalDataManager.getInstance().GetDisplayLayoutTypeName() +
                        "] next メニュー画面→設定画面　開始"
            )
            val stime = System.currentTimeMillis()
            activity!!.findViewById<Button>(R.id.SettingButton).isClickable=false
            activity!!.pushButtonFlag=true
            // The handler is passed into the runnable so it can repost itself on the same queue.
            val handlerinput = Handler()
            handlerinput.post(InputWaitRunnable(activity!!, stime, handlerinput))
        }
    }
}
