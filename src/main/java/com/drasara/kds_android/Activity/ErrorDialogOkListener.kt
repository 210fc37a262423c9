/*
 * Handles the error dialog's OK button by clearing everything held in GlobalDataManager, opening
 * StartActivity with FLAG_ACTIVITY_SINGLE_TOP, and finishing the menu screen.
 */
package com.drasara.kds_android.Activity

import android.content.DialogInterface
import android.content.Intent

import com.drasara.kds_android.GlobalData.GlobalDataManager

class ErrorDialogOkListener(private val activity: MainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        GlobalDataManager.getInstance().DeleteAll()
        val intent = Intent(activity, StartActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        activity.finish()
    }
}
