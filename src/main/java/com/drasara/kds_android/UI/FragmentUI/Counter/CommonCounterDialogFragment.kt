/*
 * Shows a count-editing dialog with a title, an optional subtitle, a count TextView filled by a
 * NumberInputterInsertTextViewFragment keypad child, and a confirm button. newInstance stores the
 * title, subtitle and starting count in arguments. onCreateView reads them, binds the keypad to
 * the TextView, seeds it with the count and, on confirm, passes the keypad's long value to
 * listener. The window itself is set up earlier, in onCreateDialog, before the view is built.
 */
package com.drasara.kds_android.UI.FragmentUI.Counter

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
import androidx.core.content.ContextCompat
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.Dialog.BaseDialogFragment

open class CommonCounterDialogFragment : BaseDialogFragment() {
    /**
     * Assigned in onCreateView on both paths, either as a new child or as the one the child
     * manager restored; being lateinit, reading it before then throws.
     */
    protected lateinit var numberInputter: NumberInputterInsertTextViewFragment
    private lateinit var tvCount: TextView
    /**
     * Overwritten from COUNT_KEY when arguments exist, where a missing key reads as 0 through
     * Bundle.getLong; without arguments it keeps whatever it holds, 0 by default, and subclasses
     * may preset it.
     */
    protected var initialCount: Long = 0
    /**
     * A plain field, so it is not part of saved fragment state; after the fragment is recreated it
     * is null until set again, and then confirm does nothing.
     */
    var listener: EditCountCallback? = null
    interface EditCountCallback {
        fun onEditedCount(count: Long)
    }

    /**
     * Both settings are copied into the keypad only in onCreateView, so they must be set before
     * the view is created; later changes never reach the keypad.
     */
    var limitNumber: Long = -1 //選填
    var maxLength: Int = 8 //選填

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style has to be set before super.onCreateDialog builds the dialog, since the theme
        // is applied when the dialog is constructed.
        setStyle(
            STYLE_NORMAL, R.style.DialogStyle)
        val dialog = super.onCreateDialog(savedInstanceState)

        // requestFeature must run before any content is attached to the window, which is why it
        // happens here and not after the view exists.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window
            ?.decorView
            ?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The window never takes key input focus, so key events go to the focusable window behind
        // it instead of this dialog.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(dialog.context, R.color.transparent)))

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_common_counter, container, false)

        // The keypad child is created and added only when there is no saved state; otherwise the
        // child manager has restored it.
        if (savedInstanceState == null) {
            numberInputter = NumberInputterInsertTextViewFragment(true)

            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.sr_common_counter_fragment, numberInputter)
            transaction.commit()
        } else numberInputter = childFragmentManager.findFragmentById(R.id.sr_common_counter_fragment) as NumberInputterInsertTextViewFragment
        tvCount = view.findViewById(R.id.sr_common_counter_tv_count)
        // Rebound on both creation paths because tvCount is a fresh view each time the layout is
        // inflated; the keypad writes its digits there.
        numberInputter.targetTextView = tvCount
        numberInputter.inputMode = NumberInputterInsertTextViewFragment.InputMode.NumberOnly
        numberInputter.limitNumber = limitNumber
        numberInputter.maxLength = maxLength
        numberInputter.clearValue = "0"

        arguments?.let {
            view.findViewById<TextView>(R.id.sr_common_counter_tv_title)
                .text = it.getString(TITLE_KEY)
            val tvSubtitle = view.findViewById<TextView>(R.id.sr_common_counter_tv_subtitle)
            val subtitle = it.getString(SUBTITLE_KEY)
            // A null or empty subtitle hides the line, which includes the two-argument
            // newInstance, since it never stores a subtitle.
            if (subtitle.isNullOrEmpty()) {
                tvSubtitle.visibility = View.GONE
            } else {
                tvSubtitle.visibility = View.VISIBLE
                tvSubtitle.text = subtitle
            }

            initialCount = it.getLong(COUNT_KEY)
        } ?: run {
            view.findViewById<TextView>(R.id.sr_common_counter_tv_subtitle)
                .visibility = View.GONE
        }
        // Called on every view creation, including after a restore, always with initialCount from
        // the arguments.
        numberInputter.setValue(initialCount)

        val btnConfirm = view.findViewById<Button>(R.id.sr_common_counter_btn_confirm).apply {
            text = "確定"
        }

        // Only reports the value; this handler neither dismisses the dialog nor checks the number,
        // leaving both to the listener.
        btnConfirm.setSafeClickListener {
            listener?.onEditedCount(numberInputter.getLongValue())
        }

        return view
    }

    companion object {
        const val TITLE_KEY = "title"
        /**
         * Private, unlike the other keys, so a subtitle can be supplied only through the
         * three-argument newInstance.
         */
        private const val SUBTITLE_KEY = "subtitle"
        const val COUNT_KEY = "count"
        const val TAG = "sr_common_counter_dialog"

        fun newInstance(title: String, count: Long): CommonCounterDialogFragment {
            val frg = CommonCounterDialogFragment()
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            args.putLong(COUNT_KEY, count)
            frg.arguments = args

            return frg
        }

        fun newInstance(title: String?, subtitle: String?, count: Long): CommonCounterDialogFragment {
            val frg = CommonCounterDialogFragment()
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            args.putString(SUBTITLE_KEY, subtitle)
            args.putLong(COUNT_KEY, count)
            frg.arguments = args

            return frg
        }
    }
}
