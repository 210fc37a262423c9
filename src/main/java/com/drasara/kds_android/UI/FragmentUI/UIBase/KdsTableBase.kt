/*
 * Shows one kitchen display table as a fragment: a header with the table name, start time, dish-up
 * memo and a finished/total count, plus one child menu fragment for each active order item.
 * CreateReference binds the views and draws once, and UpDateOrderTable redraws on request. Both
 * read the table and the item master list from the GlobalDataManager singleton by mTableNo.
 * UpDatetableMenu keeps the child fragments in step with the item master list, position by
 * position, and then OrderDataCount recomputes the count and the status colours. Selection,
 * completion upload, timing and highlight calls are passed on to every child in list order.
 */
package com.drasara.kds_android.UI.FragmentUI.UIBase

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.drasara.kds_android.R
import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.KdsTableData
import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType01

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Base fragment for a table panel. Every view field stays null, and every setter does nothing,
 * until CreateReference has run with the inflated view.
 */
open class KdsTableBase : Fragment() {
    protected var mTableNo = ""
    private var mCookingStatusPanel: ConstraintLayout? = null
    private var mTableStatus: ConstraintLayout? = null
    private var mTableStatusButton: Button? = null
    private var mTableNoLabel: TextView? = null
    private var mGuestNumberLabel: TextView? = null
    private var mStartTableTimeLabel: TextView? = null
    private var mStatusLabel: TextView? = null
    private var mDishupMemo: TextView? = null
    private var mCookingStatusText: TextView? = null
    private var mCookedemphasispnal: ConstraintLayout? = null
    private var mCookedemphasispnal_tv: TextView? = null
    private var mtoIcon: ImageView? = null
    /**
     * The "-1" starting values cache the last text written to each label, so the first real value
     * differs and gets drawn.
     */
    private var mTableNoLabel_String: String = "-1"
    private var mStartTableTimeLabel_String: String = "-1"
    private var mGuestNumberLabel_String: String = "-1"
    private var mDishupMemo_String: String = "-1"
    private var mCookingStatusText_String: String = "-1"
    /**
     * Child menu fragments in display order. After UpDatetableMenu runs, index i shows the item
     * whose unique ID is at index i of the table's mOrderUnList.
     */
    private var mKdsChildTableMenu = ArrayList<KdsChildTableMenuType01>()
    private var head_text_color = ""
    protected var listener: OnFragmentInteractionListener? = null
    private var mSelectAllItem = false //テーブル全選択フラグ

    protected fun CreateReference(view: View){
        mTableStatus = view.findViewById(R.id.TableStatus)
        mTableStatusButton = view.findViewById(R.id.TableStatusbutton)
        mCookingStatusPanel = view.findViewById(R.id.CookingStatusPanel)
        mCookedemphasispnal = view.findViewById(R.id.Cookedemphasispnal)
        mCookedemphasispnal_tv = view.findViewById(R.id.Cookedemphasispnal_tv)
        mTableNoLabel = view.findViewById(R.id.TableNo)
        mStartTableTimeLabel = view.findViewById(R.id.TableStartTime)
        mGuestNumberLabel = view.findViewById(R.id.GuestNumber)
        mStatusLabel = view.findViewById(R.id.cookingStatusCount)
        mDishupMemo = view.findViewById(R.id.DeshapMemo_tv)
        mtoIcon = view.findViewById(R.id.toicon)
        mCookingStatusText = view.findViewById(R.id.CookingStatusText)
        mSelectAllItem = false
        // Table data is looked up by mTableNo, so mTableNo must be set before this call. When no
        // table matches, no click handler is attached and nothing is drawn.
        var mycookingtable = GlobalDataManager.getInstance().GetKdsTableDataList(mTableNo)
        if(mycookingtable != null){
            // Tapping the table status button calls OntableselectItem on every child menu and then
            // asks the listener to refresh.
            mTableStatusButton?.setSafeClickListener {
                for( i in 0 .. mKdsChildTableMenu.count()-1){
                    mKdsChildTableMenu[i].OntableselectItem()
                }
                //相互に戻り処理をする
                listener?.UpdateKdsTableMenuDataList_Table()
            }
            // The header colour goes first, so the grey that UpDatetableMenu sets for a finished
            // table stays.
            UpdatetableInf(mycookingtable)
            UpDatetableMenu(mycookingtable)
        }
    }

