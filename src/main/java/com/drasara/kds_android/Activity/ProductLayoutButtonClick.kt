/*
 * Opens the layout-selection dialog titled with the TOP_LAYOUT_FORMAT string and attaches a
 * ProductLayoutCallback, so closing the dialog or choosing a layout is handled by the same
 * MainActivity.
 */
package com.drasara.kds_android.Activity

import android.widget.Button

import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.SelectLayout.KdsLayoutSelectLayout

class ProductLayoutButtonClick : (Button) -> Unit {
    private var activity: MainActivity? = null
    constructor(activity: MainActivity){
        this.activity = activity
    }

    override fun invoke(button: Button) {
        val title = activity!!.getString(R.string.TOP_LAYOUT_FORMAT)
        val dialog = KdsLayoutSelectLayout.newInstance(title)
        dialog.listener = ProductLayoutCallback(activity!!)
        activity!!.showDialog(dialog)
    }
}
