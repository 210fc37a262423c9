package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.response.GetOrderResponse
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.Sound.SoundSE

class GetDetailListRunnable(private val activity: MainActivity, private val response: GetOrderResponse) : Runnable {

    override fun run() {
        // onUIupdateFlag stays true for the whole rebuild, so InputWaitRunnable waits before
        // leaving the screen.
        GlobalDataManager.getInstance().onUIupdateFlag = true
        val uiList = arrayListOf<KdsMenuItemMaster>()
        // This is the last index, or -1 for an empty list, which skips the loop.
        val listsize = response.cooking_list!!.size - 1
        if (listsize >= 0) {
            for (index in 0..listsize) {
                val item = KdsMenuItemMaster()
                val tdata = response.cooking_list?.get(index)!!
                item.MakeDataJson(tdata)
                // Only known cooking statuses (-1..3) are shown; entries with the same unique ID are merged
                if (item.kdCookingStatus >= -1 && item.kdCookingStatus <= 3) {
                    var uskdstatus: KdsMenuItemMaster? = null
                    for (uilest in uiList) {
                        if (uilest.mUniqueID == item.mUniqueID) {
                            uskdstatus = uilest
                            break
                        }
                    }

                    if (uskdstatus == null) {
                        uiList.add(item)
                    } else {
                        // The duplicate's keyidlist is folded into the first item with that ID,
                        // and the duplicate is not added.
                        uskdstatus.MakeDataJsonAddTO(item.keyidlist)
                    }

                } else {
                    MainActivity.logger.error(
                        "[メニュー画面][" + GlobalDataManager.getInstance()
                            .GetDisplayLayoutTypeName() +
                                "]　Unknown　Status Menu  UniqueID : [" + item.mUniqueID + "] kdCookingStatus: [" + item.kdCookingStatus + "]"
                    )
                }
            }
        }

        val upindexsize = uiList.size - 1
        if (upindexsize >= 0) {
            for (i in 0..upindexsize) {
                // The existing global entry with the same unique ID is passed to MakeDataJsonCopy
                // on the new item before the global list is replaced.
                val oldlist = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(uiList.get(i).mUniqueID)
                if (oldlist != null) {
                    uiList.get(i).MakeDataJsonCopy(oldlist)
                }
            }
        }


        GlobalDataManager.getInstance().SetkdsMenuItemMasterList(uiList)
        activity.PrintDubuData("OnGetdetailList")
        // While paused, the list is stored but not drawn, and no sound plays.
        if (!activity.onPause) {
            activity.NewOrderItem()
            val endTime = GlobalDataManager.getInstance().GetPosUpDateTime()
            // The sound plays on the first result, or when the POS update time is later than the
            // last one seen.
            if (endTime != null && (activity.nowPosTime == null || endTime!!.compareTo(activity.nowPosTime!!) > 0)) {
                activity.nowPosTime = endTime
                val sesound = activity.mContext
                if (sesound != null) {
                    SoundSE.getInstance(sesound).playSound(SoundSE.SOUND_TESESE)
                }
            }


        }
        activity.StartUpDate()
        // The flags are cleared last, so InputWaitRunnable only proceeds after the whole update
        // has finished.
        activity.getListconnectFlag = false
        GlobalDataManager.getInstance().onUIupdateFlag = false
        GlobalDataManager.getInstance().isNetworkConnect = false
    }
}
