/*
 * Runs on the UI thread: redraws the orders, plays the status-update sound if a context exists,
 * calls Updatekd_cooking_status on the item when present, then lowers onUIupdateFlag.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.Sound.SoundSE

class OnUpLoadMenuData2Runnable(private val callback: OnUpLoadMenuData2Callback) : Runnable {
    override fun run() {
        callback.activity.NewOrderItem()
        callback.activity.mContext?.let { SoundSE.getInstance(it).playSound(SoundSE.SOUND_STATUS_UPDATE) }
        callback.menuItemMaster?.Updatekd_cooking_status()
        GlobalDataManager.getInstance().onUIupdateFlag = false
    }
}
