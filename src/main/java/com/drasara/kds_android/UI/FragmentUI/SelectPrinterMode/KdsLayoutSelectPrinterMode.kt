/*
 * Shows the printer-mode picker as a dialog that takes no input focus and keeps the system bars
 * hidden, and passes the picker's choice to an outside callback. newInstance stores the title and
 * current mode in the arguments. onCreateView fills the shared common dialog layout: it shows the
 * title and the single-button bar, hides the message and the two-button bar, and adds
 * KdsSelectPrinterModeDialog as a child into the body layout. That child reaches this fragment as
 * its parent and calls onSelectPrinterMode, which passes the mode on and then requests a close;
 * the confirm button only requests a close.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectPrinterMode

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.Dialog.BaseDialogFragment

class KdsLayoutSelectPrinterMode: BaseDialogFragment(), KdsSelectPrinterModeDialog.OnDialogFragmentInteractionListener  {

    private var closesingleButton: Button?= null

    private var mButtonsingleLayout: ConstraintLayout?= null
    private var mButtondoubleLayout: ConstraintLayout?= null

    private var bodyLayout: ConstraintLayout?= null

    private var tvMessage: TextView?= null
    private var mSelectCountText: TextView?= null

    /**
     * Not kept in the arguments or saved state, so after recreation it stays null until the caller
     * sets it again, and every callback then does nothing.
     */
    var listener: LayoutSelectPrinterModeCallback? = null

    companion object {
        /**
         * Both values go in the arguments so they survive recreation; the mode is handed unchanged
         * to the child picker, where 0 and 1 mark an entry.
         */
        fun newInstance(title: String, printermode: Int) =
            KdsLayoutSelectPrinterMode().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                    putInt(MENU_PRINTER_MODE, printermode)
                }
            }

        const val MENU_PRINTER_MODE: String = "PrinterMode"
        const val TITLE_KEY: String = "title"
    }

    interface LayoutSelectPrinterModeCallback {
        fun onCloseCallback()
        fun onSelectPrinterMode(mode: Int)
    }

    /**
     * Called by the child picker; the mode is reported first and close is requested second, so the
     * listener always sees the choice before the close.
     */
    override fun onSelectPrinterMode(mode: Int) {
        listener?.onSelectPrinterMode(mode)
        listener?.onCloseCallback()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog builds the dialog, or it would not
        // apply to this dialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)

        val d = super.onCreateDialog(savedInstanceState)
        // requestFeature only works before content is set, which is why it runs here and not after
        // the view exists.
        d.window?.requestFeature(Window.FEATURE_NO_TITLE)
        d.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        d.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        d.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(d.context, R.color.transparent)))

        // Applies the immersive flags again on every focus change of the decor view, because the
        // system can clear them.
        d.window?.decorView?.setOnFocusChangeListener { view, hasFocus ->
            view?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        return d
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_common, container, false)

        bodyLayout = view.findViewById(R.id.kds_common_dialog_body_layout)
        bodyLayout?.visibility = View.VISIBLE

        tvMessage = view.findViewById(R.id.kds_common_dilaog_tv_message)
        tvMessage?.visibility = View.GONE

        mSelectCountText = view.findViewById(R.id.selectCount_tv)
        mSelectCountText?.text = ""

        mButtonsingleLayout = view.findViewById(R.id.kds_common_dialog_single_button)
        mButtonsingleLayout?.visibility = View.VISIBLE

        mButtondoubleLayout = view.findViewById(R.id.kds_common_dialog_double_button)
        mButtondoubleLayout?.visibility = View.INVISIBLE

        arguments?.let { it ->
            view.findViewById<TextView>(R.id.kds_common_dialog_tv_title).also { titleView ->
                titleView.text = it.getString(TITLE_KEY)
            }
        }
        // arguments!! requires creation through newInstance; without arguments this throws.
        val transaction = childFragmentManager.beginTransaction()
        // A recreated dialog gets its picker back from the child manager.
        if (savedInstanceState == null) transaction.add(
            R.id.kds_common_dialog_body_layout,
            KdsSelectPrinterModeDialog.newInstance(arguments!!.getInt(MENU_PRINTER_MODE))
        )
        // commitNow runs at once, so the picker is attached before the view is returned; with
        // nothing added it commits an empty transaction.
        transaction.commitNow()

        closesingleButton = view.findViewById(R.id.kds_common_dialog_btn_confirm)
        // Confirm only asks to close and reports no mode.
        closesingleButton?.setOnClickListener {
            listener?.onCloseCallback()
        }

        return view
    }

}
