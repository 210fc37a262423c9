/*
 * One menu panel in the history list. It takes its unique ID from the arguments and inflates the
 * shared type01 menu layout. It then builds its contents through KdsMenuBase.CreateView, using the
 * history panel type and history layout constants.
 */
package com.drasara.kds_android.UI.FragmentUI.History

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase

// 履歴(振り返り)用メニューパネル
class KdsHistoryChildMenu : KdsMenuBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key becomes the string "null", since toString is called on the nullable
            // result.
            mUnNo = it.getString(KEY_UN_NO).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kds_child_table_menu_type01, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateView(view, Constants.PANEL_TYPE_HISTORY, Constants.MenuBaseLayoutHistory)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // Attaching to a context that does not implement OnFragmentInteractionListener throws, so
        // only such a host can show this panel.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Both references are cleared so the detached fragment keeps no hold on its host context.
        listener = null
        mContext = null
    }

    companion object {
        // UNNO受け渡し用キー
        private const val KEY_UN_NO = "menuno"

        fun newInstance(unID: String) = KdsHistoryChildMenu().apply {
            arguments = Bundle().apply { putString(KEY_UN_NO, unID) }
        }
    }
}
