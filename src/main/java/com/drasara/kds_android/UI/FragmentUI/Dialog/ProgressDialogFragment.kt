/*
 * A full-screen, transparent, non-cancelable progress overlay that keeps at most one visible copy
 * per fragment manager. Both show overloads go through show(manager). That method first dismisses
 * any showing fragment found under this class's tag, then shows itself under the same tag.
 */
package com.drasara.kds_android.UI.FragmentUI.Dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.drasara.kds_android.R

open class ProgressDialogFragment : BaseDialogFragment() {

    /**
     * The caller's tag is dropped, so every progress dialog shares TAG and deleteDialogFragment
     * can find it.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        show(manager)
    }
    fun show(manager: FragmentManager) {
        deleteDialogFragment(manager)
        super.show(manager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {

        return inflater.inflate(R.layout.fragment_kds_progress_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun deleteDialogFragment(manager: FragmentManager) {
        // Finds the fragment added under TAG by an earlier show; null when there is none.
        val dialog: ProgressDialogFragment? = manager.findFragmentByTag(TAG) as ProgressDialogFragment?

        if (dialog != null) {
            // Only an existing dialog that is currently showing gets dismissed
            if (dialog.dialog?.isShowing != true) return
            dialog.onDismissExclusiveDialog()
            dialog.dismiss()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Builds a bare Dialog rather than the base one, so the window setup below fully decides
        // its look; context!! throws if the fragment is not attached.
        val dialog = Dialog(context!!)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not focusable, so key and focus input keep going to the window underneath while the
        // overlay is up.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        isCancelable = false

        dialog.setContentView(R.layout.fragment_kds_progress_bar)

        return dialog
    }


    private fun onDismissExclusiveDialog() {
    }

    companion object {
        const val TAG = "kds_progress_dialog"

    }
}
