/*
 * Fragment that shows a sub-menu label and a number in two TextViews. newInstance packs both
 * strings into the arguments bundle, onCreate copies them into the string fields, and
 * onViewCreated finds the views after inflation and writes the text into them.
 */
package com.drasara.kds_android

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 * You can use the factory method to create an instance of this fragment.
 */
class KdsItemSubMenuLabel : Fragment() {
    var mSubMenuLableText: TextView? = null
    var mSubMenuNoText: TextView? = null
    var mSubMenuLable = ""
    var mSubMenuNum = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A key missing from the bundle makes getString return null, and toString turns that
            // into the text "null".
            mSubMenuLable = arguments!!.getString(KEY_SUB_LABEL).toString()
            mSubMenuNum   = arguments!!.getString(KEY_SUB_NUM).toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kds_item_sub_menu_label, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSubMenuLableText = view.findViewById<TextView>(R.id.SubMenuLabel)
        mSubMenuNoText  = view.findViewById<TextView>(R.id.SubMenuNumLabel)
        // The views exist only after onCreateView, so the text is set here; the safe calls skip a
        // layout lacking either id.
        mSubMenuLableText?.setText(mSubMenuLable)
        mSubMenuNoText?.setText(mSubMenuNum)
    }

    companion object {
        private const val KEY_SUB_LABEL = "sublabel"
        private const val KEY_SUB_NUM   = "subnum"

        fun newInstance(sublabel: String,subnum:String): KdsItemSubMenuLabel {
            val fragment = KdsItemSubMenuLabel()
            // Arguments are kept when the system recreates the fragment, which constructor
            // parameters would not be.
            fragment.arguments = Bundle().apply {
                putString(KEY_SUB_LABEL,sublabel)
                putString(KEY_SUB_NUM,subnum)
            }
            return fragment
        }
    }
}
