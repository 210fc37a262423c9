/*
 * Holds the app-wide kitchen display state in one lazily created shared instance: the open-info
 * response, the display layout type, connection settings and in-memory lists of menu item, table,
 * product, history and order data. Callers add records, look them up by ID with linear scans, read
 * the live lists, and clear them. DeleteAll empties all five lists and calls RemoveAllDataList on
 * the order data. The timing helpers read minute values from responsegetOpenInfData and multiply
 * them by 60, so that response must be set before they are called.
 */
package com.drasara.kds_android.GlobalData

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.KdsMenuTableData
import com.drasara.kds_android.DataTable.KdsOrderData
import com.drasara.kds_android.DataTable.KdsOrderMenuData
import com.drasara.kds_android.DataTable.KdsOrderTableData
import com.drasara.kds_android.DataTable.KdsProductMenuData
import com.drasara.kds_android.DataTable.KdsTableData
import com.drasara.kds_android.DataTable.KdsHistoryData
import com.drasara.kds_android.DataTable.response.ResponseGetOpenInfo

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The constructor is public, so getInstance shares only the instance it created itself, not any
 * made directly.
 */
class GlobalDataManager {
    /**
     * 接続中のKDSNO(ＫＤＳ識別子)
     */
    var mConnectKDNO: Int = 0

    /**
     * Set either from sort_order_type by SetOpenInf or directly by SetDisplayLayoutType; only 0,
     * 1, 3 and 4 have names in GetDisplayLayoutTypeName.
     */
    private var mDisplayLayoutType:Int = 0    /**
     * POSと通信ができるか
     */
    var isNetworkConnect: Boolean = false

    var deshapModeFlag:Boolean = false

    var singletapmode:Boolean= false

    /**経過時間に応じた表示色*/
    fun GetNowTimeColor(time:Int):String{
        // Requires responsegetOpenInfData and both minute fields to be non-null; the !! below
        // throws NullPointerException otherwise.
        val openT = responsegetOpenInfData?.on_time_minute
        val lateT = responsegetOpenInfData?.warning_time_minute

        // time is in seconds and the warning limit is checked first, so it wins. With
        // on_time_minute 10 and warning_time_minute 15: 950 gives "#D9534F", 700 gives "#F0AD4E"
        // (700 ≥ 600 but < 900), and 300 gives "#8298B2".
        if(time>=lateT!!*60) return "#D9534F"
        if(time>=openT!!*60) return "#F0AD4E"
        return "#8298B2"
    }

    /**オープン時間*/
    fun GetWarningTime():Int {
        // Returns on_time_minute in seconds, the same threshold GetNowTimeColor uses for its
        // middle color.
        return (responsegetOpenInfData?.on_time_minute!!)*60
    }
    /**遅れ時間*/
    fun GetLateTime():Int {
        // Returns warning_time_minute in seconds, the threshold GetNowTimeColor uses for its first
        // color.
        return (responsegetOpenInfData?.warning_time_minute!!)*60
    }

    /**画面更新時間*/
    fun MenuUpDateTime():Int {
        // Returns 0 until open info has been received; refresh_interval is returned unconverted.
        if (responsegetOpenInfData == null) return 0
        return responsegetOpenInfData?.refresh_interval!!
    }


    fun SetOpenInf(oi:ResponseGetOpenInfo?){
        // A null open info or a null sort_order_type falls back to layout 0.
        mDisplayLayoutType = oi?.sort_order_type ?: 0
    }


    var KDTversion = 100//バージョン制御

    private var mKdsMenuItemMaster = arrayListOf<KdsMenuItemMaster>()

    fun addKdsMenuItemMaster(newdata:KdsMenuItemMaster){
        mKdsMenuItemMaster.add(newdata)
    }

    /**
     * Linear scan; with duplicate mUniqueID values, the earliest added entry is returned.
     */
    private fun _GetKdsMenuItemMasterUN(unID:String):KdsMenuItemMaster?{

        for (o in mKdsMenuItemMaster) {
            if (o.mUniqueID == unID)
                return o
        }
        return null
    }

    fun GetKdsMenuItemMasterUN(unID:String):KdsMenuItemMaster?{
        var data : KdsMenuItemMaster? = null
        // If the list changes while it is being iterated, the exception is swallowed and null is
        // returned, the same result as no match.
        try {
            data = _GetKdsMenuItemMasterUN(unID)
        }catch (e:java.util.ConcurrentModificationException){
        }
        return data
    }
    fun GetKdsMenuItemMasterList():ArrayList<KdsMenuItemMaster> {
        // Returns the live list, so callers that modify it change the manager's state.
        return mKdsMenuItemMaster
    }

