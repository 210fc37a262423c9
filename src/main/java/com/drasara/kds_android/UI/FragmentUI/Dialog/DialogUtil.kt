/*
 * Shows and closes app dialogs, keeping a stack of every dialog it opened so the newest can be
 * closed first. Each show or dismiss call comes in two forms. The plain form posts the matching
 * Immed form to the handler, so the work runs on the handler's thread in the order posted. The
 * Immed form does the work at once on the caller's thread. Every Immed show pushes its dialog, and
 * dismissImmed pops the top entry, so dismiss, dismissAll and the default button listeners act on
 * the most recently pushed dialog.
 */
package com.drasara.kds_android.UI.FragmentUI.Dialog

import android.content.DialogInterface
import android.os.Handler
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Stack

class DialogUtil(var handler: Handler) {

	companion object {
		/**
		 * Tag given to dialogs shown through showDialogImmed and createProgressDialogImmed; a
		 * ProgressDialogFragment ignores it and registers under its own tag instead.
		 */
		const val TAG = "sr_custom_list_dialog"
	}




	/**
	 * Dialogs in push order, the top being the newest; entries leave only through dismissImmed's
	 * pop or dismissWithTagImmed's remove, so a dialog closed any other way stays here until
	 * popped.
	 */
	var dialogStack: Stack<DialogFragment> = Stack<DialogFragment>()

	//------------------------------------------------------------------------------------------------------------------------
	// Dialog
	//------------------------------------------------------------------------------------------------------------------------
	fun showConfirmDialog(fragmentManager: FragmentManager?,
                              title: String,
                              message: String,
                              confirmListener: DialogInterface.OnClickListener?,
                              alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left,
                              isMultilingual: Boolean = true
    )
	{
		// Deferred to the handler, so the dialog is built and shown on its thread after anything
		// already queued there.
		handler.post {
			showConfirmDialogImmed(fragmentManager, title, message, confirmListener, alignment, isMultilingual)
		}
	}

	fun showConfirmDialogImmed(fragmentManager: FragmentManager?,
				   title: String,
				   message: String,
				   confirmListener: DialogInterface.OnClickListener?,
				   alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left,
				   isMultilingual: Boolean = true) {
		val dialog: CommonDialogFragment = CommonDialogFragment.newInstance_Single(title, message)
		// Back press and outside taps do not close it, so closing depends on the listeners set
		// below.
		dialog.isCancelable = false
		dialog.useCloseButton = true
		dialog.isMultilingual = isMultilingual
		// With no listener given, confirming just pops the stack top, which is this dialog if
		// nothing was pushed after it.
		dialog.confirmListener = (confirmListener ?: DismissListener(fragmentManager))
		// The cancel side always gets the plain dismiss listener; callers cannot supply their own
		// here.
		dialog.cancelListener = DismissListener(fragmentManager)
		dialog.messageAlignment = alignment
		dialog.parentDialogUtil = this@DialogUtil

		// Becomes the stack top, so the next dismissImmed closes this dialog.
		dialogStack.push(dialog)

		dialog.show(fragmentManager)

	}

	fun showAlternativeDialog(fragmentManager: FragmentManager?,
				  title: String,
				  message: String,
				  okListener: DialogInterface.OnClickListener?,
				  cancelListener: DialogInterface.OnClickListener?,
				  alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left){
		handler.post {
			showAlternativeDialogImmed(fragmentManager, title, message, okListener, cancelListener, alignment)
		}
	}

	fun showAlternativeDialogImmed(fragmentManager: FragmentManager?,
				   title: String,
				   message: String,
				   okListener: DialogInterface.OnClickListener?,
				   cancelListener: DialogInterface.OnClickListener?,
				   alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left) {
		val dialog: CommonDialogFragment = CommonDialogFragment.newInstance_Double(title, message)
		dialog.isCancelable = false
		dialog.useCloseButton = true
		// Either missing listener falls back to popping the top dialog.
		dialog.cancelListener = (cancelListener ?: DismissListener(fragmentManager))
		dialog.okListener = (okListener ?: DismissListener(fragmentManager))
		dialog.messageAlignment = alignment
		dialog.parentDialogUtil = this@DialogUtil

		dialogStack.push(dialog)

		dialog.show(fragmentManager)
	}