    //親テーブルからの再描き指示
    fun UpDateOrderTable(){
        // Does the same redraw as CreateReference without rebinding views, and does nothing when
        // the table is no longer found.
        val mycookingtable = GlobalDataManager.getInstance().GetKdsTableDataList(mTableNo)
        if(mycookingtable != null){
            UpdatetableInf(mycookingtable)
            UpDatetableMenu(mycookingtable)
        }
    }

    // テーブル内シンメニュー表示
    private fun UpDatetableMenu(ktd: KdsTableData){
        //子テーブルをチェックする
        //子テーブルのビュー登録用の構造体
        val fragmentManager : FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        var menu_Count = false
        var menuCheckBase = ArrayList<String>(0)
        val myMenuItemMaster = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        // Collects the unique IDs of this table's non-cancelled items that still belong on screen:
        // below DeshappedFlag in dish-up mode, otherwise below AfterCookingFlag. The IDs keep
        // master-list order.
        for(i in myMenuItemMaster){
            if(i.kdCookingStatus != Constants.Menucancel){
                if(i.mTableID == ktd.mTableID){
                    if(GlobalDataManager.getInstance().deshapModeFlag){
                        if(i.kdCookingStatus < Constants.DeshappedFlag ){
                            menuCheckBase.add(i.mUniqueID)
                        }
                    }else{
                        if(i.kdCookingStatus < Constants.AfterCookingFlag ){
                            menuCheckBase.add(i.mUniqueID)
                        }
                    }
                }
            }
        }
        // Only the number of child fragments is matched here; which item each child shows is
        // settled in the loop further down.
        if(menuCheckBase.size != mKdsChildTableMenu.size){
            menu_Count = true
            //表示数が多い場合は末尾から削除
            if(mKdsChildTableMenu.size > menuCheckBase.size){
                // Surplus children are removed from the end. With 5 children and 3 IDs, tmpsize is
                // 1, so the loop runs twice and removes indexes 4 and 3.
                val tmpsize =  mKdsChildTableMenu.size - menuCheckBase.size - 1
                val tmpsize2 = mKdsChildTableMenu.size
                for (i in 0..tmpsize){
                    mKdsChildTableMenu[tmpsize2 - 1 - i].Delete()
                    transaction.remove(mKdsChildTableMenu[tmpsize2 - 1 - i])
                    mKdsChildTableMenu.remove(mKdsChildTableMenu[tmpsize2 - 1 - i])
                }
            }else{
                // Missing children are added as "none" placeholders. With 2 children and 5 IDs,
                // tmpsize is 2 and the do-while adds three.
                val tmpsize =  menuCheckBase.size - mKdsChildTableMenu.size - 1
                var cnt = 0
                if (tmpsize >= 0){
                    do {
                        // 不足分のメニューフラグメントを登録する
                        var childTableMenu = KdsChildTableMenuType01.newInstance("none")
                        transaction.add(R.id.TableDataList, childTableMenu)
                        mKdsChildTableMenu.add(childTableMenu)
                        cnt++
                    }while ( cnt <= tmpsize)
                }
            }
        }
        //FragmentUpdate
        if(menu_Count){
            // commitNow runs synchronously, so new children are attached before reMakeLayoutView
            // is called on them below. When the count is unchanged, the transaction is left
            // uncommitted.
            transaction.commitNow()
        }
        // Items are sorted by cooked time only in dish-up mode and only when KDTversion reaches
        // KDTcheckversion140; otherwise master-list order is kept.
        if(GlobalDataManager.getInstance().KDTversion >= Constants.KDTcheckversion140){
            if(GlobalDataManager.getInstance().deshapModeFlag){
                //ソーティング
                menuCheckBase = Cookedsort(menuCheckBase)
            }
        }
        // Each position is reconciled: a placeholder gets a fresh layout, a matching ID is
        // refreshed in place, and a different ID replaces the child's content, so fragments are
        // reused rather than recreated.
        for(i in 0..menuCheckBase.size-1){
            if(mKdsChildTableMenu[i].GetUnID() == "none"){
                //新規登録
                mKdsChildTableMenu[i].reMakeLayoutView(menuCheckBase[i])
            }else{
                if(mKdsChildTableMenu[i].GetUnID() == menuCheckBase[i]){
                    mKdsChildTableMenu[i].UpdateLayoutView()
                }else {
                    //差し替え
                    mKdsChildTableMenu[i].reUpdateLayoutView(menuCheckBase[i])
                }
            }
        }
        // The displayed ID order is stored back on the table data.
        ktd.mOrderUnList = menuCheckBase
        //KDTDataにキッチンリストを保存
        //ステイタス更新
        OrderDataCount(ktd)
    }
    // テーブルステイタス情報表示
    private fun UpdatetableInf(ktd:KdsTableData){
        // Empty colour fields fall back to fixed defaults. Non-empty ones go to Color.parseColor,
        // which throws IllegalArgumentException for text it cannot parse.
        head_text_color = if(ktd.mHeaderTextColorFlagTb == ""){ "#4E423E" }else{ ktd.mHeaderTextColorFlagTb }
        SetTableGroupStatus(if(ktd.mHeaderColorFlagTb == "")"#EAE7E7" else ktd.mHeaderColorFlagTb)
        // Both the ASCII and the full-width colon forms of the "TO:" marker are checked. The
        // emphasis text takes the header text colour only when one is given.
        if(ktd.mTableName.contains("TO:") || ktd.mTableName.contains("TO：") ){
            if(mCookedemphasispnal_tv != null){
                if(ktd.mHeaderTextColorFlagTb != ""){
                    mCookedemphasispnal_tv?.setTextColor(Color.parseColor(ktd.mHeaderTextColorFlagTb))
                }
            }
        }
        if(mTableNoLabel != null){
            // A full-width "ICON：" marker shows the icon and is stripped from the displayed name.
            // mtoIcon is dereferenced with !! whenever the table number label exists.
            if (ktd.mTableName.contains("ICON：") ){
                //テキストアイコン化
                mtoIcon!!.visibility = View.VISIBLE
                setTableNoLabel(ktd.mTableName.removePrefix("ICON："),head_text_color)
            }else{
                setTableNoLabel(ktd.mTableName,head_text_color)
                mtoIcon!!.visibility = View.GONE
            }
        }
        setStartTableTimeLabel(ktd.mStartTableTime,head_text_color)
        setDishupMemo(ktd.mdishupMemo,head_text_color)

    }

