/*
 * Buffers keypad characters from the NumberInputterFragment base in a StringBuilder and mirrors
 * that buffer into an externally supplied TextView, formatted by the selected InputMode. Once the
 * view exists, onViewCreated registers the fragment as its own base-class listener, so key presses
 * arrive at onInputNumber and onInputClear, which forward accepted input to
 * additionalInputListener. Callers configure the instance returned by createInstance and read the
 * buffer back as a String, Long or BigDecimal.
 */
package com.drasara.kds_android.UI.FragmentUI.Counter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.drasara.kds_android.R

import java.math.BigDecimal

class NumberInputterInsertTextViewFragment(var layoutFlag : Boolean = true) : NumberInputterFragment(), NumberInputterFragment.NumberInputCallback {
    /**
     * Assigning a view either blanks it or, when initailValue is set, loads that value into the
     * buffer and arms resetInput so the first key press replaces it. For this to work,
     * initailValue must be set before this property. The loaded value is not written to the view
     * here.
     */
    var targetTextView : TextView? = null
        set(value) {
            field = value
            if (initailValue.isNullOrEmpty()) {
                field?.text = ""
            }
            else {
                stringBuilder.setLength(0)
                stringBuilder.append(initailValue)
                resetInput = true
            }
        }

    var initailValue : String? = null
    var passcodeTargetTextView = arrayListOf<TextView>()
    var resetInput : Boolean = false

    val stringBuilder = StringBuilder(16)

    /**
     * Empties the buffer and shows clearValue. Every passcode indicator is restored to its
     * placeholder at 40sp, whatever the current mode.
     */
    override fun onInputClear() {
        stringBuilder.setLength(0)
        targetTextView?.text = clearValue

        additionalInputListener?.onInputClear()

        if (passcodeTargetTextView.size >= 1) {
            val size = passcodeTargetTextView.size
            for (index in 0 until size) {
                passcodeTargetTextView[index].text = "ー"
                passcodeTargetTextView[index].setTextSize(40.0f)
            }
        }
    }

    enum class InputMode {
        Price,
        PriceWithoutSign,
        NumberOnly,
        Passcode,
        Custom
    }
    var inputMode = InputMode.Price
    var maxLength = 8
    /**
     * -1 means no cap. Any other value clamps NumberOnly and Custom input: with a limit of 500,
     * "50" then '9' gives "509", which is replaced by "500".
     */
    var limitNumber : Long = -1
    /**
     * Text shown whenever the buffer is emptied.
     */
    var clearValue = ""

    override fun onInputNumber(number: Char) {
        // The first key after an initailValue load discards that value instead of appending to it.
        if (resetInput) {
            stringBuilder.setLength(0)
            targetTextView?.text = clearValue
            resetInput = false
        }

        when (inputMode) {
            InputMode.Price, InputMode.PriceWithoutSign -> {
                targetTextView?.text = getPriceString(number)
            }
            InputMode.NumberOnly -> {
                if ((stringBuilder.length) + 1 > maxLength) {
                    return
                }

                // A lone "0" is replaced by the next digit ("0" then '7' gives "7"), and a second
                // '0' is ignored, so leading zeros never build up.
                if (stringBuilder.length == 1 && stringBuilder[0] == '0') {
                    if (number == '0') {
                        return
                    } else {
                        stringBuilder.deleteCharAt(0)
                    }
                }
                stringBuilder.append(number)

                if (limitNumber != (-1L)) {
                    if (stringBuilder.toString().toLong() > limitNumber) {
                        stringBuilder.setLength(0)
                        stringBuilder.append(limitNumber)
                    }
                }

                targetTextView?.text = stringBuilder.toString()
            }

            InputMode.Custom -> {
                if ((stringBuilder.length) + 1 > maxLength) {
                    return
                }
                stringBuilder.append(number)

                if (limitNumber != (-1L)) {
                    if (stringBuilder.toString().toLong() > limitNumber) {
                        stringBuilder.setLength(0)
                        stringBuilder.append(limitNumber)
                    }
                }

                // Shows whatever the callback derives from the buffer, while the buffer itself
                // keeps the raw digits.
                targetTextView?.text = customInputCallback?.onInputNumber(stringBuilder.toString())
            }

            InputMode.Passcode -> {
                if ((stringBuilder.length) + 1 > maxLength) {
                    return
                }
                stringBuilder.append(number)
                // Each accepted digit fills the box at its own position, so passcodeTargetTextView
                // needs at least maxLength entries. The digits never reach targetTextView.
                passcodeTargetTextView[stringBuilder.length - 1].text = "●"

                // Fires when the last box fills. Any later press stops at the length check above.
                if (stringBuilder.length == maxLength) {
                    customInputCallback?.onInputPasscode()
                }
            }
        }


        // Not reached when a length check above rejected the key.
        additionalInputListener?.onInputNumber(number)
    }


