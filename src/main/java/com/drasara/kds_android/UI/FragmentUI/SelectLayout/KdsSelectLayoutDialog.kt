/*
 * Lists four display layouts as buttons, marks the one currently stored in GlobalDataManager, and
 * reports a tapped choice to the parent fragment. onAttach binds the parent as listener and throws
 * if the parent cannot take that role. A tap runs startAnim, which plays a ripple animator on the
 * button and calls onChangeLayout only when the animation ends. onDetach clears the listener, so
 * an animation that finishes after detachment reports nothing.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectLayout

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R

class KdsSelectLayoutDialog : Fragment() {
    protected var listener: OnDialogFragmentInteractionListener? = null
    var mLayoutButton1: Button? = null
    var mLayoutButton2: Button? = null
    var mLayoutButton4: Button? = null
    var mLayoutButton5: Button? = null
    var mLayoutButtonImage1: ImageView? = null
    var mLayoutButtonImage2: ImageView? = null
    var mLayoutButtonImage3: ImageView? = null
    var mLayoutButtonImage4: ImageView? = null
    var mIsExecution = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kds_select_layout_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mLayoutButton1 = view.findViewById(R.id.layoutbutton1)
        mLayoutButton2 = view.findViewById(R.id.layoutbutton2)
        mLayoutButton4 = view.findViewById(R.id.layoutbutton4)
        mLayoutButton5 = view.findViewById(R.id.layoutbutton5)

        mLayoutButtonImage1 = view.findViewById(R.id.select01)
        mLayoutButtonImage2 = view.findViewById(R.id.select02)
        mLayoutButtonImage3 = view.findViewById(R.id.select03)
        mLayoutButtonImage4 = view.findViewById(R.id.select04)

        // Layout IDs are 0, 1, 3 and 4, matched to buttons 1, 2, 4 and 5; ID 2 has no button. For
        // those four values exactly one marker shows. For example, type 3 shows select03 and hides
        // the rest, and any other value hides every marker.
        val nLayoutType = GlobalDataManager.instance.GetDisplayLayoutType()
        if(nLayoutType == 0) mLayoutButtonImage1?.setVisibility(View.VISIBLE)
        else mLayoutButtonImage1?.setVisibility(View.GONE)
        if(nLayoutType == 1) mLayoutButtonImage2?.setVisibility(View.VISIBLE)
        else mLayoutButtonImage2?.setVisibility(View.GONE)
        if(nLayoutType == 3) mLayoutButtonImage3?.setVisibility(View.VISIBLE)
        else mLayoutButtonImage3?.setVisibility(View.GONE)
        if(nLayoutType == 4) mLayoutButtonImage4?.setVisibility(View.VISIBLE)
        else mLayoutButtonImage4?.setVisibility(View.GONE)

        // Each button passes its layout ID to startAnim. The !! holds because the click listener
        // is only set when the button was found.
        mLayoutButton1?.setSafeClickListener {  startAnim(mLayoutButton1!!, 0) }
        mLayoutButton2?.setSafeClickListener {  startAnim(mLayoutButton2!!, 1) }

        mLayoutButton4?.setSafeClickListener {  startAnim(mLayoutButton4!!, 3) }
        mLayoutButton5?.setSafeClickListener {  startAnim(mLayoutButton5!!, 4) }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        mIsExecution = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The panel must be added as a child of a fragment that implements the interface, as
        // KdsLayoutSelectLayout does; added any other way, attaching throws at once.
        if (parentFragment is OnDialogFragmentInteractionListener) {
            listener = this.parentFragment as OnDialogFragmentInteractionListener?
        } else {
            throw RuntimeException("$parentFragment must implement OnDialogFragmentInteractionListener")
        }
    }

    interface OnDialogFragmentInteractionListener {
        fun onChangeLayout(layoutID: Int)
    }

    /**
     * Each call loads its own animator instance, so the listener added below belongs to this tap
     * only and reports this button's layout.
     */
    fun startAnim(button: Button, layout: Int){

        val animator = AnimatorInflater.loadAnimator(context, R.animator.wait_ripple)
        animator.setTarget(button)
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator){
            }
            // Reporting on end and not on click lets the ripple finish before the host closes the
            // dialog. The null check skips the report once onDetach has cleared listener.
            override fun onAnimationEnd(animation: Animator) {
                if (listener != null) {
                    listener?.onChangeLayout(layout)
                }
            }
            override fun onAnimationCancel(animation: Animator){
            }

            override fun onAnimationRepeat(animation: Animator){
            }
        })
    }

    companion object {
        /**
         * Takes no arguments; the panel reads its state from GlobalDataManager and its parent.
         */
        fun newInstance(): KdsSelectLayoutDialog = KdsSelectLayoutDialog()
    }
}
