/*
 * Keeps one order table's header fields and order-ID list, and forwards display actions to a
 * KdsTableBase fragment. NewTableOrder and UpDateTable(tdata) copy fields from a
 * KdsMenuItemMaster. MakeKdsTable must run first for the forwarding methods to act, since every
 * call through mKdsTable is skipped while it is null. The counting methods look up each ID in
 * mOrderUnList through GlobalDataManager. DeleteTable empties the fragment's menus and resets the
 * fields and list while keeping mKdsTable.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType01
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType02
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsTableBase

class KdsTableData {

    //ここに基本属性を記載
    var mKdsTable: KdsTableBase? = null  //テーブルデータベース
    var  mTableID: String = ""
    var  mTableName: String = ""
    var  mStartTableTime: String = ""
    var  mMember: Int = 0
    var  mdishupMemo: String = ""
    /**
     * Order IDs for this table, read by checkUniqueID and both counting methods.
     */
    var  mOrderUnList: ArrayList<String> = ArrayList<String>()
    var  mHeaderColorFlagTb: String = ""
    var  mHeaderTextColorFlagTb: String = ""

    constructor(){

    }

    //新しくテーブルが出来た時に設定されるテーブルデータ
    fun  NewTableOrder(tdata: KdsMenuItemMaster){
        // テーブルのデータ設定
        mTableID = tdata.mTableID
        // Only copies fields; unlike UpDateTable(tdata), the fragment is not told of the new table
        // ID.
        mTableName = tdata.mTableName
        mMember = tdata.mMember
        mdishupMemo = tdata.mDishupMemo
        mHeaderColorFlagTb = tdata.mHeaderColorFlag
        mHeaderTextColorFlagTb = tdata.mHeaderTextColorFlag
        mStartTableTime = tdata.mStartTableTime
    }

//テーブルにメニュー情報をアップデートする
    fun UpDateTable(tdata: KdsMenuItemMaster) {
        // テーブルのデータ設定
        mTableID = tdata.mTableID
        mTableName = tdata.mTableName
        mMember = tdata.mMember
        mdishupMemo = tdata.mDishupMemo
        mStartTableTime = tdata.mStartTableTime
        mHeaderColorFlagTb = tdata.mHeaderColorFlag
        mHeaderTextColorFlagTb = tdata.mHeaderTextColorFlag
        //テーブル情報をアップデートする
        mKdsTable?.UpDateTableNo(mTableID)

    }

    /**
     * Returns false if unID is already listed and true otherwise, including for an empty list,
     * where 0..-1 yields no iterations.
     */
    fun checkUniqueID(unID: String): Boolean {
        var results: Boolean = true
        // comparision...
        for (n in 0..((mOrderUnList.size - 1))) {
            if (mOrderUnList[n] == unID) {
                results = false
            }
        }
        return (results)
    }

    fun CookingTimeUpdate(){
        mKdsTable?.let { it.CookingTimeUpdate() }
    }

    /**
     * Layout type 0 builds a Type01 fragment and 1 a Type02; any other value leaves mKdsTable as
     * it was, possibly null.
     */
    fun MakeKdsTable() {
        // 画面フラグメント生成
        when (GlobalDataManager.getInstance().GetDisplayLayoutType()) {
            0 -> mKdsTable = KdsOrderTableType01.newInstance(mTableID)
            1 -> mKdsTable = KdsOrderTableType02.newInstance(mTableID)
            else -> {

            }
        }
    }

    fun UpDateTable() {
        mKdsTable?.let { it.UpDateOrderTable() }
    }

    /**
     * mKdsTable is not reset, so the same fragment object remains attached afterwards.
     */
    fun DeleteTable(){
        mKdsTable?.let { it.DeleteMenuAll() }  //リストのメニューを削除する
        mTableID = ""
        mTableName = ""
        mStartTableTime = ""
        mMember = 0
        mdishupMemo = ""
        mHeaderColorFlagTb = ""
        mHeaderTextColorFlagTb = ""
        // Passing the list to its own removeAll empties it.
        mOrderUnList.removeAll(mOrderUnList)
    }

    fun SetEmphasisKTD(menustatus: Int, bl: Boolean, menuid: String){
        mKdsTable?.SetEmphasisKTB(menustatus, bl, menuid)
    }

    fun ConfirmationSelectStatus(): Int {
        // Returns 0 when no fragment exists.
        return(mKdsTable?.GetSelectStatus() ?: 0)
    }

    fun UpdatePanelSelectItemCancel(){
        mKdsTable?.UpdatePanelSelectItemCancel()
    }

    fun UpdatePanelSelectItemUp(): ArrayList<CookingItem>? {
        return(mKdsTable?.UpdatePanelSelectItemUp())
    }

    /**
     * Counts listed orders whose status equals status or Constants.Menucancel, skipping IDs
     * GlobalDataManager cannot find; statuses [status, Menucancel, other] give 2.
     */
    fun GetMenuItemkdCookingStatus(status: Int): Int {
        var cnt = 0
        for (n in 0..(mOrderUnList.size - 1)) {
            val  kmm: KdsMenuItemMaster? = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mOrderUnList.get(n))
            if (kmm != null) {
                // 集計する
                when (kmm.kdCookingStatus){
                    status,Constants.Menucancel -> {
                        cnt++
                    }
                }
            }
        }
        return(cnt)
    }

    /**
     * Counts found orders in any status except Constants.AfterCookingFlag; three orders with one
     * after cooking give 2.
     */
    fun GetMenuItemkdCookingUseStatus(): Int {
        var cnt = 0
        for (n in 0..(mOrderUnList.size - 1)) {
            val  kmm: KdsMenuItemMaster? = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mOrderUnList.get(n))
            if (kmm != null) {
                // 集計する
                when (kmm.kdCookingStatus){
                    Constants.AfterCookingFlag -> {
                    }
                    else -> {
                        cnt++
                    }
                }
            }
        }
        return(cnt)
    }

    fun GetTablekdCookingStatusNum(status: Int): Int {
        // Asks the fragment rather than mOrderUnList; 0 without a fragment.
        return(mKdsTable?.GetTablekdCookingStatusNum(status) ?: 0)
    }

    fun SetAfterPanel() {
        mKdsTable?.SetAfterPanel()
    }

}