    fun DeleteKdsMenuItemMasterList(){
        // removeAll with the list itself empties it.
        mKdsMenuItemMaster.removeAll(mKdsMenuItemMaster)
    }

    fun RemoveKdsMenuItemMasterList(item: KdsMenuItemMaster){
        mKdsMenuItemMaster.remove(item)
    }

    fun SetkdsMenuItemMasterList(data: ArrayList<KdsMenuItemMaster>){
        // Replaces the list reference; later adds go into the caller's list, and lists handed out
        // earlier no longer track the manager.
        mKdsMenuItemMaster = data
    }


    /**配膳テーブル*/
    private var KdsMenuTableDataList = arrayListOf<KdsMenuTableData>()
    fun AddKdsMenuTableDataList(kpm: KdsMenuTableData){
        KdsMenuTableDataList.add(kpm)
    }

    /**
     * Matches on unID and returns the first hit.
     */
    private fun _GetKdsMenuTableDataList(tID:String):KdsMenuTableData? {

        for (o in KdsMenuTableDataList) {
            if (o.unID == tID)
                return o
        }
        return null
    }

    fun GetKdsMenuTableDataList(tID:String):KdsMenuTableData? {
        var data : KdsMenuTableData? = null
        try {
            data = _GetKdsMenuTableDataList(tID)
        }catch (e:java.util.ConcurrentModificationException){
        }
        return data
    }
    fun GetKdsMenuTableData():ArrayList<KdsMenuTableData>{
        return KdsMenuTableDataList
    }
    fun RemoveKdsMenuTableData(re:KdsMenuTableData){
        KdsMenuTableDataList.remove(re)
    }

    /**提供データ*/
    private var KdsProductMenuDataList = arrayListOf<KdsProductMenuData>()
    fun AddKdsProductMenuDataList(kpm: KdsProductMenuData){
        KdsProductMenuDataList.add(kpm)
    }

    /**
     * Matches on menuID and returns the first hit.
     */
    private fun _GetKdsProductMenuDataList(tID:String):KdsProductMenuData? {

        for (o in KdsProductMenuDataList) {
            if (o.menuID == tID)
                return o
        }
        return null
    }

    fun GetKdsProductMenuDataList(tID:String):KdsProductMenuData? {
        var data : KdsProductMenuData? = null
        try {
            data = _GetKdsProductMenuDataList(tID)
        }catch (e:java.util.ConcurrentModificationException){
        }
        return data
    }

    fun GetKdsProductMenuData():ArrayList<KdsProductMenuData>{
        return KdsProductMenuDataList
    }


    //データ受信
    private var KdsTableDataList = arrayListOf<KdsTableData>()
    fun SetKdsTableDataList(tabledata:KdsTableData){
        KdsTableDataList.add(tabledata)
    }

    /**
     * Matches on mTableID and returns the first hit.
     */
    private fun _GetKdsTableDataList(tID:String):KdsTableData? {

        for (o in KdsTableDataList) {
            if (o.mTableID == tID)
                return o
        }
        return null
    }

    fun GetKdsTableDataList(tID:String):KdsTableData?{
        var data : KdsTableData? = null
        try {
             data = _GetKdsTableDataList(tID)
        }catch (e:java.util.ConcurrentModificationException){
        }
        return data
    }

    /**
     * Returns the first table for which checkUniqueID(kmim.mUniqueID) is false and whose mTableID
     * differs from kmim's. Returns null if none qualifies or the list is empty.
     */
    fun GetKdsTableDataListforuniqueID(kmim:KdsMenuItemMaster):KdsTableData?{
        val TableCount = KdsTableDataList.size
        for (i in 0 until TableCount){
            if (KdsTableDataList[i].checkUniqueID(kmim.mUniqueID)) continue
                //同一ＩＤ内に同じテーブルが無い場合
            if (kmim.mTableID != KdsTableDataList[i].mTableID){
                return KdsTableDataList[i]
            }
        }
        return null
    }

    fun GetKdsTableDataList():ArrayList<KdsTableData> {
        return KdsTableDataList
    }
    fun RemoveKdsTableDataList(data:KdsTableData){
        KdsTableDataList.remove(data)
    }

