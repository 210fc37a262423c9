/*
 * Opens the cooking-history dialog when invoked, stores it in activity.historyDialog, and attaches
 * a HistoryCallback so that closing and update requests go back to the same MainActivity.
 */
package com.drasara.kds_android.Activity

import android.widget.Button

import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.History.KdsLayoutHistory

class HistoryButtonClick : (Button) -> Unit {
    private var activity: MainActivity? = null
    constructor(activity: MainActivity){
        this.activity = activity
    }

    override fun invoke(button: Button) {
        val title= activity!!.getString(R.string.TOP_COOKING_HISTORY )
        activity!!.historyDialog= KdsLayoutHistory.newInstance(title)
        activity!!.historyDialog?.listener = HistoryCallback(activity!!)
        activity!!.showDialog(activity!!.historyDialog!!)
    }
}
