/*
 * Shows two printer-mode entries, marks the one matching the mode passed in, and reports a tapped
 * entry to its parent fragment after a ripple animation. onAttach requires the parent fragment to
 * implement OnDialogFragmentInteractionListener and throws otherwise. onViewCreated reads the
 * mode, shows the matching check mark and wires each button to startAnim with a fixed index. The
 * animation's end handler passes that index to the listener, which onDetach clears, so an
 * animation ending after detach reports nothing.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectPrinterMode

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R

class KdsSelectPrinterModeDialog: Fragment() {
    /** printer mode */
    private var mButton01: Button?= null
    private var mButton02: Button?= null
    private var mButton04Layout: ConstraintLayout?= null
    private var mButton04LayoutLine: ImageView?= null
    private var mSelect01: ImageView?= null
    private var mSelect02: ImageView?= null
    /**
     * Only 0 and 1 have a mark; any other value leaves both marks hidden.
     */
    var printermode = 0
    var mIsExecution = false
    protected var listener: OnDialogFragmentInteractionListener? = null
    companion object {
        private var KEY_PRINTER_MODE: String = "PRINTER_MODE"
        fun newInstance(mode: Int): KdsSelectPrinterModeDialog {
            return KdsSelectPrinterModeDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_PRINTER_MODE, mode)
                }
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kds_select_printer_mode_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt returns 0 when the key is absent, which marks the first entry.
        this.printermode = arguments!!.getInt(KEY_PRINTER_MODE)
        /** printer mode */
        mButton01 = view.findViewById(R.id.cookingbutton1)
        mButton02 = view.findViewById(R.id.cookingbutton2)
        mSelect01 = view.findViewById(R.id.select01)
        mSelect02 = view.findViewById(R.id.select02)
        mButton04Layout = view.findViewById(R.id.deshapped_layout)
        mButton04LayoutLine = view.findViewById(R.id.lineImage05)

        // Both marks are hidden first so that at most one shows.
        mSelect01?.visibility = View.GONE
        mSelect02?.visibility = View.GONE


        // For example, mode 1 shows mSelect02 and leaves mSelect01 gone; mode 5 matches no branch
        // and shows neither.
        when(printermode) {
            0-> {
                mSelect01?.visibility = View.VISIBLE
            }
            1-> {
                mSelect02?.visibility = View.VISIBLE
            }
        }

        mButton01?.let {
            // The first button always reports 0 and the second 1, matching the marks above.
            it.setSafeClickListener {
                startAnim(mButton01!!, 0)
            }
        }
        mButton02?.let {
            it.setSafeClickListener {
                startAnim(mButton02!!, 1)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mIsExecution = false
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checks the parent fragment, not the context, so this must be added as a child of a
        // fragment that implements the interface, as KdsLayoutSelectPrinterMode does.
        if (parentFragment is OnDialogFragmentInteractionListener) {
            listener = parentFragment as OnDialogFragmentInteractionListener
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    /**
     * The choice is reported only when the ripple ends, not at the tap, so a cancelled or
     * unfinished animation reports nothing.
     */
    fun startAnim(button: View, index: Int) {
        val animator = AnimatorInflater.loadAnimator(this.context, R.animator.wait_ripple)
        animator.setTarget(button)
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // An index of -1 suppresses the report; the null check covers an animation that
                // ends after onDetach.
                if (index != -1) {
                    if(listener != null) {
                        listener!!.onSelectPrinterMode(index)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }

    interface OnDialogFragmentInteractionListener {
        fun onSelectPrinterMode(mode: Int)
    }
}