    //子テーブルユニークIDからの配列位置を取得
    fun GetMyTableMenu(_unid: String):Int{
        // Linear search by GetUnNo that returns the first matching index, or -1 when nothing
        // matches or the list is empty.
        var ret = -1
        for(i in 0..mKdsChildTableMenu.count()-1){
            if(mKdsChildTableMenu[i].GetUnNo() == _unid){
                ret = i
                break
            }
        }
        return ret
    }
    //メニュー全消し
    fun DeleteMenuAll(){
        val fragmentManager : FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // All removals go into one transaction that is committed synchronously. The list is
        // emptied, so the next UpDatetableMenu starts from zero and adds placeholders.
        for(i in mKdsChildTableMenu){
            i.Delete()
            transaction.remove(i)
        }
        mKdsChildTableMenu.removeAll(mKdsChildTableMenu)
        transaction.commitNow()
    }

    //RealTime更新
    fun CookingTimeUpdate(){
        for(i in mKdsChildTableMenu){
            i.CookingTimeUpdate()
        }
    }

    //ステイタス別背景色変更
    fun SetEmphasisKTB(menustatus:Int, bl:Boolean,menuid:String){
        for(i in mKdsChildTableMenu) {
            i.SetEmphasisKMB(menustatus,bl,menuid)
        }
    }

    //テーブルステイタスイベント
    fun SetTableGroupStatus(color:String) {
        mTableStatus?.setBackgroundColor(Color.parseColor(color))
    }

    //調理済み品目数
    fun SetTableCookingStatus(uptext:String, flag:Int){
        // Flags 0 and 1 colour only the status panel, and flag 2 greys both the panel and the
        // header. Any other value changes only the text.
        mStatusLabel?.text = uptext
        when (flag) {
            0 , 1->{
                mCookingStatusPanel?.setBackgroundColor(Color.parseColor("#8298B2"))
            }
            2->{
                mTableStatus?.setBackgroundColor(Color.parseColor("#A0A0A0"))
                mCookingStatusPanel?.setBackgroundColor(Color.parseColor("#A0A0A0"))
            }
        }
    }

