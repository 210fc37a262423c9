/*
 * Shows one button for a single kd entry, with its label and kd number read from the arguments set
 * by newInstance. A click plays the wait_ripple animator on the button. Only when the animation
 * ends is the kd number reported to the parent fragment through DownButton. onAttach requires the
 * parent to implement OnkdsKdNoButtonListener and throws otherwise.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectKdNo

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R

class kdsKdNoButton : Fragment() {
    /**
     * Held from onAttach until onDetach.
     */
    protected var mContext: Context? = null
    private var kdname = ""
    private var kdno = ""
    protected var listener: OnkdsKdNoButtonListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key makes getString return null, and toString then turns it into the text
            // "null".
            kdname = arguments!!.getString(KEY_KD_NAME).toString()
            kdno = arguments!!.getString(KEY_KD_NO).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_kds_kd_no_button,
            container, false
        )
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        mContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val buttonKd01 = view.findViewById<Button>(R.id.buttonKd01)
        buttonKd01.text = kdname
        // The press is not reported here. It waits for the animation to end.
        buttonKd01.setSafeClickListener {
            startAnim(buttonKd01)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        if (parentFragment !is OnkdsKdNoButtonListener) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        } else {
            listener = parentFragment as OnkdsKdNoButtonListener?
        }
    }

    interface OnkdsKdNoButtonListener {
        fun DownButton(kdno: String)
    }

    fun startAnim(button: View) {
        val valueAnimator =
            AnimatorInflater.loadAnimator(context, R.animator.wait_ripple)
        valueAnimator.setTarget(button)
        valueAnimator.start()
        // The listener is added after start(), so the empty onAnimationStart may already have been
        // skipped. onAnimationEnd still arrives later.
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // If the fragment was detached before the animation ended, listener is null and
                // the press is dropped.
                if (null != listener) {
                    listener?.DownButton(kdno)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    companion object {
        private const val KEY_KD_NO = "kdnon"
        private const val KEY_KD_NAME = "kdnoname"

        /**
         * butonno is stored under KEY_KD_NO as the value reported on press. kdname is stored under
         * KEY_KD_NAME as the button text.
         */
        fun newInstance(butonno: String, kdname: String) =
            kdsKdNoButton().apply {
                arguments = Bundle().apply {
                    putString(KEY_KD_NAME, kdname)
                    putString(KEY_KD_NO, butonno)
                }
            }
    }
}
