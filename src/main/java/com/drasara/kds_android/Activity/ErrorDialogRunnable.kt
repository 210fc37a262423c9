/*
 * Shows a "注意" confirmation dialog with the given message and wires its OK button to
 * ErrorDialogOkListener. Any exception thrown while showing the dialog is logged and not rethrown.
 */
package com.drasara.kds_android.Activity

import com.drasara.kds_android.GlobalData.GlobalDataManager

internal class ErrorDialogRunnable(
    private val activity: MainActivity,
    private val messeg: String
) : Runnable {

    override fun run() {
        try {
            activity.showConfirmDialog(
                "注意",
                messeg,
                ErrorDialogOkListener(activity)
            )
        } catch (e: Exception) {
            MainActivity.logger.error(
                "[メニュー画面][" + GlobalDataManager.getInstance()
                    .GetDisplayLayoutTypeName() +
                        "][Exception]　OnErrorDialog [" + e + "]"
            )
        }

    }
}
