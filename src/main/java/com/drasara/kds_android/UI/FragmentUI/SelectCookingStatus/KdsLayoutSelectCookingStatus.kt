/*
 * Hosts a cooking-status picker inside a shared dialog shell. newInstance stores a title and a
 * menu unique ID in the arguments. onCreateView inflates the common dialog layout, shows the
 * single close button and embeds KdsSelectCookingStatusDialog as a child fragment in the body
 * area. The child reports a chosen status through onSelectCookingStatus, which this class passes
 * on to its own listener before asking that listener to close. The listener must be set by the
 * caller; while it is null, selections and close taps do nothing.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectCookingStatus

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

class KdsLayoutSelectCookingStatus : BaseDialogFragment(), KdsSelectCookingStatusDialog.OnDialogFragmentInteractionListener {

    //
    //  KdsLayoutSelectCookingStatus.kt
    //
    //  画面：調理状態表示＆選択ダイアログ画面
    //
    //

    companion object {
        const val TITLE_KEY = "title"
        const val MENU_KEY = "menu"

        /**
         * The title fills the title TextView, and uniqueID is passed unchanged to the child panel,
         * which uses it to look up the menu item.
         */
        fun newInstance(title: String, uniqueID: String) : KdsLayoutSelectCookingStatus {
            val fr = KdsLayoutSelectCookingStatus()
            val bundle = Bundle()

            bundle.putString(TITLE_KEY, title)
            bundle.putString(MENU_KEY, uniqueID)
            fr.arguments = bundle
            return fr
        }
    }

    private var bodyLayout: ConstraintLayout? = null
    private var mButtonsingleLayout : ConstraintLayout? = null
    private var mButtondoubleLayout : ConstraintLayout? = null
    private var tvMessage: TextView? = null
    private var mSelectCountText : TextView? = null
    private var closesingleButton : Button? = null


    /**
     * 調理状態更新通知(OnDialogFragmentInteractionListenerの)
     *  param  unno     メニュー一意ID
     *  param  status   設定する調理状態(0 - 3)
     */
    override fun onSelectCookingStatus(unno: String, status: Int) {
        // The status is reported before the close request, so the host receives the new status
        // while the dialog is still showing.
        listener?.onSelectCookingStatus(unno, status)
        listener?.onCloseCallback()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle runs before super.onCreateDialog, so the style applies to the dialog built
        // there.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must be called before the window gets its content, or Android throws.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(dialog.context, R.color.transparent)))
        // Whenever the decor view's focus changes, the immersive and hide-navigation flags are
        // applied again, keeping the navigation bar hidden.
        dialog.window?.decorView?.setOnFocusChangeListener { v, hasFocus ->
            v?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        return dialog
    }

    /*
        ビュー生成
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The result of the super call is ignored; the view inflated below is the one returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.dialog_common,
                container, false)

        bodyLayout = v.findViewById(R.id.kds_common_dialog_body_layout)
        bodyLayout?.visibility = View.VISIBLE

        tvMessage = v.findViewById(R.id.kds_common_dilaog_tv_message)
        tvMessage?.visibility = View.GONE

        // 選択した商品の数
        mSelectCountText = v.findViewById(R.id.selectCount_tv)
        // This dialog shows no item count, so the count text is cleared.
        mSelectCountText?.text = ""

        mButtonsingleLayout = (v.findViewById(R.id.kds_common_dialog_single_button))
        mButtonsingleLayout?.visibility = View.VISIBLE

        mButtondoubleLayout = v.findViewById(R.id.kds_common_dialog_double_button)
        // INVISIBLE hides the two-button row but keeps its space in the layout, unlike GONE.
        mButtondoubleLayout?.visibility = View.INVISIBLE

        // Inside apply, getString is the arguments Bundle's lookup by key, not the Fragment's
        // resource lookup.
        arguments?.apply {
            v.findViewById<TextView>(R.id.kds_common_dialog_tv_title).text = getString(TITLE_KEY)
        }
        var ft = childFragmentManager.beginTransaction()
        // Throws if MENU_KEY is absent, so this dialog must be built through newInstance.
        // commitNow adds the child synchronously, so it is attached before the view is returned.
        // A recreated dialog gets its panel back from the child manager.
        if (savedInstanceState == null) ft.add(R.id.kds_common_dialog_body_layout, KdsSelectCookingStatusDialog.newInstance(arguments?.getString(MENU_KEY)!!))
        ft.commitNow()

       // 閉じるボタン
        closesingleButton = v.findViewById(R.id.kds_common_dialog_btn_confirm)

        // Closing is left to the listener; the button does not dismiss the dialog itself.
        closesingleButton?.setOnClickListener {
            listener?.onCloseCallback()
        }
        return v
    }

    /**
     * The listener is a plain field and is not stored in the arguments, so a recreated instance
     * starts with it null until the host sets it again.
     */
    var listener: LayoutSelectCookingStatusCallback? = null

    interface LayoutSelectCookingStatusCallback {
        fun onSelectCookingStatus(unno: String, status: Int)
        fun onCloseCallback()
    }
}
