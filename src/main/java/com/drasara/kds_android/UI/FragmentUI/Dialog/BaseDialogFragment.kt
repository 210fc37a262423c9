/*
 * Builds a borderless, full-screen, immersive dialog whose ConstraintLayout root becomes a
 * transparent backdrop that centres its first child and dismisses the dialog when tapped.
 * Subclasses call initDialog from onCreateDialog. The layout pass runs once per showing, from
 * onActivityCreated or onViewCreated, guarded by hasInitializedLayout. onDismiss clears that flag
 * and notifies the hosting activity or, failing that, the parent fragment.
 */
package com.drasara.kds_android.UI.FragmentUI.Dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.drasara.kds_android.R

open class BaseDialogFragment : DialogFragment()
{
    /**
     * When set, a backdrop tap dismisses through this object instead of through the fragment
     * itself.
     */
    var parentDialogUtil : DialogUtil? = null
    /**
     * Limits setupConstraintLayoutTree to one run, whichever lifecycle callback reaches it first;
     * onDismiss resets it.
     */
    private var hasInitializedLayout = false

    /**
     * Creates a window with no title, a hidden navigation bar and a transparent background, then
     * inflates resId as its content. It throws NullPointerException when the fragment has no
     * activity or context. With focusable false the window gets FLAG_NOT_FOCUSABLE, so it does not
     * take input focus.
     */
    protected fun initDialog(resId:Int, focusable:Boolean = false) : Dialog
    {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)

        val dialog = activity?.let { Dialog(it) } ?: throw NullPointerException()

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // The same immersive flags are reapplied on each focus change and again in onResume, so
        // the navigation bar stays hidden.
        dialog.window?.decorView?.setOnFocusChangeListener { v, hasFocus ->
            v?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(context?.let { ContextCompat.getColor(it, R.color.transparent) } ?: throw NullPointerException()))

        if (!focusable)
        {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }

        dialog.setContentView(resId)

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        if (hasInitializedLayout)
        {
            return
        }

        // The first child of android.R.id.content is the root view that initDialog inflated.
        val rootView = dialog?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

        setupConstraintLayoutTree(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        if (hasInitializedLayout)
        {
            return
        }

        setupConstraintLayoutTree(view)
    }

    /**
     * Centring and the backdrop are applied only when the root and its first child are both
     * ConstraintLayouts; the window sizing and tap-to-dismiss steps run in every case. Example: a
     * card ConstraintLayout with no id gets a generated id and is constrained to all four edges of
     * its parent.
     */
    private fun setupConstraintLayoutTree(rootView : View?)
    {
        hasInitializedLayout = true

        if (rootView != null && rootView is ConstraintLayout)
        {
            for(i in 0 until rootView.childCount)
            {
                val v = rootView.getChildAt(i)

                // ConstraintSet addresses views by id, so every child needs one before clone and
                // connect run.
                if (v.id == View.NO_ID)
                {
                    v.id = View.generateViewId()
                }
            }

            val rootChild = rootView.getChildAt(0)

            if (rootChild is ConstraintLayout)
            {
                rootView.run {
                    // Making the root clickable lets it receive taps that miss the child;
                    // registerCancelCallback turns those taps into a dismiss.
                    this.isClickable = true
                    this.background = ColorDrawable((this@BaseDialogFragment.context?.let { ContextCompat.getColor(it, R.color.transparent) } ?: throw NullPointerException()) ?: throw NullPointerException())
                }

                val constraintSet = ConstraintSet()
                constraintSet.clone(rootView)

                rootChild.run {

                    val rootChild_bg = rootChild.background

                    if (rootChild_bg == null)
                    {
                        val white_color = this@BaseDialogFragment.context?.let {
                            ContextCompat.getColor(it, R.color.smcc_common_white)
                        } ?: throw NullPointerException()

                        rootChild.background = ColorDrawable((white_color))
                    }

                    // Because the child is clickable, taps on it are consumed here and never reach
                    // the backdrop's dismiss listener.
                    this.isClickable = true
                    // Connecting the opposite edges on both axes centres the child within the
                    // root.
                    constraintSet.connect(this.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    constraintSet.connect(this.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.connect(this.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    constraintSet.connect(this.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                }

                constraintSet.applyTo(rootView)
            }
        }

        extendBackground()
        registerCancelCallback(rootView)
    }

    // Stretches the dialog window to the full real display size
    private fun extendBackground()
    {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val size = Point()

        // getRealSize includes the area of the system bars, so the window also covers the hidden
        // navigation bar.
        wm.defaultDisplay.getRealSize(size)

        val lp = dialog?.window?.attributes

        lp?.width = size.x
        lp?.height = size.y

        dialog?.window?.attributes = lp
    }

    private fun registerCancelCallback(rootView : View?)
    {
        // Nothing is registered for a non-cancelable dialog, so backdrop taps then do nothing.
        if (isCancelable && rootView != null)
        {
            rootView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (parentDialogUtil == null) {
                            this@BaseDialogFragment.dismiss()
                        } else parentDialogUtil?.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Only one listener is told about the dismiss. The activity takes precedence, and the parent
     * fragment is told only when the activity is not an OnDismissListener.
     */
    override fun onDismiss(dialog: DialogInterface)
    {
        super.onDismiss(dialog)

        hasInitializedLayout = false

        val onDismissActivity = activity

        if (onDismissActivity is DialogInterface.OnDismissListener)
        {
            onDismissActivity.onDismiss(dialog)

            return
        }

        val onDismissParent = parentFragment

        if(onDismissParent is DialogInterface.OnDismissListener)
        {
            onDismissParent.onDismiss(dialog)

            return
        }
    }

    override fun onResume()
    {
        super.onResume()
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
