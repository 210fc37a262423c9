/*
 * Runs on the UI thread to turn a successful order response into the stored menu item list. It
 * builds one KdsMenuItemMaster per cooking entry, drops unknown statuses, merges entries that
 * share a unique ID, and carries over values from the items GlobalDataManager already holds.
 * onUIupdateFlag stays true for the whole pass, and InputWaitRunnable polls that flag before it
 * switches screens.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.response.GetOrderResponse
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.Sound.SoundSE

class GetDetailListRunnable(private val activity: MainActivity, private val response: GetOrderResponse) : Runnable {

    override fun run() {
        GlobalDataManager.getInstance().onUIupdateFlag = true
        val uiList = arrayListOf<KdsMenuItemMaster>()
        // A null cooking_list throws here. An empty list gives lastIndex -1, which skips the loop.
        val lastIndex = response.cooking_list!!.size - 1
        if (lastIndex >= 0) {
            for (index in 0..lastIndex) {
                val item = KdsMenuItemMaster()
                val cooking = response.cooking_list?.get(index)!!
                item.MakeDataJson(cooking)
                // Only known cooking statuses (-1..3) are shown; entries with the same unique ID are merged
                if (item.kdCookingStatus >= Constants.Menucancel && item.kdCookingStatus <= Constants.DeshappedFlag) {
                    var sameItem: KdsMenuItemMaster? = null
                    // A linear search over the items kept so far means the first entry with a
                    // given ID is the one stored. For example, three entries with the same ID
                    // yield one item, and the second and third entries' keyidlists are passed to
                    // MakeDataJsonAddTO on it.
                    for (uiItem in uiList) {
                        if (uiItem.mUniqueID == item.mUniqueID) {
                            sameItem = uiItem
                            break
                        }
                    }

                    if (sameItem == null) {
                        uiList.add(item)
                    } else {
                        // The duplicate's keyidlist is folded into the first item with that ID,
                        // and the duplicate is not added.
                        sameItem.MakeDataJsonAddTO(item.keyidlist)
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

        val lastUiIndex = uiList.size - 1
        if (lastUiIndex >= 0) {
            for (i in 0..lastUiIndex) {
                // Matching by unique ID against the list still held globally lets MakeDataJsonCopy
                // take values from the previous list before the list is replaced below.
                val oldItem = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(uiList.get(i).mUniqueID)
                if (oldItem != null) {
                    uiList.get(i).MakeDataJsonCopy(oldItem)
                }
            }
        }


        GlobalDataManager.getInstance().SetkdsMenuItemMasterList(uiList)
        activity.PrintDebugData("OnGetdetailList")
        // While the activity is paused, the list is stored but NewOrderItem and the sound are
        // skipped. nowPosTime is then not advanced, so the sound can still play on a later pass.
        if (!activity.onPause) {
            activity.NewOrderItem()
            val endTime = GlobalDataManager.getInstance().GetPosUpDateTime()
            // The sound plays only when the POS update time is later than nowPosTime, or when
            // nowPosTime is still null. An equal or earlier time plays nothing.
            if (endTime != null && (activity.nowPosTime == null || endTime!!.compareTo(activity.nowPosTime!!) > 0)) {
                activity.nowPosTime = endTime
                val context = activity.mContext
                if (context != null) {
                    SoundSE.getInstance(context).playSound(SoundSE.SOUND_NEW_ORDER)
                }
            }


        }
        // The three flags are cleared last, so InputWaitRunnable, which polls onUIupdateFlag and
        // isNetworkConnect, proceeds only after this whole pass is done.
        activity.StartUpDate()
        activity.getListconnectFlag = false
        GlobalDataManager.getInstance().onUIupdateFlag = false
        GlobalDataManager.getInstance().isNetworkConnect = false
    }
}
