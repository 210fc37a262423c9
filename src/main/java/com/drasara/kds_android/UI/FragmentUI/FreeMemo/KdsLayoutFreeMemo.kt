/*
 * Shows a menu item's free memo in a borderless, immersive dialog built on the shared
 * dialog_common layout. The title comes from the arguments, and the body hosts a KdsFreeMemoDialog
 * child made for the menu key. The confirm button reports through LayoutFreeMemoCallback. Callers
 * use newInstance, set listener, and dismiss the dialog when onCloseCallback fires.
 */
package com.drasara.kds_android.UI.FragmentUI.FreeMemo

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.Dialog.BaseDialogFragment

// 画面：メニュー詳細(free☆メモ)表示ダイアログ画面
class KdsLayoutFreeMemo : BaseDialogFragment() {

    companion object {
        const val TITLE_KEY = "title"
        const val MENU_KEY = "menu"

        /**
         * A missing MENU_KEY makes onCreateView throw at its !!, so this dialog should only be
         * built here.
         */
        fun newInstance(title: String, unNo: String): KdsLayoutFreeMemo {
            val fr = KdsLayoutFreeMemo()
            val bundle = Bundle()
            bundle.putString(TITLE_KEY, title)
            bundle.putString(MENU_KEY, unNo)
            fr.arguments = bundle
            return fr
        }
    }

    /**
     * A plain field, so a recreated dialog has no listener until the caller sets it again.
     */
    var listener: LayoutFreeMemoCallback? = null

    interface LayoutFreeMemoCallback {
        fun onCloseCallback()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super.onCreateDialog so the new dialog takes DialogStyle.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // The window never takes input focus, and the listener below reapplies the immersive,
        // hidden-navigation flags on each focus change.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(dialog.context, R.color.transparent)))
        dialog.window?.decorView?.setOnFocusChangeListener { v, _ ->
            v?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.dialog_common, container, false)

        // Only the body and the single-button bar show; the two-button bar is INVISIBLE rather
        // than GONE, so it still holds its space.
        v.findViewById<ConstraintLayout>(R.id.kds_common_dialog_body_layout).visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.kds_common_dilaog_tv_message).visibility = View.GONE
        v.findViewById<TextView>(R.id.selectCount_tv).text = ""
        v.findViewById<ConstraintLayout>(R.id.kds_common_dialog_single_button).visibility = View.VISIBLE
        v.findViewById<ConstraintLayout>(R.id.kds_common_dialog_double_button).visibility = View.INVISIBLE

        arguments?.apply {
            v.findViewById<TextView>(R.id.kds_common_dialog_tv_title).text = getString(TITLE_KEY)
        }
        val ft = childFragmentManager.beginTransaction()
        // commitNow adds the memo body synchronously, so it is in place before the view is
        // returned.
        ft.add(R.id.kds_common_dialog_body_layout, KdsFreeMemoDialog.newInstance(arguments?.getString(MENU_KEY)!!))
        ft.commitNow()

        // 閉じるボタン
        v.findViewById<View>(R.id.kds_common_dialog_btn_confirm).setOnClickListener {
            // Nothing here dismisses the dialog; with no listener set, the tap has no effect.
            listener?.onCloseCallback()
        }
        return v
    }
}
