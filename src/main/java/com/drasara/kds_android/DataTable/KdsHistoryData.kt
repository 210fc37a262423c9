/*
 * Holds one history entry's ID and, once NewMenuOrder runs, a KdsHistoryChildMenu fragment built
 * for it.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.UI.FragmentUI.History.KdsHistoryChildMenu

class KdsHistoryData {

    //ここに基本属性を記載
    var unID: String = ""
    /**
     * Null until NewMenuOrder.
     */
    var mKdsHistoryChildMenu: KdsHistoryChildMenu? = null

    constructor(){

    }


    fun NewMenuOrder(id: String){
        unID = id
        // 履歴フラグメント生成
        mKdsHistoryChildMenu = KdsHistoryChildMenu.newInstance(unID)
    }

}
