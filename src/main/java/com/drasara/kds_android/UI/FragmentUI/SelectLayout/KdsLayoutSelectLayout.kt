/*
 * Shows a titled, transparent, immersive dialog that embeds KdsSelectLayoutDialog as its body
 * panel and passes the panel's choice outward. The child reports a pick through onChangeLayout.
 * This class passes that pick to its own listener and then sends onCloseCallback, while the
 * confirm button sends only onCloseCallback. The caller must set listener itself, because
 * newInstance stores only the title; while listener is null, picks and closes go nowhere.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectLayout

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

class KdsLayoutSelectLayout : BaseDialogFragment() , KdsSelectLayoutDialog.OnDialogFragmentInteractionListener {

    var listener: LayoutSelectLayoutCallback? = null

    private var tvMessage: TextView? = null
    private var bodyLayout: ConstraintLayout? = null
    private var mButtonsingleLayout: ConstraintLayout? = null
    private var mButtondoubleLayout: ConstraintLayout? = null
    private var mSelectCountText: TextView? = null

    private var closesingleButton: Button? = null


    interface LayoutSelectLayoutCallback {
        fun onChangeLayout(layoutID: Int)
        fun onCloseCallback()
    }

    /**
     * Called by the embedded panel after its button animation ends. The host gets the new layout
     * first and the close request second, so it can apply the choice before it tears the dialog
     * down.
     */
    override fun onChangeLayout(layoutID: Int) {
        listener?.onChangeLayout(layoutID)
        listener?.onCloseCallback()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // setStyle only takes effect if it runs before the base class builds the dialog, so it
        // comes ahead of super.onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)

        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before any content is set on the window, which is why it
        // happens here and not in onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // With FLAG_NOT_FOCUSABLE the window never takes key input focus, and touches outside it
        // pass to the windows behind.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // The transparent window background lets only the inflated layout's own shapes show.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    dialog.context,
                    R.color.transparent
                )
            )
        )

        // Re-apply immersive mode whenever focus changes
        dialog.window?.decorView?.setOnFocusChangeListener { v, _ ->
            v?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.dialog_common, container, false)

        bodyLayout = view.findViewById(R.id.kds_common_dialog_body_layout)
        @Suppress("DEPRECATION")
        bodyLayout?.setVisibility(View.VISIBLE)

        tvMessage = view.findViewById(R.id.kds_common_dilaog_tv_message)
        @Suppress("DEPRECATION")
        tvMessage?.setVisibility(View.GONE)

        mSelectCountText = view.findViewById(R.id.selectCount_tv)
        mSelectCountText?.setText("")

        mButtonsingleLayout = view.findViewById(R.id.kds_common_dialog_single_button)
        // The shared dialog layout has a single-button bar and a double-button bar. Only the
        // single confirm bar is shown, and INVISIBLE keeps the space of the double bar reserved in
        // the layout.
        @Suppress("DEPRECATION")
        mButtonsingleLayout?.setVisibility(View.VISIBLE)
        mButtondoubleLayout = view.findViewById(R.id.kds_common_dialog_double_button)
        @Suppress("DEPRECATION")
        mButtondoubleLayout?.setVisibility(View.INVISIBLE)

        // Without arguments, as when the dialog is built without newInstance, the title keeps
        // whatever the layout sets.
        val args = this.arguments
        if (args != null) {
            val title : TextView = view.findViewById(R.id.kds_common_dialog_tv_title)
            title.text = args.getString(TITLE_KEY)
        }

        val transaction = childFragmentManager.beginTransaction()
        // A recreated dialog gets its panel back from the child manager.
        if (savedInstanceState == null) transaction.add(R.id.kds_common_dialog_body_layout, KdsSelectLayoutDialog.newInstance())
        // commitNow attaches the panel synchronously, so it exists before the view is returned; on
        // recreation the transaction is empty and commits nothing.
        transaction.commitNow()

        closesingleButton = view.findViewById(R.id.kds_common_dialog_btn_confirm)
        closesingleButton?.setOnClickListener {
            listener?.onCloseCallback()
        }

        return view
    }

    companion object {
        const val TITLE_KEY = "title"

        /**
         * Stores the title under TITLE_KEY for onCreateView to read.
         */
        fun newInstance(title:String): KdsLayoutSelectLayout {
            val dialog = KdsLayoutSelectLayout()
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            dialog.arguments = args
            return dialog
        }
    }
}
