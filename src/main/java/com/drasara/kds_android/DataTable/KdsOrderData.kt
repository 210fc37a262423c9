/*
 * Holds two lists, order tables and order menu groups, and looks up entries in each by id. Lookups
 * return the first match or null. The getters hand out the live lists, so callers see later adds
 * and removals.
 */
package com.drasara.kds_android.DataTable

class KdsOrderData {
    var KdsOrderTableDataList : ArrayList<KdsOrderTableData> = ArrayList()
    var KdsOrderMenuDataList : ArrayList<KdsOrderMenuData> = ArrayList()

    fun GetKdsOrderTableDataList():ArrayList<KdsOrderTableData>{
        return KdsOrderTableDataList
    }
    fun GetKdsOrderTableDataList(tID:String):KdsOrderTableData?  {
        // If several entries share an id, only the first is found. Returns null when no entry
        // matches.
        return KdsOrderTableDataList.firstOrNull{it.mOrderTableId == tID}
    }
    fun AddKdsOrderTableDataList(kotd:KdsOrderTableData){
            KdsOrderTableDataList.add(kotd)
    }
    fun RemoveKdsOrderTableDataList(kotd: KdsOrderTableData) {
        KdsOrderTableDataList.remove(kotd)
    }

    fun GetKdsOrderMenuDataList():ArrayList<KdsOrderMenuData> {
        return KdsOrderMenuDataList
    }
    fun GetKdsOrderMenuDataList(omgID:String):KdsOrderMenuData? {
        return KdsOrderMenuDataList.firstOrNull{it.mOrderMenuGroupId == omgID}
    }
    fun AddKdsOrderMenuDataList(komd:KdsOrderMenuData){
            KdsOrderMenuDataList.add(komd)
    }

    fun RemoveAllDataList() {
        // Passing a list to its own removeAll empties it in place, so references taken earlier
        // through the getters also see empty lists.
        KdsOrderTableDataList.removeAll(KdsOrderTableDataList)
        KdsOrderMenuDataList.removeAll(KdsOrderMenuDataList)
    }
}