    //オーダー数のチェック
    fun OrderDataCount(ktd:KdsTableData){
        // The counts cover more than the on-screen list: the total also includes items that have
        // reached the finished status of the current mode, and those are no longer shown.
        var nav_order = 0
        var nav_orderCooked = 0
        var nav_orderemphasis = 0
        val myMenuItemMaster = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        for(i in myMenuItemMaster){
            if(i.kdCookingStatus != Constants.Menucancel){
                if(i.mTableID == ktd.mTableID){
                    if(GlobalDataManager.getInstance().deshapModeFlag){
                        if(i.kdCookingStatus <= Constants.DeshappedFlag ){
                            nav_order ++
                        }
                        // In dish-up mode, nav_orderCooked counts served items, and
                        // nav_orderemphasis becomes 1 when at least one item is at
                        // AfterCookingFlag.
                        if(i.kdCookingStatus == Constants.DeshappedFlag){
                            nav_orderCooked ++
                        }
                        if(i.kdCookingStatus == Constants.AfterCookingFlag){
                            nav_orderemphasis = 1
                        }
                    }else{
                        if(i.kdCookingStatus <= Constants.AfterCookingFlag ){
                            nav_order ++
                        }
                        if(i.kdCookingStatus == Constants.AfterCookingFlag){
                            nav_orderCooked ++
                        }
                    }
                }
            }
        }
        // Examples: 1 of 3 finished gives "1 / 3" with flag 1, and 3 of 3 gives flag 2. Zero
        // finished gives flag 0, and so does a table with no counted items.
        var statusFlg = 2
        if(nav_orderCooked == 0){
            statusFlg = 0
        }else{
            if(nav_order != nav_orderCooked){
                statusFlg = 1
            }
        }
        SetTableCookingStatus("${nav_orderCooked.toString()} / ${nav_order}",statusFlg)
        //配膳モード
        if(GlobalDataManager.getInstance().deshapModeFlag){
            setCookingStatusText("配膳済み")
            // The emphasis panel is visible only in dish-up mode while some item sits at
            // AfterCookingFlag. Visibility is written only when it actually changes.
            val ordedmeg = mCookedemphasispnal
            if(ordedmeg != null ){
                if(nav_orderemphasis !=0){
                    if(ordedmeg.visibility == View.GONE){
                        ordedmeg.visibility = View.VISIBLE
                    }
                }else{
                    if(ordedmeg.visibility == View.VISIBLE){
                        ordedmeg.visibility = View.GONE
                    }
                }
            }
        }else{
            setCookingStatusText("調理済み")
            val ordedmeg = mCookedemphasispnal
            if(ordedmeg != null ) {
                if (ordedmeg.visibility == View.VISIBLE) {
                    ordedmeg.visibility = View.GONE
                }
            }
        }
    }
    //テーブルが選択されているかチェック
    fun GetSelectStatus():Int{
        // Sums each child's GetSelectStatus; the result is 0 when every child reports 0 or when
        // there are no children.
        var nav = 0
        for(i in mKdsChildTableMenu) {
            nav += i.GetSelectStatus()
        }
        return nav
    }

    //テーブル選択アイテムキャンセル
    fun UpdatePanelSelectItemCancel(){
        for(i in mKdsChildTableMenu) {
            i.UpdatePanelSelectItemCancel()
        }
        mSelectAllItem = false
    }

    //テーブル選択アイテムCOMP
    fun UpdatePanelSelectItemUp():ArrayList<CookingItem>{
        var navUpLoad = ArrayList<CookingItem>(0)
        // One timestamp is taken for the whole table, so every child completed in this call gets
        // the same cooked time.
        val myCookedTime = GlobalDataManager.getInstance().nowDate
        for(i in 0..mKdsChildTableMenu.count()-1){
            // Only children whose UpdatePanelSelectItemUp returns true contribute, each giving one
            // CookingItem per upload key. Key IDs, group IDs and order numbers come from the key
            // and the rest from the child, with the cooking status prefixed by "0".
            if(mKdsChildTableMenu[i].UpdatePanelSelectItemUp(myCookedTime)){
                var myUpKey = mKdsChildTableMenu[i].GetUploadkeyID()
                for(l in myUpKey) {
                    var m = CookingItem(l.upKeyId,
                        mKdsChildTableMenu[i].GetMykdSubMenuID(),
                        "0"+mKdsChildTableMenu[i].GetMykdCookingStatus(),
                        l.upgroupId,
                        mKdsChildTableMenu[i].GetMyCourseMenuFlg(),
                        mKdsChildTableMenu[i].mGetMyStatusCode(),
                        mKdsChildTableMenu[i].GetPrintMethod(),
                        l.uporder_number,
                        l.upsuborder_number,
                        mKdsChildTableMenu[i].GetMenuStatu()
                    )
                    navUpLoad.add(m)
                }
            }
        }
        mSelectAllItem = false
        return navUpLoad
    }

