/*
 * Shows a dialog that reuses the common dialog layout with a title, one close button and a
 * kd-number picker fragment nested in its body. The picker reports the chosen index through
 * onSelectKdNo, and this dialog passes it on to the caller's LayoutSelectKdNoCallback. The close
 * button reports through onCloseCallback on the same callback. Both paths do nothing while
 * listener is null, so the caller must set it after newInstance.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectKdNo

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

class KdsLayoutSelectKdNo : BaseDialogFragment(), KdsSelectKdNoDialog.OnDialogFragmentInteractionListener {

    private var tvMessage: TextView? = null
    private var mSelectCountText: TextView? = null
    private var bodyLayout: ConstraintLayout? = null
    private var mButtonsingleLayout: ConstraintLayout? = null
    private var closesingleButton: Button? = null
    private var mButtondoubleLayout: ConstraintLayout? = null
    /**
     * Set by the caller and not kept in arguments, so a dialog recreated by the system has a null
     * listener until it is set again. Until then, selections and close clicks are dropped.
     */
    var listener: LayoutSelectKdNoCallback? = null

    /**
     * The picker calls this with the kd_list index of the pressed entry. The index is passed on
     * unchanged.
     */
    override fun onSelectKdNo(kd: Int) {
        listener?.onSelectKdNo(kd)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Runs before super.onCreateDialog so that the style applies to the dialog being built
        // there.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature has to be requested before any content is set, which is why it is
            // done here and not in onCreateView.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            // Hides the navigation bar in sticky immersive mode. The focus listener below sets the
            // same flags again each time focus changes.
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            // The dialog window does not take input focus, so it does not take focus away from the
            // window behind it.
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        R.color.transparent
                    )
                )
            )
            window?.decorView?.setOnFocusChangeListener { view, _ ->
                view?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is ignored, and the inflated common layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_common, container, false).apply {
            bodyLayout = findViewById(R.id.kds_common_dialog_body_layout)
            bodyLayout?.let {
                it.visibility = View.VISIBLE
            }
            tvMessage = findViewById(R.id.kds_common_dilaog_tv_message)
            tvMessage?.let {
                it.visibility = View.GONE
            }
            mSelectCountText = findViewById(R.id.selectCount_tv)
            mSelectCountText?.let {
                it.text = ""
            }

            mButtonsingleLayout = findViewById(R.id.kds_common_dialog_single_button)
            mButtonsingleLayout?.let {
                it.visibility = View.VISIBLE
            }
            // INVISIBLE hides the two-button row but keeps its space in the layout, which GONE
            // would not.
            mButtondoubleLayout = findViewById(R.id.kds_common_dialog_double_button)
            mButtondoubleLayout?.let {
                it.visibility = View.INVISIBLE
            }

            // If there are no arguments, the title keeps its layout text. The cast throws if that
            // view is not a TextView.
            arguments?.let {
                (findViewById<View>(R.id.kds_common_dialog_tv_title) as TextView).text =
                    it.getString(TITLE_KEY)
            }

            // commitNow attaches the picker right away; its onAttach throws unless this fragment,
            // as parent, implements OnDialogFragmentInteractionListener. A recreated dialog gets
            // its picker back from the child manager.
            if (savedInstanceState == null) this@KdsLayoutSelectKdNo.childFragmentManager.beginTransaction()
                .apply {
                    add(R.id.kds_common_dialog_body_layout, KdsSelectKdNoDialog.newInstance())
                    commitNow()
                }

            // The confirm button works as the close button. It only notifies the listener and does
            // not dismiss the dialog, so the caller has to do that.
            closesingleButton = findViewById(R.id.kds_common_dialog_btn_confirm)
            closesingleButton?.let {
                it.setOnClickListener {
                    if (null != listener) {
                        listener?.onCloseCallback()
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to receive the selected kd_list index and the close event.
     */
    interface LayoutSelectKdNoCallback {
        fun onSelectKdNo(kd: Int)
        fun onCloseCallback()
    }

    companion object {
        const val TITLE_KEY = "title"

        /**
         * Keeps the title in arguments so it is still there when the fragment is recreated.
         */
        fun newInstance(title: String) =
            KdsLayoutSelectKdNo().apply {
                arguments = Bundle().apply {
                    putString(TITLE_KEY, title)
                }
            }
    }
}
