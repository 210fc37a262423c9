/*
 * Shows a confirmation dialog with a title, a message and either a cancel/OK pair or a single
 * confirm button, using BaseDialogFragment's full-screen layout. A companion factory stores the
 * texts in the arguments bundle and sets dialogMode. onCreateDialog reads both, wires the visible
 * buttons to the caller's listeners and applies fixed labels when isMultilingual is true. Last, it
 * restyles the OK button for the warning variant. Every showing goes through the single-argument
 * show, which uses TAG.
 */
package com.drasara.kds_android.UI.FragmentUI.Dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.drasara.kds_android.R

class CommonDialogFragment : BaseDialogFragment()
{
    /**
     * Double shows the cancel and OK buttons; Single shows only the confirm button.
     */
    enum class Mode
    {
        Double,
        Single
    }

    enum class TextAlignment(val gravity : Int)
    {
        /**
         * CENTER_VERTICAL carries no horizontal gravity, so the text is centred vertically and
         * stays at the left edge.
         */
        Left(Gravity.CENTER_VERTICAL),
        Center(Gravity.CENTER)
    }

    var isMultilingual : Boolean = true
        set(value)
        {
            field = value
        }

    var useCloseButton : Boolean = true
        set(value)
        {
            field = value
        }

    /**
     * This is read only in onCreateDialog, so it must be set before the dialog is created. It is a
     * plain field and is not stored in the arguments.
     */
    var dialogMode : Mode = Mode.Double
        set(value)
        {
            field = value
        }

    var messageAlignment = TextAlignment.Left
        set(value)
        {
            field = value
        }

    /**
     * These are read at click time, so they may be assigned after the dialog is created; a null
     * listener makes its button do nothing. Each receives this fragment's dialog and the clicked
     * button's resource id as the which argument.
     */
    var cancelListener: DialogInterface.OnClickListener? = null
    var okListener: DialogInterface.OnClickListener? = null
    var confirmListener: DialogInterface.OnClickListener? = null

    var title_ha_co: TextView? = null
    var body_ha_co: TextView? = null
    var button_ha_co: Button? = null

    var title : TextView? = null
    var body : TextView? = null
    var button : Button? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        super.onCreateDialog(savedInstanceState)

        val dialog = initDialog(R.layout.dialog_common, false)

        val _double_button_constraint_layout = dialog.findViewById<ConstraintLayout>(R.id.kds_common_dialog_double_button)
        val _single_button_constraint_layout = dialog.findViewById<ConstraintLayout>(R.id.kds_common_dialog_single_button)

        when(dialogMode)
        {
            Mode.Double -> {

                _double_button_constraint_layout.visibility = View.VISIBLE
                // INVISIBLE rather than GONE, so the hidden button row still takes up its space in
                // the layout.
                _single_button_constraint_layout.visibility = View.INVISIBLE

                val cancel = _double_button_constraint_layout.findViewById<Button>(R.id.kds_common_dialog_btn_cancel)

                cancel.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        cancelListener?.onClick(this@CommonDialogFragment.dialog, R.id.kds_common_dialog_btn_cancel)
                    }
                })

                val ok = _double_button_constraint_layout.findViewById<Button>(R.id.kds_common_dialog_btn_ok)

                ok.setOnClickListener((object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        okListener?.onClick(this@CommonDialogFragment.dialog, R.id.kds_common_dialog_btn_ok)
                    }
                }))
            }

            Mode.Single -> {
                _double_button_constraint_layout.visibility = View.INVISIBLE
                _single_button_constraint_layout.visibility = View.VISIBLE

                val confirm = _single_button_constraint_layout.findViewById<Button>(R.id.kds_common_dialog_btn_confirm)

                confirm.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        confirmListener?.onClick(this@CommonDialogFragment.dialog, R.id.kds_common_dialog_btn_confirm)
                    }
                })
            }
        }

        dialog.findViewById<TextView>(R.id.kds_common_dialog_tv_title).run{
            this.text = this@CommonDialogFragment.arguments?.getString(TITLE_KEY)
        }

        dialog.findViewById<TextView>(R.id.kds_common_dilaog_tv_message).run{
            this.text = this@CommonDialogFragment.arguments?.getString(MESSAGE_KEY) ?: null
            // The gravity comes from messageAlignment, which therefore must also be set before the
            // dialog is created.
            this.gravity = messageAlignment.gravity
        }

        // This replaces whatever button labels the layout defines with fixed strings.
        if (isMultilingual)
        {
            this.setMultilingual(dialog)
        }

        // The warning factory's text goes on the OK button, in the warning red, after the labels.
        this.arguments?.getString(WARNING_STYLE_BUTTON_KEY)?.let { warn ->
            dialog.findViewById<Button>(R.id.kds_common_dialog_btn_ok).run {
                this.text = warn
                this.setTextColor(Color.parseColor("#D9534F"))
            }
        }

        return dialog
    }

    /**
     * Labels all three buttons in either mode, because the hidden row is still part of the view
     * tree.
     */
    fun setMultilingual(dialog : Dialog)
    {
        val cancelBtn = dialog.findViewById<Button>(R.id.kds_common_dialog_btn_cancel)
        cancelBtn.run {
            this.text = "キャンセル"
        }
        val okBtn = dialog.findViewById<Button>(R.id.kds_common_dialog_btn_ok)
        okBtn.run {
            this.text = "OK"
        }

        val confirmBtn = dialog.findViewById<Button>(R.id.kds_common_dialog_btn_confirm)
        confirmBtn.run {
            this.text = "OK"
        }
    }

    /**
     * The tag passed in is ignored; every showing is registered under TAG.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        this.show(manager)
    }

    fun show(manager: FragmentManager?)
    {
        // With a null manager, show does nothing and reports nothing.
        if (manager != null)
        {
            super.show(manager, TAG)
        }
    }

    companion object
    {
        const val TAG = "kds_common_dialog"

        const val TITLE_KEY = "title"
        const val MESSAGE_KEY = "message"

        const val WARNING_STYLE_BUTTON_KEY = "warning_style_btn_text"

        // Example: newInstance_Double("Delete", "Remove item?") stores both strings under
        // TITLE_KEY and MESSAGE_KEY. The dialog then shows the cancel and OK buttons.
        fun newInstance_Double(title : String, message : String) : CommonDialogFragment {
            return CommonDialogFragment().apply {

                val args = Bundle()

                args.putString(TITLE_KEY, title)
                args.putString(MESSAGE_KEY, message)
                this.arguments = args

                this.dialogMode = Mode.Double
            }
        }

        // Example: with warnBtnText "Delete", the OK button reads "Delete" instead of its fixed
        // label, and the cancel button keeps its own label.
        fun newInstance_Double_Warning(title : String, message : String, warnBtnText: String) : CommonDialogFragment {
            return CommonDialogFragment().apply {

                val args = Bundle()

                args.putString(TITLE_KEY, title)
                args.putString(MESSAGE_KEY, message)
                args.putString(WARNING_STYLE_BUTTON_KEY, warnBtnText)
                this.arguments = args

                this.dialogMode = Mode.Double
            }
        }

        // The dialog has one confirm button, whose clicks go to confirmListener.
        fun newInstance_Single(title : String, message : String) : CommonDialogFragment {
            return CommonDialogFragment().apply {

                val args = Bundle()

                args.putString(TITLE_KEY, title)
                args.putString(MESSAGE_KEY, message)
                this.arguments = args

                this.dialogMode = Mode.Single
            }
        }
    }
}