	fun showAlternativeWarningDialog(fragmentManager: FragmentManager?,
			       title: String,
			       message: String,
			       warnButtonMessage:String,
			       okListener: DialogInterface.OnClickListener?,
			       cancelListener: DialogInterface.OnClickListener?,
			       alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left) {
		handler.post {
			showAlternativeWarningDialogImmed(
				fragmentManager,
				title,
				message,
				warnButtonMessage,
				okListener,
				cancelListener,
				alignment
			)
		}
	}

	fun showAlternativeWarningDialogImmed(fragmentManager: FragmentManager?,
			       title: String,
			       message: String,
			       warnButtonMessage:String,
			       okListener: DialogInterface.OnClickListener?,
			       cancelListener: DialogInterface.OnClickListener?,
			       alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left) {

		// Same setup as the two-button dialog, but warnButtonMessage is also handed to the
		// factory.
		val dialog: CommonDialogFragment = CommonDialogFragment.newInstance_Double_Warning(title, message, warnButtonMessage)
		dialog.isCancelable = false
		dialog.useCloseButton = true
		dialog.cancelListener = (cancelListener ?: DismissListener(fragmentManager))
		dialog.okListener = (okListener ?: DismissListener(fragmentManager))
		dialog.messageAlignment = alignment
		dialog.parentDialogUtil = this@DialogUtil

		dialogStack.push(dialog)

		dialog.show(fragmentManager)
	}

	fun showDialog(dialog: DialogFragment, fragmentManager: FragmentManager?){
		handler.post {
			showDialogImmed(dialog, fragmentManager)
		}
	}

	fun showDialogImmed(dialog: DialogFragment, fragmentManager: FragmentManager?) {
		dialogStack.push(dialog)
		// Only BaseDialogFragment subclasses get the back-reference; other DialogFragments are
		// tracked but not linked.
		if(dialog is BaseDialogFragment)
			dialog.parentDialogUtil = this@DialogUtil
		// With no manager the dialog stays pushed but unshown, and dismissImmed later only pops
		// it.
		if(fragmentManager != null)
			dialog.show(fragmentManager, TAG)
	}

	fun dismiss(){
		handler.post {
			dismissImmed()
		}
	}

	fun dismissWithTag(fragmentManager: FragmentManager?, tag: String){
		handler.post {
			dismissWithTagImmed(fragmentManager, tag)
		}
	}

	fun dismissWithTagImmed(fragmentManager: FragmentManager?, tag: String) {
		// A null manager, a missing tag or a fragment that is not a DialogFragment makes this a
		// no-op.
		val fragment: Fragment? = fragmentManager?.findFragmentByTag(tag)
		(fragment as? DialogFragment)?.let {
			it.dismiss()
			// Removes the first matching entry wherever it sits, not only at the top, and the
			// others keep their order.
			dialogStack.remove(it)
		}
	}

	/**
	 * Does nothing on an empty stack. A dialog pushed with no fragment manager was never shown,
	 * so it is only popped: dismissing it would throw.
	 */
	fun dismissImmed() {
		if(!dialogStack.isEmpty()) {
			dialogStack.pop().let { if (it.fragmentManager != null) it.dismiss() }
		}
	}

	fun dismissAll(){
		handler.post {
			dismissAllImmed()
		}
	}

	fun dismissAllImmed() {
		// Ends because each dismissImmed pops exactly one entry; dialogs close newest first, e.g.
		// stack [A, B, C] closes C, then B, then A.
		while(!dialogStack.isEmpty()) {
			dismissImmed()
		}
	}

	// Progress Dialog
	fun createProgressDialog(fragmentManager: FragmentManager){
		handler.post {
			createProgressDialogImmed(fragmentManager)
		}
	}

	/**
	 * Every call pushes a new ProgressDialogFragment; showing it closes any visible progress
	 * dialog, but the closed one stays on this stack, so two calls leave two entries.
	 */
	fun createProgressDialogImmed(fragmentManager: FragmentManager?) {

		val dialog = ProgressDialogFragment()

		dialog.isCancelable = false

		dialogStack.push(dialog)
		dialog.parentDialogUtil = this@DialogUtil

		if(fragmentManager != null)
			// The TAG passed here is dropped by ProgressDialogFragment.show, which uses its own
			// tag.
			dialog.show(fragmentManager, TAG)

	}

	//------------------------------------------------------------------------------------------------------------------------

	inner class DismissListener(var fragmentManager: FragmentManager?) : DialogInterface.OnClickListener {
		/**
		 * Ignores which button was pressed and which dialog fired; it pops whatever is on top of
		 * the stack.
		 */
		override fun onClick(dialog: DialogInterface?, which: Int) {
			dismissImmed()
		}
	}
}
