/*
 * Shows one row of a free-memo list: a menu name, a quantity, an optional print-to label and an
 * optional image. Callers build it through newInstance, which packs the four values into the
 * arguments Bundle. onCreate unpacks them into fields, and onViewCreated copies them onto the
 * inflated views and keeps the ImageView in freeImage. MakeFreeImage can only draw once
 * onViewCreated has stored that view; before then it does nothing.
 */
package com.drasara.kds_android.UI.FragmentUI.FreeMemo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.drasara.kds_android.R

class KdsChildFreeMemo: Fragment() {
    var mName: String = ""
    var mNum: String = ""
    var imageflag: Boolean = false
    var ptoFlag: Boolean = false
    var freeImage: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing name or number key becomes the text "null" through the string template, and a
        // missing flag reads as false.
        arguments?.let {
                mName = "${it.getString(KEY_NAME)}"
                mNum = "${it.getString(KEY_NUM)}"
                imageflag = it.getBoolean(KEY_IMAGE)
                ptoFlag = it.getBoolean(KEY_PTO)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_child_free_dialog, container, false)
    }


    override fun onDetach() {
        super.onDetach()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.menuname).text = mName
        view.findViewById<TextView>(R.id.memunum).text = mNum
        freeImage = view.findViewById<ImageView>(R.id.memoImage)
        if(ptoFlag){
            view.findViewById<TextView>(R.id.kmToLabel).visibility = View.VISIBLE
        }else{
            view.findViewById<TextView>(R.id.kmToLabel).visibility = View.GONE
        }
        // A hidden image stays hidden unless MakeFreeImage later finds the decoded bytes null.
        if(!imageflag){
            freeImage?.visibility = View.GONE
        }


    }

    /**
     * Takes Base64 image text, with or without a leading prefix that ends in a comma, and draws
     * the decoded bitmap into freeImage.
     */
    fun MakeFreeImage(image64: String){
        if(freeImage == null){
            return
        }
        // Strip a data-URI prefix such as "data:image/png;base64," if present
        val base64 = image64.substring(image64.indexOf(",") + 1)
        // indexOf gives -1 when there is no comma, so the +1 keeps the whole string: "abc" stays
        // "abc", while "data:x;base64,abc" becomes "abc".
        val imageByte = Base64.decode(base64,Base64.DEFAULT)
        if(imageByte != null){
            val image: Bitmap? = BitmapFactory.decodeByteArray(imageByte,0,imageByte.size)

            freeImage?.setImageBitmap(image)
        }else{
            freeImage?.visibility = View.GONE
        }
    }


    companion object{
        private const val KEY_NAME = "name"
        private const val KEY_NUM = "num"
        private const val KEY_IMAGE = "image"
        private const val KEY_PTO = "pto"

        /**
         * Values go into arguments rather than fields because arguments survive fragment
         * recreation; onCreate reads them back under the same four keys.
         */
        fun newInstance(namae: String, num: String, imageflag: Boolean, printTo: Boolean) =
            KdsChildFreeMemo().apply {
                arguments = Bundle().apply {
                    putString(KEY_NAME,namae)
                    putString(KEY_NUM,num)
                    putBoolean(KEY_IMAGE,imageflag)
                    putBoolean(KEY_PTO,printTo)
                }
            }
    }

}
