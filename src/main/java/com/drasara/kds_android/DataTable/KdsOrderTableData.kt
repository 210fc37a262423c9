/*
 * Holds one order table's name, key and the unique IDs of its menu items, and passes display work
 * on to an optional KdsOrderTableType03 view. NewOrderTable fills the fields from a
 * KdsMenuItemMaster. MakeKdsOrderTableType03 then builds the view keyed by mOrderTableId, so it
 * has to run after NewOrderTable. Most other methods do nothing, or return 0 or null, until the
 * view exists. GetMenuItemkdCookingUseStatus instead dereferences the view with !!. The status
 * counts resolve each unique ID through GlobalDataManager to read its kdCookingStatus.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType03
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType02

class KdsOrderTableData {

    /**
     * Taken from the item's mOrderDate rather than an ID field, and used as the key passed to
     * KdsOrderTableType03.newInstance.
     */
    var mOrderTableId: String = ""
    var mTableName: String = ""
    /**
     * Unique IDs of the menu items on this table; checkUniqueID scans it, and
     * GetMenuItemkdCookingStatus resolves each entry through GlobalDataManager.
     */
    var mOrderUniqueList: ArrayList<String> = arrayListOf()

    var mKdsOrderTableType03: KdsOrderTableType03? = null

    var misfirstOrder: Boolean = false

    /**
     * Overwrites the id, name and first-order flag with each new item and appends its unique ID
     * without a duplicate check; checkUniqueID can be called first to keep entries distinct.
     */
    fun NewOrderTable(tdata: KdsMenuItemMaster) {
        mOrderTableId = tdata.mOrderDate
        mTableName = tdata.mTableName
        misfirstOrder = tdata.misfirstOrder
        mOrderUniqueList.add(tdata.mUniqueID)
    }

    /**
     * Returns true when unID is absent (also for an empty list) and false once a match is found;
     * the loop keeps scanning after a match.
     */
    fun checkUniqueID(unID: String): Boolean {
        var re = true

        for(i in 0..(mOrderUniqueList.size-1)){
            if(mOrderUniqueList[i] == unID){
                re = false
            }
        }
        return re
    }

    fun CookingTimeUpdate() {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.CookingTimeUpdate()
        }
    }

    /**
     * Needs NewOrderTable to have set mOrderTableId first; calling it again replaces the reference
     * to the previous view.
     */
    fun MakeKdsOrderTableType03() {
        mKdsOrderTableType03 = KdsOrderTableType03.newInstance(mOrderTableId)
    }

    fun UpDateOrderTableData() {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.UpDateOrderTable()
        }
    }

    /**
     * Clears the view's menus first; the view reference and misfirstOrder are left as they are.
     */
    fun DeleteOrderTableData() {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.DeleteTableMenuAll()
        }

        mTableName = ""
        mOrderTableId = ""
        mOrderUniqueList.removeAll(mOrderUniqueList) // 全てのアイテムを削除
    }

    fun SetEmphasisKTD(menustatus: Int, flag: Boolean, menuid: String) {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.SetEmphasisKTB(menustatus, flag, menuid)
        }

    }

    /**
     * Returns 0 when no view has been created.
     */
    fun ConfirmationSelectStatus(): Int {
        if (mKdsOrderTableType03 != null) {
            return mKdsOrderTableType03!!.GetSelectStatus()
        }
        return 0
    }

    fun UpdatePanelSelectItemCancel() {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.UpdatePanelSelectItemCancel()
        }

    }

    fun UpdatePanelSelectItemUp(): ArrayList<CookingItem>? {
        if (mKdsOrderTableType03 != null) {
            return mKdsOrderTableType03?.UpdatePanelSelectItemUp()
        }
        return null
    }

    /**
     * Counts items whose kdCookingStatus is at or past status, and always counts cancelled items;
     * IDs not found in GlobalDataManager are skipped. For example, items at 1, at 3 and cancelled,
     * with status 2, give 2.
     */
    fun GetMenuItemkdCookingStatus(status: Int): Int {
        var tnum = 0

        for (i in 0..mOrderUniqueList.size - 1) {
            val tmdata = GlobalDataManager.getInstance()
                .GetKdsMenuItemMasterUN(mOrderUniqueList.get(i))
            if (tmdata != null) {
                if (tmdata.kdCookingStatus >= status || tmdata.kdCookingStatus == Constants.Menucancel) {
                    tnum++
                }
            }
        }

        return tnum
    }


    /**
     * Counts child menus still in progress by checking only the first unique ID of each. A menu is
     * left out if it is cancelled or at or past DeshappedFlag (deshap mode) or AfterCookingFlag
     * (otherwise). Throws if the view is null or a child's ID list is empty.
     */
    fun GetMenuItemkdCookingUseStatus(): Int {
        var tnum: Int = 0

        for (i in 0..mKdsOrderTableType03!!.mKdsChildTableMenutype02.size - 1) {
            val unidlist = mKdsOrderTableType03!!.mKdsChildTableMenutype02.get(i).GetuniqueNo()


            val tmdata =
                GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(unidlist.get(0))
            if (tmdata != null) {

                var tFlag: Boolean = true
                if (GlobalDataManager.getInstance().deshapModeFlag) {
                    if (tmdata.kdCookingStatus >= Constants.DeshappedFlag || tmdata.kdCookingStatus == Constants.Menucancel) {
                        tFlag = false
                    }
                } else {
                    if (tmdata.kdCookingStatus >= Constants.AfterCookingFlag || tmdata.kdCookingStatus == Constants.Menucancel) {
                        tFlag = false
                    }
                }
                if (tFlag) {
                    tnum++
                }
            }
        }

        return tnum
    }


    /**
     * Delegates to the view and returns 0 without one.
     */
    fun GetTablekdCookingStatusNum(status: Int): Int {
        if (mKdsOrderTableType03 != null) {
            return mKdsOrderTableType03!!.GetTablekdCookingStatusNum(status)
        }

        return 0
    }


    fun SetAfterPanel() {
        if (mKdsOrderTableType03 != null) {
            mKdsOrderTableType03?.SetAfterPanel()
        }
    }


}