    //指定ステイタスのデータが何件あるか
    fun GetTablekdCookingStatusNum(tostatus: Int):Int{
        // Counts child fragments, not master-list items, whose GetMykdCookingStatus equals
        // tostatus.
        var nav = 0
        for(i in mKdsChildTableMenu) {
            if(i.GetMykdCookingStatus() == tostatus){
                nav ++
            }
        }
        return nav
    }

    //期間表示してるな状態をクリーンアッ
    fun SetAfterPanel(){
        for(i in mKdsChildTableMenu) {
            i.SetAfterPanel()
        }
    }
    //テーブル最新IDの更新
    fun UpDateTableNo(tno:String){
        mTableNo = tno
    }

    //テーブルID
    fun setTableNoLabel(lavel: String,color:String) {
        if(mTableNoLabel != null){
            // Text and colour are written only when the text differs from the cached value, so a
            // new colour with the same text is not applied.
            if(lavel != mTableNoLabel_String){
                mTableNoLabel_String = lavel
                mTableNoLabel?.setTextColor(Color.parseColor(color))
                mTableNoLabel?.text = mTableNoLabel_String
            }
        }
    }
    //時間
    fun setStartTableTimeLabel(lavel: String,color:String) {
        if(mStartTableTimeLabel != null){
            if(lavel != mStartTableTimeLabel_String){
                mStartTableTimeLabel_String = lavel
                mStartTableTimeLabel?.setTextColor(Color.parseColor(color))
                mStartTableTimeLabel?.text = mStartTableTimeLabel_String
            }
        }
    }
    fun setDishupMemo(lavel: String,color:String) {
        if(mDishupMemo != null){
            if(lavel != mDishupMemo_String){
                mDishupMemo_String = lavel
                mDishupMemo?.setTextColor(Color.parseColor(color))
                mDishupMemo?.text = mDishupMemo_String
            }
        }
    }

    fun setCookingStatusText(lavel: String) {
        if(mCookingStatusText != null){
            if(lavel != mCookingStatusText_String){
                mCookingStatusText_String = lavel
                mCookingStatusText?.text = mCookingStatusText_String
            }
        }

    }

    //配膳モード用ソート
    fun Cookedsort(data: ArrayList<String>) : ArrayList<String>{
        //ソーティングされた配列
        var nav = ArrayList<String>(0)
        // The loop bound is taken once from the starting size. sortMenu removes each pick from
        // data, so later passes see a shorter list and return "" once no cooked item is left.
        val cooked = data.count()-1
        for (i in 0 .. cooked){
            val my = sortMenu(data)
            if( my != "" ){
                //ソートされた
                nav.add(my)
                data.remove(my)
            }
        }
        //残りを連結
        for(i in 0 .. data.count()-1){
            // Items without a cooked time, or not at AfterCookingFlag, follow in their earlier
            // order, and the passed list is changed in place. Example: A cooked later, B not
            // cooked and C cooked earlier give C, A, B.
            nav.add(data[i])
        }
        return nav
    }
    //一個見つける
    private fun sortMenu(data: ArrayList<String>):String{
        // Picks the earliest cooked_time among items at AfterCookingFlag with a non-empty
        // cooked_time; when two times are equal, the earlier list entry wins. maxdata's default
        // value is read only after nav has been set.
        var nav = ""
        var maxdata = KdsMenuItemMaster()
        for(i in 0 .. data.count() -1) {
            val my = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(data[i])
            if( my != null){
                if(my.cooked_time != "" && my.kdCookingStatus == Constants.AfterCookingFlag){
                    if(nav == ""){
                        nav = data[i]
                        maxdata = my

                    }else{
                        //大小チェック
                        val de = toPosDate(maxdata.cooked_time) !!
                        val dn = toPosDate(my.cooked_time) !!

                        if(de > dn){
                            nav = data[i]
                            maxdata = my
                        }
                    }
                }
            }
        }
        if(nav != ""){
            data.remove(nav)
        }
        return nav
    }

    /**
     * Parses year-to-second digit text in the default locale and time zone, and returns null when
     * the text does not parse.
     */
    fun toPosDate(time: String) : Date? {
        var pof : SimpleDateFormat? = null
        var theDate : Date? = null
        try{
            pof = SimpleDateFormat("yyyyMMddHHmmss")
        }catch(e: IllegalArgumentException){}

        if(pof != null){
            try {
                theDate = pof.parse(time)
            } catch (e: ParseException) {}
        }
        return theDate
    }

    //リスナー設定
    interface OnFragmentInteractionListener {
        /**
         * Called after the status button has toggled selection on the children.
         */
        fun UpdateKdsTableMenuDataList_Table()
    }
}
