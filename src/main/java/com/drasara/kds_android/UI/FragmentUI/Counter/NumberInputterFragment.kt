/*
 * Provides a numeric keypad fragment whose digit and clear buttons forward presses to a
 * NumberInputCallback; it holds no entered value itself. Every handler is bound in onViewCreated,
 * which also sets the amount status that useDecimal and getAmount read, so those helpers only work
 * once the view exists. The companion factory builds a keypad and places it into a container
 * through either an activity's or a parent fragment's fragment manager.
 */
package com.drasara.kds_android.UI.FragmentUI.Counter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.drasara.kds_android.R

open class NumberInputterFragment : Fragment() {
    /**
     * Every button press goes through this callback; while it is null, taps are ignored.
     */
    var listener: NumberInputCallback? = null
    /**
     * Set only in onViewCreated, always to "0" there; because it is private lateinit, useDecimal
     * and getAmount throw if called before the view is created.
     */
    private lateinit var amountStatus: String

    interface NumberInputCallback {
        fun onInputNumber(number: Char)
        fun onInputClear()
    }

    /**
     * Any status other than "0" counts as decimal mode.
     */
    protected fun useDecimal(): Boolean {
        return amountStatus != "0"
    }

    /**
     * Maps "1", "2" and "3" to their integers; every other status, "0" included, gives 0.
     */
    protected fun getAmount(): Int {
        when (amountStatus) {
            "1" -> return 1
            "2" -> return 2
            "3" -> return 3
        }

        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        amountStatus = "0"

        view.findViewById<TextView>(R.id.sr_number_inputter_btn0)
            .setOnClickListener {
                listener?.onInputNumber('0')
            }
        // Looked up null-safely, so a layout without this button still works, while the other
        // buttons are assumed present. Its role is fixed once from useDecimal at setup, so a later
        // status change would not rebind it.
        view.findViewById<TextView>(R.id.sr_number_inputter_btn00)
            ?.let { tvBtn00 ->
                if (useDecimal()) {
                    tvBtn00.text = PERIOD_CHAR.toString()
                    tvBtn00.setOnClickListener {
                        listener?.onInputNumber(PERIOD_CHAR)
                    }
                } else {
                    // Sends two separate '0' presses, so the listener sees two inputs rather than
                    // one two-digit entry.
                    tvBtn00.setOnClickListener {
                        listener?.onInputNumber('0')
                        listener?.onInputNumber('0')
                    }
                }
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn1)
            .setOnClickListener {
                listener?.onInputNumber('1')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn2)
            .setOnClickListener {
                listener?.onInputNumber('2')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn3)
            .setOnClickListener {
                listener?.onInputNumber('3')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn4)
            .setOnClickListener {
                listener?.onInputNumber('4')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn5)
            .setOnClickListener {
                listener?.onInputNumber('5')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn6)
            .setOnClickListener {
                listener?.onInputNumber('6')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn7)
            .setOnClickListener {
                listener?.onInputNumber('7')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn8)
            .setOnClickListener {
                listener?.onInputNumber('8')
            }
        view.findViewById<TextView>(R.id.sr_number_inputter_btn9)
            .setOnClickListener {
                listener?.onInputNumber('9')
            }

        // Clearing uses its own callback instead of being sent as a character.
        view.findViewById<TextView>(R.id.sr_number_inputter_btn_c)
            .setOnClickListener {
                listener?.onInputClear()
            }
    }

    companion object {
        const val PERIOD_CHAR = '.'

        /**
         * Uses the activity's support fragment manager, for a keypad placed in the activity's own
         * layout.
         */
        fun createInstance(activity: AppCompatActivity, replaceId: Int): NumberInputterFragment {
            return createInstance(activity.supportFragmentManager, replaceId)
        }

        /**
         * Uses the child fragment manager, so the keypad lives and is removed together with the
         * parent fragment.
         */
        fun createInstance(fragment: Fragment, replaceId: Int): NumberInputterFragment {
            return createInstance(fragment.childFragmentManager, replaceId)
        }

        /**
         * Replaces whatever occupies the replaceId container. Commit is asynchronous, so the
         * returned fragment has no view yet and listener can be set before its buttons are bound.
         * With a null manager the fragment is created but never attached.
         */
        private fun createInstance(fm: FragmentManager?, replaceId: Int): NumberInputterFragment {
            return NumberInputterFragment().apply {
                fm?.beginTransaction()
                    ?.replace(replaceId, this)
                    ?.commit()
            }
        }
    }
}
