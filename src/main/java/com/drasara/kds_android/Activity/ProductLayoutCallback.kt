/*
 * Handles the layout-selection dialog. Closing dismisses it. Choosing a layout other than the
 * current display type resets sorting, product check boxes and the shown items, then switches
 * GlobalDataManager to the new type and rebuilds the order view.
 */
package com.drasara.kds_android.Activity

import android.view.View
import android.widget.FrameLayout

import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.SelectLayout.KdsLayoutSelectLayout

class ProductLayoutCallback : KdsLayoutSelectLayout.LayoutSelectLayoutCallback {
    private var activity: MainActivity? = null

    constructor(activity: MainActivity){
        this.activity = activity
    }

    override fun onCloseCallback() {
        activity!!.dismissDialog()
    }

    override fun onChangeLayout(layoutID: Int) {
        val dispLayoutSave = GlobalDataManager.getInstance().GetDisplayLayoutType()
        // On the first call only, the product window's width is saved in mProductWidthSize and
        // mFirstCheckWidth is cleared. The view must exist in the current layout, or the !!
        // throws.
        if(activity!!.mFirstCheckWidth){
            @Suppress("RedundantNullableReturnType")
            val productWindow: FrameLayout? = activity!!.findViewById<FrameLayout>(R.id.productwindow)
            activity!!.mProductWidthSize = productWindow!!.width
            activity!!.mFirstCheckWidth=false
        }

        if(layoutID != dispLayoutSave) {
            // The block above always clears mFirstCheckWidth, so this check holds and
            // ProductMenuOpenAndClose runs on every real layout change.
            if(!activity!!.mFirstCheckWidth){
                activity!!.ProductMenuOpenAndClose()
            }
            activity!!.mSortNo = -1;
            activity!!.mSortUpDown = false
            val productMenuList = GlobalDataManager.getInstance().GetKdsProductMenuData()
            val productCount = productMenuList.size
            for (item in 0 until productCount) {
                productMenuList[item].CheckBoxCancel()
            }
            activity!!.mProductItemSelectLayout!!.visibility = View.GONE
            // Items are deleted before the type changes, so the following NewOrderItem call starts
            // from an empty display under the new layout.
            activity!!.DeleteAllIItem()
            GlobalDataManager.getInstance().SetDisplayLayoutType(layoutID)
            activity!!.NewOrderItem()
        }
    }


}
