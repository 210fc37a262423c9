/*
 * Shows a single menu item panel that knows only its unique number. newInstance puts that number
 * in the arguments, onCreate reads it into mUnNo, and onViewCreated builds the panel through the
 * base class with panel type 01.
 */
package com.drasara.kds_android.UI.FragmentUI.TableMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase


/**
 * Read through its fully qualified name because KdsChildTableMenuType02 in the same package also
 * has private top-level keys.
 */
private const val KEY_UN_NO = "mnuno"

class KdsTableMenuType02 : KdsMenuBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key becomes the text "null" through the template, never a Kotlin null.
            mUnNo = "${it.getString(com.drasara.kds_android.UI.FragmentUI.TableMenu.KEY_UN_NO)}"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_table_menu_type02, container, false)
    }

    /**
     * Only the listener is cleared here; mContext keeps the context set in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateView(view, Constants.PANEL_TYPE_01, Constants.MenuBaseLayoutType02)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

        if(context is OnFragmentInteractionListener){
            listener = context
        } else throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }

    companion object {
        /**
         * Creates a table menu panel for the given unique number.
         *
         * @param unId Unique number of the menu item.
         * @return A new instance of fragment KdsTableMenuType02.
         */
        fun newInstance(unId: String) =
            KdsTableMenuType02().apply {
                // Keeping the number in arguments rather than a field lets a panel the system
                // recreates get it back in onCreate.
                arguments = Bundle().apply {
                    putString(com.drasara.kds_android.UI.FragmentUI.TableMenu.KEY_UN_NO, unId)
                }
            }
    }


}
