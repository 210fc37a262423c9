/*
 * A separate progress overlay that uses DialogFragment's default dialog and the progress layout.
 * Its window spans the full screen width and slightly more than the screen height, and it is not
 * focusable. Off closes it only while mIsExecution is true and then clears the flag, so repeated
 * calls do nothing.
 */
package com.drasara.kds_android.UI.FragmentUI.Dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.drasara.kds_android.R

class kdsProgressBar : DialogFragment() {
    /**
     * Guard read by Off, which only ever resets it to false.
     */
    var mIsExecution :Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Outside taps do not cancel it; back press still can, because isCancelable keeps its
        // default.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.styleDialog_Normal)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs once the dialog exists, so its window attributes can be changed.
        val params = dialog!!.window!!.attributes

        val displayMetrics = resources.displayMetrics
        val deviceWidth = (displayMetrics.widthPixels * 1).toInt()
        // Height is 110% of the screen, e.g. 1920 px becomes 2112 px after truncation to Int; the
        // width stays the screen width.
        val deviceHeight = (displayMetrics.heightPixels * 1.1).toInt()

        params.width = deviceWidth
        params.height = deviceHeight
        dialog!!.window!!.attributes = params
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kds_progress_bar, container, false)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    fun Off(){
        if( mIsExecution == false ) return

        mIsExecution = false
        // dialog!! throws if the dialog was never created.
        dialog!!.dismiss()
    }


    companion object {

        fun newInstance(): kdsProgressBar {
            val fragment = kdsProgressBar()

            return fragment
        }
    }


}
