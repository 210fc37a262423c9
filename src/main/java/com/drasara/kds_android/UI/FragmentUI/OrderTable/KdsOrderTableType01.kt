/*
 * Table fragment for the 4×1 arrangement and the base of Type02. It reads its table number from
 * the arguments, inflates layoutId, and hands the view to KdsTableBase.CreateReference.
 */
package com.drasara.kds_android.UI.FragmentUI.OrderTable

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsTableBase

// テーブル4×1 のテーブル表示fragment
open class KdsOrderTableType01 : KdsTableBase() {

    /**
     * Subclasses override only this to change the layout. It is read in onCreateView, after
     * construction, so the override is already in effect.
     */
    protected open val layoutId = R.layout.fragment_kds_order_table_type01

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // toString turns a missing key into the string "null".
            mTableNo = it.getString(KEY_TABLE_NO).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateReference(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnFragmentInteractionListener or attaching throws; onDetach
        // clears the reference again.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        // テーブルID受け渡し用キー
        const val KEY_TABLE_NO = "tableno"

        /**
         * KEY_TABLE_NO is public so that Type02's factory writes the same key this onCreate reads.
         */
        fun newInstance(tableID: String) = KdsOrderTableType01().apply {
            arguments = Bundle().apply { putString(KEY_TABLE_NO, tableID) }
        }
    }
}
