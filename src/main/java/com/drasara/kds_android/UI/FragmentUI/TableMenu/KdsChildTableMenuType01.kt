/*
 * Child menu fragment that carries a menu number string in its arguments and leaves layout
 * building to KdsMenuBase. newInstance stores the number under KEY_UN_NO, onCreate copies it into
 * mUnNo, onAttach records the context and host listener, and onViewCreated calls CreateView with
 * fixed panel and layout constants. A parent can call the public methods to run the base-class
 * reMakeView, SubDelete and UpdateViewLayout helpers, and onDetach drops the context and listener
 * references.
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

// メニュー表示用子fragment
class KdsChildTableMenuType01 : KdsMenuBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getString returns null for a missing key, and toString then turns that into the text
            // "null" instead of leaving mUnNo null.
            mUnNo = requireArguments().getString(KEY_UN_NO).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_child_table_menu_type01, container, false)
    }


    override fun onDetach() {
        super.onDetach()
        // Both references are set again in onAttach, so clearing them here stops the fragment from
        // holding the host after detach.
        listener = null
        mContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CreateView(view, Constants.PANEL_TYPE_00, Constants.MenuBaseLayoutType01)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context

        // mContext is stored before this check; a host without
        // KdsMenuBase.OnFragmentInteractionListener makes attach throw a RuntimeException.
        if (context is KdsMenuBase.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    fun GetUnID(): String {
        return mUnNo
    }

    fun reMakeLayoutView(id: String) {
        reMakeView(id)
    }

    fun reUpdateLayoutView(id: String) {
        // Unlike reMakeLayoutView, this calls SubDelete before reMakeView with the same id.
        SubDelete()
        reMakeView(id)
    }

    //コンポーネントの位置を親側から制御
    fun UpdateLayoutView() {
        UpdateViewLayout()
    }

    companion object {
        // UNNO受け渡し用キー
        private const val KEY_UN_NO = "menuno"

        @JvmStatic
        fun newInstance(unId: String): KdsChildTableMenuType01 {
            val fragment = KdsChildTableMenuType01()
            val bundle = Bundle()
            // onCreate reads the same KEY_UN_NO key, so the number passed here becomes mUnNo.
            bundle.putString(KEY_UN_NO, unId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
