/*
 * Routes the history dialog's events back to MainActivity. Closing dismisses the dialog, and an
 * updated CookingItem list is turned into JSON by MakeJson and passed to onUpLoadMenuDatahistory.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.UI.FragmentUI.History.KdsLayoutHistory

class HistoryCallback : KdsLayoutHistory.LayoutHistoryCallback {
    private var activity: MainActivity? = null
    constructor(activity: MainActivity){
        this.activity = activity
    }

    override fun onCloseCallback() {
        activity!!.dismissDialog()
    }

    override fun onHistoryUpdateItemListCallback(updata: ArrayList<CookingItem>) {
        val json = activity!!.MakeJson(updata)
        activity!!.onUpLoadMenuDatahistory(json)
    }
}