    fun isEmpty() : Boolean { return stringBuilder.isEmpty() }

    /**
     * Appends number to the buffer under price rules and returns the display text. Before a
     * decimal point exists, '.' on empty input becomes "0.", and a lone "0" is replaced by the
     * next digit. After the point, digits are accepted while the length plus getAmount() stays
     * within maxLength, and a second '.' is dropped.
     */
    private fun getPriceString(number: Char) : String {
        val pureInput = stringBuilder.toString()
        val indexOfDecimalPoint = pureInput.indexOf('.')
        if (indexOfDecimalPoint < 0) { // まだ小数点が入力されていない
            if (number == '.') {
                if (pureInput.isEmpty()) {
                    stringBuilder.append(0)
                }
                stringBuilder.append(number)
            }
            else {
                if (!useDecimal() && number == '0' && pureInput.isEmpty()) {
                    stringBuilder.append('0')
                }
                else {
                    if (stringBuilder.length == 1 && stringBuilder[0] == '0') {
                        stringBuilder.deleteCharAt(0)
                    }

                    // pureInput was read before the zero was removed, so "0" then '5' checks a
                    // length of 2 but stores only "5".
                    if (pureInput.length + 1 <= maxLength) {
                        stringBuilder.append(number)
                    }
                }
            }
        }
        else {
            if (number != '.') {
                if ((pureInput.length + getAmount()) <= maxLength) {
                    stringBuilder.append(number)
                }
            }
        }

        var priceText = stringBuilder.toString()
        if (priceText.isNotEmpty()) {
            var remove : Boolean
            // A trailing point stays in the buffer but is hidden from the display: "12." becomes
            // "12.0", and dropping the last two characters leaves "12".
            if (stringBuilder.isNotEmpty() && useDecimal() && stringBuilder[stringBuilder.length - 1] == '.') {
                remove = true
                priceText += "0"
            }
            else {
                remove = false
            }

            if (remove) { priceText = priceText.substring(0, priceText.length - 2) }
        }

        return priceText
    }

    /**
     * Unlike onInputClear, this does not notify additionalInputListener or reset the passcode
     * boxes.
     */
    fun reset() {
        stringBuilder.setLength(0)
        targetTextView?.text = clearValue
    }

    /**
     * An empty buffer reads as zero instead of failing to parse.
     */
    fun getBigDecimalValue() : BigDecimal {
        if (stringBuilder.toString().isEmpty()) {
            return BigDecimal.ZERO
        }

        return BigDecimal(stringBuilder.toString())
    }

    /**
     * Does not arm resetInput, so later key presses append to the value shown.
     */
    fun setValue(number: BigDecimal) {
        stringBuilder.setLength(0)
        stringBuilder.append(number)

        targetTextView?.text = stringBuilder.toString()
    }

    fun setValue(number: Long) {
        stringBuilder.setLength(0)
        stringBuilder.append(number)

        targetTextView?.text = stringBuilder.toString()
    }

    /**
     * An empty buffer gives 0. The buffer must hold only digits, because a decimal point makes
     * toLong throw.
     */
    fun getLongValue() : Long {
        if (stringBuilder.isEmpty()) {
            return 0
        }

        return stringBuilder.toString().toLong()
    }

    fun getStringValue() : String { return stringBuilder.toString() }

    var additionalInputListener : NumberInputCallback? = null
    var customInputCallback : CustomInputCallback? = null

    /**
     * Hooks for Custom and Passcode modes. The first turns the raw buffer into display text; the
     * second runs once a passcode reaches maxLength.
     */
    interface CustomInputCallback {
        fun onInputNumber(numberString: String) : String
        fun onInputPasscode()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Takes effect only if targetTextView was assigned before the view was created.
        targetTextView?.isCursorVisible = true
        // Routes the base fragment's key events to this fragment's onInputNumber and onInputClear.
        listener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view built by super is discarded, and this layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.number_inputer, container, false)
    }

    companion object {
        fun createInstance(activity : AppCompatActivity, replaceId: Int, layoutFlag: Boolean) : NumberInputterInsertTextViewFragment {
            val fragment = NumberInputterInsertTextViewFragment(layoutFlag)

            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(replaceId, fragment)
            // commit() runs asynchronously, so the returned fragment has no view yet. Callers can
            // configure it before onViewCreated runs.
            fragmentTransaction.commit()

            return fragment
        }
    }
}