    /**
     * KdsHistoryDataList is declared further down, but it is initialized at construction, before
     * any call can reach this method.
     */
    fun DeleteAll(){
        mKdsMenuItemMaster.removeAll(mKdsMenuItemMaster)
        KdsTableDataList.removeAll(KdsTableDataList)
        KdsProductMenuDataList.removeAll(KdsProductMenuDataList)
        KdsMenuTableDataList.removeAll(KdsMenuTableDataList)
        KdsHistoryDataList.removeAll(KdsHistoryDataList)
        KdsOrderData.RemoveAllDataList()
    }

    //提供前メニュー
    private var KdsHistoryDataList = arrayListOf<KdsHistoryData>()
    /**
     * Appends without checking for duplicates.
     */
    fun SetKdsHistoryDataList(hisdata:KdsHistoryData){
        KdsHistoryDataList.add(hisdata)
    }
    fun GetKdsHistoryDataList():ArrayList<KdsHistoryData> {
        return KdsHistoryDataList
    }
    fun RemoveKdsHistoryDataList(){
        KdsHistoryDataList.removeAll(KdsHistoryDataList)
    }

    /**画面表示レイアウトsort
     * テーブルorder
     * 0 テーブル4×1
     * 1 テーブル4×2
     * 3 詳細
     * 4 オーダー形式
     */
    fun GetDisplayLayoutType():Int {
        return mDisplayLayoutType
    }

    /**
     * Any other value, including 2, maps to an empty string.
     */
    fun GetDisplayLayoutTypeName():String {
        return when(mDisplayLayoutType) {
            0 -> "テーブル4×1"
            1 -> "テーブル4×2"
            3 -> "詳細表示"
            4 -> "オーダー形式"
            else -> ""
        }
    }

    fun SetDisplayLayoutType(layouttype:Int) {
        mDisplayLayoutType = layouttype
    }

    //提供表示する注文情報をプロパティ(リポジトリ的なやつ）にセット用
    private var KdsOrderData = KdsOrderData()
    /**
     * Reads the whole stream into one string; use closes the buffered reader, which also closes
     * the given reader, even if reading throws.
     */
    fun readMarkdown(reader: java.io.InputStreamReader): String {
        return reader.buffered().use(java.io.BufferedReader::readText)
    }
    fun GetKdsOrderData():KdsOrderData{
        return KdsOrderData
    }

    /**
     * Delegates the lookup to the held order data.
     */
    fun GetKdsOrderTableDataList(tID:String):KdsOrderTableData?{
        return  KdsOrderData.GetKdsOrderTableDataList(tID)
    }

    /**
     * Delegates the lookup to the held order data.
     */
    fun GetKdsOrderMenuDataList(omgID:String):KdsOrderMenuData?{
        return KdsOrderData.GetKdsOrderMenuDataList(omgID)
    }


    var kdtIpP: String = ""//Ip
    var kdtUUid:String = ""//Uuid
    var kdiv:String = ""//デバイス名
    var myIpaddress = ""//自分のIpアドレス
    var printIp:String = ""//プリンターIp
    var printFlag:Boolean = true //プリンター用フラグ
    var cookingstatusFlag:Boolean = true


    var onButton = true

    companion object {
        private var _instance: GlobalDataManager? = null

        /**
         * Creates the instance on first call and returns that same object afterwards.
         */
        fun getInstance(): GlobalDataManager {
            if (_instance == null){
                _instance = GlobalDataManager()
            }
            return _instance!!
        }

        /**
         * Exposes the same object as getInstance; Java callers see its getter as instance().
         */
        val instance: GlobalDataManager @JvmName("instance") get() = getInstance()
    }
    var responsegetOpenInfData: ResponseGetOpenInfo? = null//オープン情報

    var onUIupdateFlag = false //UI更新フラグ

    /**
     * Builds a new 14-digit year-to-second string on each read, using the default time zone and
     * locale.
     */
    val nowDate: String get() {
        val date = Date(System.currentTimeMillis()) //現在の時刻
        val dataFormat = SimpleDateFormat("yyyyMMddHHmmss")
        return dataFormat.format(date)
    }

    /**
     * メニューのPOS更新時刻のうち最新のものを取得
     */
    fun GetPosUpDateTime():Date?{
        var date : Date? = null
        for(master in mKdsMenuItemMaster){
            if(master.posUpDateTime != null){
                if(date == null){
                    date = master.posUpDateTime
                    continue
                }

                if(master.posUpDateTime!! > date) date = master.posUpDateTime
            }
        }
        return date
    }

}
