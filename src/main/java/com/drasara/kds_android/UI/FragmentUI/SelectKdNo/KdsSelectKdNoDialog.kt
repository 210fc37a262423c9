/*
 * Fills a container with one button fragment for each entry of the kd_list held by
 * GlobalDataManager's open-info response. It turns a pressed button's kd number back into its
 * position in that list. Each button calls DownButton with its kd_number, and this fragment passes
 * each matching index to its parent. onAttach requires the parent to implement
 * OnDialogFragmentInteractionListener and throws otherwise.
 */
package com.drasara.kds_android.UI.FragmentUI.SelectKdNo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

class KdsSelectKdNoDialog : Fragment(), kdsKdNoButton.OnkdsKdNoButtonListener {
    protected var listener: OnDialogFragmentInteractionListener? = null
    override fun DownButton(kdno: String) {
        // The list is read again at the time of the press. If no entry matches, nothing is sent,
        // and equal numbers send once for each match. Example: numbers ["1","3","5"] and "3"
        // pressed gives onSelectKdNo(1).
        for ((listposition, kd) in (GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list)?.withIndex() ?: emptyList()) {
            if (kd.kd_number == kdno) {
                listener?.onSelectKdNo(listposition)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_kds_select_kd_no_dialog,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no response data or kd_list, no buttons are added; otherwise all are added in list
        // order in one transaction. A recreated picker gets its buttons back from the child manager.
        if (savedInstanceState == null) GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list?.let { kdlist ->
            childFragmentManager.beginTransaction().apply {
                for (listposition in kdlist.indices) {
                    add(
                        R.id.listposition,
                        kdsKdNoButton.newInstance(
                            kdlist[listposition].kd_number,
                            "(" + kdlist[listposition].kd_number + ")\n" + kdlist[listposition].name
                        )
                    )
                }
                commitNow()
            }
        }

    }

    interface OnDialogFragmentInteractionListener {
        fun onSelectKdNo(kd: Int)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that a press arriving after detach reaches no parent.
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment !is KdsSelectKdNoDialog.OnDialogFragmentInteractionListener) {
            // The check is on parentFragment, but the message names the context.
            throw RuntimeException("$context must implement OnDialogFragmentInteractionListener")
        } else {
            listener = parentFragment as KdsSelectKdNoDialog.OnDialogFragmentInteractionListener
        }
    }

    companion object {
        fun newInstance() = KdsSelectKdNoDialog()
    }
}
