/*
 * Shows one order item as a panel, reading its data from the shared GlobalDataManager record keyed
 * by mUnNo. CreateView binds the views and calls MakeView, which fills labels, sets click handlers
 * and marks the panel initialized; reMakeView rebinds the same views to another key. Later calls
 * such as UpdateViewLayout, PanelColor and the timer methods look the record up again by key each
 * time and redraw from it. Each Set* method caches the last text it wrote, so views are touched
 * only when a value changes. User actions go to the host through OnFragmentInteractionListener.
 */
package com.drasara.kds_android.UI.FragmentUI.UIBase

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.drasara.kds_android.R
import com.drasara.kds_android.DataTable.KdsUploadKey
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.GlobalData.setSafeShortClickListener
import com.drasara.kds_android.KdsItemSubMenuLabel
import com.drasara.kds_android.UI.FragmentUI.SelectCookingStatus.KdsSelectCookingStatusDialog

import java.util.ArrayList

/**
 * Open so that concrete panel fragments can supply the layout and call CreateView with their panel
 * and layout type; every view lookup is optional, so one base serves layouts that leave some views
 * out.
 */
open class KdsMenuBase : Fragment() {

    /**
     * Every call site checks this for null, so with no listener set, taps only change local state
     * and nothing reaches the host.
     */
    protected var listener: OnFragmentInteractionListener? = null

    // Parameter --------------------------------------------------------
    private var mMenuLayoutBackGround: ConstraintLayout? = null
    /**
     * View references are nullable because findViewById returns null when a layout lacks the id;
     * most callers test them, but the Set* methods dereference them with !!, so they assume the
     * view exists.
     */
    private var mMenuLabel: TextView? = null
    private var mNumLabel: TextView? = null
    private var mSubMenuLabel: TextView?= null
    private var mSubMenuNumLabel: TextView? = null
    /**
     * True while the sub-menu entries are shown as child fragments in kmSubMenuList;
     * SetSubMenuList flips it and SubDelete clears it.
     */
    private var isSubMenu = false
    private var mSubMenuListButton: Button? = null
    private var mCategoryColor: ImageView? = null
    private var mFreeTextButton: ImageButton? = null
    private var mCheckTimeLabel: TextView? = null
    private var mItemSelectButton: ImageButton? = null
    private var mCookingSupportN: ImageView? = null
    private var mCookingSupportH: ImageView? = null
    private var mCookedEmphasis: ImageView? = null
    private var mkdEmphasis: ImageView? = null
    private var mCookingStamp: ImageView? = null
    private var mTableNoLabel: TextView? = null
    private var mkmOrderNo: TextView? = null
    private var mOrderStatus: TextView? = null
    private var mRePrintButton: Button? = null
    private var mcancelStatus: TextView? = null
    private var mPrintToLabel: TextView? = null

    // Private Parameter --------------------------------------------------------
    private var mMenuLayoutBackGround_String :String = ""
    /**
     * Each of these holds the last string its Set* method wrote, so a repeat call with an equal
     * string skips the view update.
     */
    private var mMenuLabel_String :String = ""
    private var mNumLabel_String :String = ""
    private var mSubMenuLabel_String :String = ""
    private var mSubMenuLabelNum_String: String = ""
    private var mCategoryColor_String :String = ""
    private var mCheckTimeLabel_String :String = ""
    private var mCookingSupport_String :String = ""
    private var mTableNoLabel_String  :String = ""
    private var mkmOrderNo_String  :String = ""
    /**
     * Holds the label text last applied by SetOrderStatus, not the boolean it was given.
     */
    private var misfirstOrder  :String = ""

    // Protected Parameter --------------------------------------------------------
    protected var mContext           : Context ?= null
    /**
     * Key passed to GetKdsMenuItemMasterUN by nearly every method; the record is fetched on each
     * call instead of being kept here, so changes made elsewhere in the shared store are seen on
     * the next call.
     */
    protected var mUnNo              : String = ""
    /**
     * 0 means unselected and 1 means selected; taps toggle it with +1 then %2, and PanelColor
     * picks the background from it.
     */
    var mOnSelectStatus              = 0// 状況

    /**
     * Set only as the last step of MakeView and cleared by Delete; the timer methods do nothing
     * until it is true.
     */
    private var mOnInitialize        = false// 初期化完了フラグ

    /**
     * Written by CreateView and reset by Delete.
     */
    private var mPanelType           = 0
    /**
     * Decides which listener callback a tap fires, whether the number label is filled and whether
     * history-layout rules apply in PanelColor and the long-press setup.
     */
    private var mLayoutType          = 0

    private var oldcookingstatus     = 0

    private var mKdsSelectCookingStatusDialog: KdsSelectCookingStatusDialog? = null


    fun GetUnNo() : String{
        return mUnNo
    }

    fun GetSelectStatus() : Int{
        return mOnSelectStatus
    }

    /**
     * -1 is returned only when no record exists for the key, so callers can tell it apart from a
     * stored status.
     */
    fun GetMykdCookingStatus() : Int{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            return data.kdCookingStatus
        }
        return -1
    }

    /**
     * Joins the sub_menu_key_id of every sub-menu in table order with commas; in withIndex over
     * 0..size-1 the index k equals i, so only the first entry has no comma before it. For keys A,
     * B and C the result is "A,B,C"; it is empty both when the record is missing and when it has
     * no sub-menus.
     */
    fun GetMykdSubMenuID() : String{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {
            var getMenuid: String = ""
            if (data.mKdsSubMenuTable.size > 0) {
                for ((k, i) in (0..data.mKdsSubMenuTable.size - 1).withIndex()) {
                    if (k == 0) {
                        getMenuid = data.mKdsSubMenuTable[i].sub_menu_key_id
                    } else {
                        getMenuid = getMenuid + "," + data.mKdsSubMenuTable[i].sub_menu_key_id
                    }
                }
            }
            return getMenuid
        }
        return "";
    }


    /**
     * Gives back the record's keyidlist when the record exists, or a new empty list when it does
     * not.
     */
    fun GetUploadkeyID() : ArrayList<KdsUploadKey>{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {
            return data.keyidlist
        }
        return ArrayList<KdsUploadKey>()
    }

    fun GetMyCourseMenuFlg() : Boolean{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            return data.mCourseMenuFlg
        }
        return false
    }

    /**
     * Joins menuStatus and the saved previous cooking status with an underscore. For example,
     * menuStatus 2 with kdCookingStatus_old "01" (written by UpdatePanelSelectItemUp) gives
     * "2_01"; it is empty when no record exists.
     */
    fun mGetMyStatusCode(): String{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            return data.menuStatus.toString()+"_"+data.kdCookingStatus_old
        }
        return  ""
    }

    fun GetPrintMethod() : String{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            return data.print_method
        }
        return ""
    }

    fun GetMenuStatu() : String{
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            return data.menuStatus.toString()
        }
        return ""
    }

    /**
     * The selection flag changes only when a record exists for the key, and the background is
     * redrawn at once to match.
     */
    fun SetSelectStatus(bl:Boolean){
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){

            if (bl) {
                mOnSelectStatus = 1
            } else {
                mOnSelectStatus = 0
            }
            PanelColor( data.mReturnFlag, data.kdCookingStatus )
        }
    }

    /**
     * Sets the fixed background only when the status matches the final state for the current mode
     * (DeshappedFlag in deshap mode, AfterCookingFlag otherwise); in any other case it leaves the
     * background as it is.
     */
    fun SetAfterPanel(){
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            if( GlobalDataManager.getInstance().deshapModeFlag ){
                if( data.kdCookingStatus == Constants.DeshappedFlag ){
                    SetMenuLayoutBackGround("#646464")
                }
            }else {
                if (data.kdCookingStatus == Constants.AfterCookingFlag) {
                    SetMenuLayoutBackGround("#646464")
                }
            }

        }
    }

    /**
     * Adds one to the record's elapsedTime on each call and redraws the label, which shows
     * elapsedTime/60. The counter is changed in the shared record, so every reader of that record
     * sees the new time. Counting stops once the item reaches AfterCookingFlag.
     */
    fun CookingTimeUpdate(){
        if( mOnInitialize == false ){
            return
        }
        val logic = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( logic != null ){
            if( logic.kdCookingStatus == Constants.AfterCookingFlag )return

            logic.elapsedTime = logic.elapsedTime+1


            UpdateTimeLabel( logic.elapsedTime )
        }
    }

    /**
     * Same tick as CookingTimeUpdate, but returns the count: 0 before initialization or without a
     * record, and the frozen value once the item is AfterCookingFlag.
     */
    fun CookingTimeUpdateBackTime() : Int{
        if( mOnInitialize == false ){
            return 0
        }
        val logic = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( logic != null ){
            if( logic.kdCookingStatus == Constants.AfterCookingFlag ){
                return logic.elapsedTime
            }

            logic.elapsedTime = logic.elapsedTime+1

            UpdateTimeLabel( logic.elapsedTime )

            return logic.elapsedTime
        }
        return 0
    }

    /**
     * Removes every child fragment, which holds the shown sub-menu entries, and clears the
     * selection flag without redrawing the background.
     */
    fun SubDelete() {
        // パネル状況
        mOnSelectStatus = 0

        // Stays false when there are no child fragments, so no empty transaction is committed.
        var delFlag = false
        isSubMenu = false

        // サブメニューリスト解除------------------------------------------------------

        val transaction = childFragmentManager.beginTransaction()

        // Each child fragment is removed in one transaction; commitNow applies it before
        // returning, so a following SetSubMenuList sees no children.
        for (fragment in childFragmentManager.fragments) {
            transaction.remove(fragment)
            delFlag = true
        }

        if( delFlag ) {
            transaction.commitNow()
        }
    }

    /**
     * Unbinds the panel: it clears the key, the initialized flag and every view reference. The
     * Set* methods use !! on these views, so CreateView has to run again before the panel is
     * drawn.
     */
    fun Delete(){
        mUnNo               = ""
        mOnSelectStatus     = 0
        mOnInitialize       =false
        mPanelType          = 0

        // 背景色
        mMenuLayoutBackGround   = null

        // ラベル類
        mMenuLabel              = null
        mNumLabel               = null

        mSubMenuLabel           = null
        mSubMenuNumLabel        = null

        // コース/カテゴリーラベル
        mCategoryColor          = null

        // フリーワード
        mFreeTextButton         = null

        // 経過時間ラベル
        mCheckTimeLabel         = null
        // 選択ボタン
        mItemSelectButton       = null

        // 調理サポート（温度）
        mCookingSupportN        = null
        mCookingSupportH        = null

        mkdEmphasis             = null
        mCookingStamp          = null

        // テーブル名
        mTableNoLabel           = null
        mkmOrderNo              = null

        mKdsSelectCookingStatusDialog = null

        mSubMenuListButton      = null
        mCookedEmphasis         = null

    }

    /**
     * Acts only when both menuID and menuStatus match this panel's record, so the host can send
     * the same call to every panel and only the matching ones change.
     */
    fun SetEmphasisKMB(menustatus: Int,bl: Boolean,menuID : String){
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {
            if( menuID == data.menuID && menustatus == data.menuStatus ){
                if( mkdEmphasis != null ){
                    if (bl == false) {
                        mkdEmphasis!!.setVisibility(View.INVISIBLE)
                    } else {
                        mkdEmphasis!!.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * 選択状態(メニュー複数選択)
     */
    fun UpdatePanelSelectItemCancel(){
        // Clears the selection and redraws the background from the current return flag and cooking
        // status.
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ){
            mOnSelectStatus = 0

            PanelColor( data.mReturnFlag, data.kdCookingStatus )
        }
    }
    /**
     * 選択状態(メニュー複数選択)
     */
    fun UpdatePanelSelectItemUp(time : String) : Boolean {
        // Stays false unless the panel was selected when called; true means the status was
        // advanced and the selection cleared.
        var bl = false
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {
            // 選択状態
            if (mOnSelectStatus == 1) {

                //--------------------------------
                data.kdCookingStatus_old =
                    "0" + data.kdCookingStatus.toString()

                // Before the change, the old status is saved as "0" plus its number, for example 1
                // becomes "01". With deshap mode and cookingstatusFlag the status steps Before to
                // Cooking to After to Deshapped. With deshap mode only, both Before and Cooking
                // jump to After, and After goes to Deshapped. A status not listed in a when stays
                // as it is.
                if (GlobalDataManager.getInstance().deshapModeFlag) {
                    if (GlobalDataManager.getInstance().cookingstatusFlag) {
                        when (data.kdCookingStatus) {
                            Constants.BeforeCookingFlag -> {
                                data.kdCookingStatus = Constants.CookingCookingFlag
                            }
                            Constants.CookingCookingFlag -> {
                                data.kdCookingStatus = Constants.AfterCookingFlag
                            }
                            Constants.AfterCookingFlag -> {
                                data.kdCookingStatus = Constants.DeshappedFlag
                            }
                        }
                    } else {
                        when (data.kdCookingStatus) {
                            Constants.BeforeCookingFlag -> {
                                data.kdCookingStatus = Constants.AfterCookingFlag
                            }
                            Constants.CookingCookingFlag -> {
                                data.kdCookingStatus = Constants.AfterCookingFlag
                            }
                            Constants.AfterCookingFlag -> {
                                data.kdCookingStatus = Constants.DeshappedFlag
                            }
                        }
                    }
                } else {
                    // Without deshap mode, cookingstatusFlag steps Before to Cooking to After and
                    // leaves After unchanged; without either flag every tap sets After.
                    if (GlobalDataManager.getInstance().cookingstatusFlag) {
                        when (data.kdCookingStatus) {
                            Constants.BeforeCookingFlag -> {
                                data.kdCookingStatus = Constants.CookingCookingFlag
                            }
                            Constants.CookingCookingFlag -> {
                                data.kdCookingStatus = Constants.AfterCookingFlag
                            }
                        }
                    } else {
                        data.kdCookingStatus = Constants.AfterCookingFlag
                    }
                }

                // The cooked time is written whenever the result is AfterCookingFlag, including
                // when it was already After and the when left it unchanged, so a repeat tap in
                // that mode stamps a new time.
                if ( data.kdCookingStatus == Constants.AfterCookingFlag){
                    data.cooked_time = time
                }
                // PanelColor is not called here, so the background keeps its selected look until a
                // later redraw such as UpdateViewLayout.
                mOnSelectStatus = 0
                bl = true
            }
        }
        return bl
    }

    /**
     * UI変更
     */
    fun UpdateViewLayout(){
        // Refreshes state that can change after the panel is built: support icons, table name, the
        // cooking stamp, time, background, number label and the cooked emphasis. It does not reset
        // click handlers or the sub-menu text.
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {

            // コース/カテゴリーコード
            if( mCookingSupportN != null && mCookingSupportH != null) {

                // Only menuStatus 0 and 2 pick an icon; any other value leaves the support icons
                // as they were.
                when (data.menuStatus) {
                    0 -> {
                        SetCookingSupport(getString(R.string.COOKING_SUPPORT_NORMAL) )
                    }
                    2 -> {
                        SetCookingSupport( getString(R.string.COOKING_SUPPORT_FIRE) )
                    }
                }
            }

            // Turns the select button back on each refresh, whatever its earlier state.
            if(mItemSelectButton != null){
                if( mItemSelectButton != null ){
                    mItemSelectButton!!.setEnabled(true)
                }
            }

            if( mTableNoLabel != null ) {
                SetTableNoLabel(data.mTableName)
            }

            // Here the stamp follows only whether the status is CookingCookingFlag, while MakeView
            // also requires cookingstatusFlag; the visibility checks avoid setting the value it
            // already has.
            if( mCookingStamp != null ){
                if( data.kdCookingStatus == Constants.CookingCookingFlag ){
                    if( mCookingStamp != null && mCookingStamp!!.getVisibility() != View.VISIBLE) {
                        mCookingStamp?.setVisibility(View.VISIBLE)
                    }
                }else{
                    if( mCookingStamp != null && mCookingStamp!!.getVisibility() == View.VISIBLE) {
                        mCookingStamp?.setVisibility(View.INVISIBLE)
                    }
                }
            }

            // 経過時間ラベル
            UpdateTimeLabel(data.elapsedTime)

            // パネル状況
            PanelColor( data.mReturnFlag,  data.kdCookingStatus)

            //--------------------------------------------------------------------------------
            // メニュー番号
            //--------------------------------------------------------------------------------
            if (mLayoutType != Constants.MenuBaseLayoutType05) {

                // Skipped for MenuBaseLayoutType05; otherwise the count goes through the
                // SetNumLabel cache.
                if( mNumLabel != null ) {
                    SetNumLabel(data.menuItemNum.toString())

                }
            }

            // Outside deshap mode this refresh leaves mCookedEmphasis untouched, so it keeps the
            // visibility MakeView gave it.
            if( GlobalDataManager.getInstance().deshapModeFlag == true ){

                if( mCookedEmphasis != null ) {
                    if( data.kdCookingStatus == Constants.AfterCookingFlag ){
                        mCookedEmphasis?.setVisibility(View.VISIBLE)
                    }else{
                        mCookedEmphasis?.setVisibility(View.INVISIBLE)
                    }
                }
            }
        }
    }



    /**
     * 操作用イベントの登録
     */
    protected fun CreateView(
        view:View,
        paneltype: Int,
        layouttype: Int
    ) {
        // 背景色
        mMenuLayoutBackGround   = view.findViewById<ConstraintLayout>(R.id.kmLayout)

        // ラベル類
        mMenuLabel              = view.findViewById<TextView>(R.id.kmMenuLabel)
        // This id comes from the com.drasara.kds_android.pos R class, not the app's own R used for
        // the other views.
        mNumLabel               = view.findViewById<TextView>(com.drasara.kds_android.pos.R.id.kmNumLabel)
        mSubMenuLabel           = view.findViewById<TextView>(R.id.SubMenuLabel)
        mSubMenuNumLabel        = view.findViewById<TextView>(R.id.SubMenuNumLabel)

        // コース/カテゴリーラベル
        mCategoryColor          = view.findViewById<ImageView>(R.id.ksCategoryColor)

        // フリーワード
        mFreeTextButton         = view.findViewById<ImageButton>(R.id.kmFreeTextButton)

        // 経過時間ラベル
        mCheckTimeLabel         = view.findViewById<TextView>(R.id.kmCheckTimeLabel)

        // 選択ボタン
        mItemSelectButton        = view.findViewById<ImageButton>(R.id.ItemSelectButton)
        //調理サポート（温度）
        mCookingSupportN        = view.findViewById<ImageView>(R.id.kmCookingSupportN)
        mCookingSupportH        = view.findViewById<ImageView>(R.id.kmCookingSupportH)

        mCookedEmphasis   =view.findViewById<ImageView>(R.id.cookedemphasis)
        mkdEmphasis             = view.findViewById<ImageView>(R.id.kdEmphasis)
        mCookingStamp           = view.findViewById<ImageView>(R.id.CookingStamp)

        // テーブル名
        mTableNoLabel           = view.findViewById<TextView>(R.id.kmTableNo)
        mkmOrderNo              = view.findViewById<TextView>(R.id.kmOrderNo)

        mSubMenuListButton      = view.findViewById<Button>(R.id.SubMenuButton)

        // 初回、追加
        mOrderStatus            = view.findViewById<TextView>(R.id.kmorderstatus)

        mRePrintButton          = view.findViewById<Button>(R.id.reprintbutton)
        mcancelStatus           = view.findViewById<TextView>(R.id.tv_cancel)

        mPrintToLabel           = view.findViewById<TextView>(R.id.kmToLabel)

        // パネル種類設定
        mPanelType = paneltype
        // MakeView reads mLayoutType, so both types are stored before it runs; mUnNo must already
        // be set, or MakeView finds no record and returns with the panel uninitialized.
        mLayoutType = layouttype

        MakeView()
    }

    /**
     * Points the bound views at another record. The cached strings remain, so labels whose text
     * matches the previous item are not rewritten.
     */
    fun reMakeView(unid: String) {
        // UNNo
        mUnNo = unid

        MakeView()
    }

    /**
     * Returns early when the key has no record, which leaves mOnInitialize false, so the timers
     * stay idle and the views keep their layout defaults.
     */
    private fun MakeView() {
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data == null  ){
            return
        }
        //--------------------------------------------------------------------------------
        // 本体ラベルの表示
        //--------------------------------------------------------------------------------
        if( mMenuLabel != null ){
            SetMenuLabel( data.mainMenuName)
        }

        //--------------------------------------------------------------------------------
        // メニュー番号
        //--------------------------------------------------------------------------------
        if (mLayoutType != Constants.MenuBaseLayoutType05) {
            if( mNumLabel != null ) {
                // Writes the text directly instead of through SetNumLabel, so mNumLabel_String is
                // not updated by this call.
                mNumLabel?.setText(""+data.menuItemNum)
            }
        }

        // A single sub-menu with print_method "3" takes this branch, which only sets the "to"
        // label; the sub-menu label, count and list button are left untouched.
        if( data!= null && data.mKdsSubMenuTable.size == 1 && data.print_method == "3") {
            if( mPrintToLabel != null ){

                // printToFlag "0" removes the label from the layout with GONE; any other value
                // shows it.
                if (data.printToFlag == "0") {
                    mPrintToLabel?.visibility = View.GONE
                } else {
                    mPrintToLabel?.visibility = View.VISIBLE
                }
            }
        }else{
            if( mPrintToLabel != null ){
                if (data != null && data.printToFlag == "0") {
                    mPrintToLabel?.visibility = View.GONE
                } else {
                    mPrintToLabel?.visibility = View.VISIBLE
                }
            }

            //--------------------------------------------------------------------------------
            // サブメニューがあるか？
            //--------------------------------------------------------------------------------

            if (data != null && data.mKdsSubMenuTable.size > 0) {

                if( mSubMenuLabel != null ) {

                    if (data.mKdsSubMenuTable.size >= 1) {

                        if (mSubMenuListButton != null) {

                            // The list button is visible only outside single-tap mode and when
                            // there is more than one sub-menu.
                            if( GlobalDataManager.getInstance().singletapmode == false && data.mKdsSubMenuTable.size > 1 ){
                                mSubMenuListButton!!.setVisibility(View.VISIBLE)
                            }else{

                                mSubMenuListButton!!.setVisibility(View.GONE)
                            }
                            // SetSubMenuList toggles, so the first build shows the entries and
                            // hides the single label; calling MakeView again through reMakeView
                            // while they are shown hides them again.
                            SetSubMenuList()
                        }
                        // The label shows the first sub-menu's name between two string resources,
                        // whatever the number of sub-menus.
                        SetSubMenuLabel( getString(R.string.MENU_LABEL_ITEM_ADD_TEXT_SUB)+data.mKdsSubMenuTable[0].sub_menu_commodity_name+getString(
                            R.string.MENU_LABEL_ITEM_ADD_TEXT))
                    } else {
                        if( mSubMenuListButton != null ) {
                            mSubMenuListButton!!.setVisibility(View.GONE)
                        }

                        if( data.mKdsSubMenuTable[0].multi_select_flg == true ){
                            SetSubMenuLabel( getString(R.string.MENU_LABEL_ITEM_ADD_TEXT_SUB)+data.mKdsSubMenuTable[0].sub_menu_commodity_name)
                            if( mSubMenuNumLabel != null ) {
                                SetSubMenuNumLabel(data.mKdsSubMenuTable[0].qty.toString())
                            }
                        }else{
                            SetSubMenuLabel( data.mKdsSubMenuTable[0].sub_menu_commodity_name)
                            SetSubMenuNumLabel( "" )
                        }
                    }

                }
            }
        }

        // コース/カテゴリーコード
        if( mCookingSupportN != null && mCookingSupportH != null) {

            // Same icon choice as in UpdateViewLayout; SetCookingSupport skips the work when the
            // string has not changed.
            when (data.menuStatus) {
                0 -> {
                    SetCookingSupport( getString(R.string.COOKING_SUPPORT_NORMAL) )
                }
                2 -> {
                    SetCookingSupport( getString(R.string.COOKING_SUPPORT_FIRE) )
                }
            }
        }

        // The voucher number is shown after a string-resource prefix.
        if( mkmOrderNo != null ) {
            SetkmOrderNo( getString(R.string.MENU_LABEL_ORDER_NO_TEXT)+data.voucherNo )
        }

        if( mTableNoLabel != null ) {
            SetTableNoLabel(data.mTableName)
        }


        // Passes the record's first-order flag; SetOrderStatus turns it into one of two labels.
        if( mOrderStatus != null ) {
            // 新規、追加
            SetOrderStatus(data.misfirstOrder)
        }

        //--------------------------------------------------------------------------------
        // フリーワード、サブメニューなどの特記事項が一つでもあれば表示する。なければ非表示にする
        //--------------------------------------------------------------------------------
        if( mFreeTextButton != null ) {
            // A tap plays the touch animation first, and the free-memo request goes to the host
            // only when the animation ends.
            mFreeTextButton?.setSafeClickListener {
                FreeWordButtonAnim( mFreeTextButton!! )
            }
            // Course menus use the sub-menu free-word flag, while other items use mFreeWordFlg.
            // More than one sub-menu also shows the button.
            if( data.mCourseMenuFlg ){
                if( data.isSubMenufreeWord() || data.mKdsSubMenuTable.size > 1 ) {
                    mFreeTextButton?.setVisibility(View.VISIBLE)
                }else{
                    mFreeTextButton?.setVisibility(View.GONE)
                }
            }else{
                if( data.mFreeWordFlg || data.mKdsSubMenuTable.size > 1 ) {
                    mFreeTextButton?.setVisibility(View.VISIBLE)
                }else{
                    mFreeTextButton?.setVisibility(View.GONE)
                }
            }


        }

        // Hidden on every build; only SetEmphasisKMB shows it again.
        if( mkdEmphasis != null ){
            mkdEmphasis?.setVisibility(View.INVISIBLE)
        }

        // Shown only in deshap mode and only for AfterCookingFlag; in every other case it is
        // hidden.
        if( mCookedEmphasis != null ) {
            if (GlobalDataManager.getInstance().deshapModeFlag) {
                if (data.kdCookingStatus == Constants.AfterCookingFlag) {
                    mCookedEmphasis?.setVisibility(View.VISIBLE)
                }else{
                    mCookedEmphasis?.setVisibility(View.INVISIBLE)
                }
            }else{
                mCookedEmphasis?.setVisibility(View.INVISIBLE)
            }
        }

        // Shown only when cookingstatusFlag is on and the item is CookingCookingFlag.
        if( mCookingStamp != null ) {
            if (GlobalDataManager.getInstance().cookingstatusFlag) {
                if (data.kdCookingStatus == Constants.CookingCookingFlag) {
                    mCookingStamp?.setVisibility(View.VISIBLE)
                }else{
                    mCookingStamp?.setVisibility(View.INVISIBLE)
                }
            }else{
                mCookingStamp?.setVisibility(View.INVISIBLE)
            }
        }

        //--------------------------------------------------------------------------------
        // 選択ボタン
        //--------------------------------------------------------------------------------
        if (mItemSelectButton != null) {

            if( mItemSelectButton != null ){
                mItemSelectButton!!.setEnabled(true)
            }

            // The handler captures the record fetched by this MakeView call, so later taps read
            // that object's fields; reMakeView installs a new handler for the new key.
            mItemSelectButton!!.setSafeShortClickListener{
                // Taps on a cancelled item do nothing.
                if (data.kdCookingStatus != Constants.Menucancel) {

                    if( GlobalDataManager.getInstance().singletapmode == true ){
                        // In single-tap mode the history layout still toggles selection and asks
                        // the host to recount.
                        if( mLayoutType == Constants.MenuBaseLayoutHistory ){
                            mOnSelectStatus = mOnSelectStatus + 1
                            mOnSelectStatus %= 2
                            PanelColor( data.mReturnFlag, data.kdCookingStatus )
                            if (listener != null) {
                                listener!!.onHistoryUpdateItemCount()
                            }
                        }else{
                            // The status is advanced at once only when isNetworkConnect and
                            // onUIupdateFlag are both false; otherwise the tap is ignored.
                            if( GlobalDataManager.getInstance().isNetworkConnect == false &&
                            GlobalDataManager.getInstance().onUIupdateFlag == false ) {
                                // The flag is set first because UpdatePanelSelectItemUp acts only
                                // on a selected panel; it clears the flag again, and the host is
                                // then given the key to handle the new status.
                                mOnSelectStatus = 1
                                UpdatePanelSelectItemUp(GlobalDataManager.getInstance().nowDate)
                                if (listener != null) {
                                    listener!!.onsingletapCookingStatus(mUnNo)
                                }
                            }
                        }
                    }else {

                        // In multi-select mode a tap flips between 0 and 1, for example 0 to 1
                        // then back to 0, and redraws before telling the host.
                        mOnSelectStatus = mOnSelectStatus + 1
                        mOnSelectStatus %= 2

                        PanelColor(data.mReturnFlag, data.kdCookingStatus)

                        // The callback depends on the layout: Type01 table, Type02 menu, History
                        // recount, Type05 order; any other layout type sends nothing.
                        if (listener != null) {
                            if (mLayoutType == Constants.MenuBaseLayoutType01) {
                                // テーブル
                                if (listener != null) {
                                    listener!!.onUpdateSelectItem_Table()
                                }
                            } else {
                                if (mLayoutType == Constants.MenuBaseLayoutType02) {
                                    if (listener != null) {
                                        listener!!.onUpdateSelectItem_Menu()
                                    }
                                } else {
                                    if (mLayoutType == Constants.MenuBaseLayoutHistory) {
                                        if (listener != null) {
                                            listener!!.onHistoryUpdateItemCount()
                                        }
                                    } else {
                                        if (mLayoutType == Constants.MenuBaseLayoutType05) {
                                            if (listener != null) {
                                                listener!!.onUpdateSelectItem_Order()
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

            // A long press opens the cooking-status dialog through the host, only outside the
            // history layout and when cookingstatusFlag is on.
            if( mLayoutType != Constants.MenuBaseLayoutHistory ){
                if( GlobalDataManager.getInstance().cookingstatusFlag == true ) {
                    // Returning true consumes the long press, so it does not also count as a tap.
                    mItemSelectButton!!.setOnLongClickListener() { v ->
                        if (listener != null) {
                            listener!!.onShowDialogCookingStatus(mUnNo)
                        }

                        true
                    }
                }
            }

        }

        //--------------------------------------------------------------------------------
        // サブメニューリスト
        //--------------------------------------------------------------------------------
        if( mSubMenuListButton != null ) {
            // Each press shows or hides the sub-menu entries in turn.
            mSubMenuListButton?.setSafeClickListener {
                SetSubMenuList()
            }
        }
        // Reprint goes to the host with this panel's key only when printFlag is on; otherwise the
        // button is removed with GONE.
        if( mRePrintButton != null ) {
            if( GlobalDataManager.getInstance().printFlag ) {
                mRePrintButton?.setSafeClickListener {

                    if(listener != null) {
                        if (listener != null) {
                            listener!!.onRePrint(mUnNo)
                        }
                    }
                }
            } else{
                mRePrintButton?.visibility = View.GONE
            }

            // A cancelled item hides reprint and shows the cancel label, which this line expects
            // to exist whenever the reprint button does.
            if( data.kdCookingStatus == Constants.Menucancel ){
                mRePrintButton?.visibility = View.GONE
                mcancelStatus!!.visibility = View.VISIBLE
            }
        }


        //--------------------------------------------------------------------------------
        // ステートを初期化
        //--------------------------------------------------------------------------------
        // 経過時間ラベル
        UpdateTimeLabel(data.elapsedTime)

        // パネル状況
        PanelColor( data.mReturnFlag, data.kdCookingStatus )
        // Set last, so the timer methods start counting only after the panel is fully built.
        mOnInitialize = true
    }

    //
    // 経過時間のテキスト化
    //
    private fun UpdateTimeLabel( time: Int ){
        // A negative time shows "HOLD" and leaves the category color as it was. Otherwise the
        // label shows minutes plus a suffix, and the category color comes from GetNowTimeColor
        // using the raw count.
        if( time >= 0 ) {
            val timeText = timeToText(time)
            if (timeText != null && mCheckTimeLabel != null) {
                SetCheckTimeLabel(timeText + getString(R.string.MENU_LABEL_MIN_TEXT))
            }

            if (mCategoryColor != null) {
                SetCategoryColor(GlobalDataManager.getInstance().GetNowTimeColor(time))
            }
        }else if( mCheckTimeLabel != null ){
            SetCheckTimeLabel("HOLD")
        }
    }

    /**
     * Turns the count into whole minutes by integer division by 60: 0 to 59 give "0", 125 gives
     * "2", 6000 gives "100". Each format width is at most the number's digit count, so no padding
     * is added. The result is never null, even though the return type allows it.
     */
    private fun timeToText( time: Int = 0 ) : String?{

        var timeText = "0"
        if( time >= 0 ) {

            if (time != 0) {
                val min = time / 60
                timeText = when {
                    min <= 9 -> {
                        "%1\$01d".format(min)
                    }
                    min <= 99 -> {
                        "%1\$02d".format(min)
                    }
                    else -> {
                        "%1\$03d".format(min)
                    }
                }
            }
        }
        return timeText
    }

    //---------------------------------------------------------------------------
    //
    // パネルのカラー設定
    //
    //---------------------------------------------------------------------------
    protected fun PanelColor( returnflag: Int,kdst: Int ){

        // Selection (1) wins over everything else. When unselected, deshap mode first checks kdst
        // of 2 or more, then a return flag of 1, then falls back to the default. For example, kdst
        // 2 with returnflag 1 gets the kdst color. History layouts skip both special colors, and
        // selection values other than 0 and 1 leave the background as it is.
        if( mMenuLayoutBackGround != null ) {

            when (mOnSelectStatus) {
                0 -> {
                    if (GlobalDataManager.getInstance().deshapModeFlag) {
                        if (kdst >= 2 && mLayoutType != Constants.MenuBaseLayoutHistory) {
                            SetMenuLayoutBackGround("#CCEBF7")
                        } else {
                            if (returnflag == 1 && mLayoutType != Constants.MenuBaseLayoutHistory) {
                                SetMenuLayoutBackGround("#F7DDDC")
                            } else {
                                SetMenuLayoutBackGround("#FFFFFF")
                            }
                        }
                    } else {
                        if (returnflag == 1 && mLayoutType != Constants.MenuBaseLayoutHistory) {
                            SetMenuLayoutBackGround("#F7DDDC")
                        } else {
                            SetMenuLayoutBackGround("#FFFFFF")
                        }
                    }
                }
                1 -> {
                    SetMenuLayoutBackGround("#FCEEB5")
                }
            }
        }
    }

    // タッチアニメーション後にフリーワードダイアログを表示する
    private fun FreeWordButtonAnim( button: View ){
        // The local listener below hides the interface field of the same name; FreeMessageDialog
        // still uses the field.
        val animation = AnimatorInflater.loadAnimator(context,
            R.animator.touch_button
            )

        animation.setTarget( button )
        animation.start()

        val listener = object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                FreeMessageDialog()
            }
        }
        // The dialog request waits for onAnimationEnd, so it comes after the touch animation and
        // not on the tap itself.
        animation.addListener(listener)
    }
    //---------------------------------------------------------------------------
    //
    // フリーワードダイアログの表示
    //
    //---------------------------------------------------------------------------
    private fun FreeMessageDialog(){
                // Sends this panel's key to the host, which shows the free-memo dialog.
                if(listener != null) {
                    if (listener != null) {
                        listener!!.onShowDialogFreeMemo(mUnNo)
                    }
                }
    }
    /**
     * サブメニューをリスト表示する
     */
    fun SetSubMenuList(){
        //--------------------------------------------------------------------------------
        // サブメニューのウインドウ表示
        //--------------------------------------------------------------------------------
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        // Toggles the entries: the hide path removes all child fragments and shows the single
        // label again. The show path adds one KdsItemSubMenuLabel per sub-menu into kmSubMenuList
        // in table order, so three sub-menus add three entries, and hides the label. mSubMenuLabel
        // must exist, since both paths use !!.
        if( data != null ) {

            val transaction = childFragmentManager.beginTransaction()
            if (isSubMenu) {
                for (fragment in childFragmentManager.fragments) {
                    transaction.remove(fragment)
                }
                mSubMenuLabel!!.visibility = View.VISIBLE
                isSubMenu = false
            } else {
                // With an empty sub-menu table nothing is added, but the flag still becomes true
                // and the label is hidden.
                for ((k, i) in (0..data.mKdsSubMenuTable.size - 1).withIndex()) {
                    val name = getString(R.string.MENU_LABEL_ITEM_ADD_TEXT_SUB)+data.mKdsSubMenuTable[i].sub_menu_commodity_name
                    val num = data.mKdsSubMenuTable[i].qty.toString()
                    transaction.add(
                        R.id.kmSubMenuList,
                        KdsItemSubMenuLabel.newInstance(
                            name,
                            num
                        )
                    )
                }
                isSubMenu = true
                mSubMenuLabel!!.visibility = View.GONE
            }

            // commitNow applies the change before returning, so the next toggle sees the children
            // it just added or removed.
            transaction.commitNow()
        }
    }
    //---------------------------------------------------------------------------
    //
    // ラベルの応じて再描画
    //
    //---------------------------------------------------------------------------
    fun SetMenuLayoutBackGround( s: String ) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the cache
        // is updated before parsing, so a failed string is not retried when the same value comes
        // again.
        if( mMenuLayoutBackGround_String != s ) {
            mMenuLayoutBackGround_String = s
            mMenuLayoutBackGround!!.setBackgroundColor(Color.parseColor(mMenuLayoutBackGround_String))
        }

    }

    fun SetCategoryColor( s: String ) {
        if( mCategoryColor_String != s ) {
            mCategoryColor_String = s
            mCategoryColor!!.setBackgroundColor(Color.parseColor(mCategoryColor_String))
        }

    }

    fun SetMenuLabel( s: String ) {
        if( mMenuLabel_String != s ) {
            mMenuLabel_String = s
            mMenuLabel!!.setText(mMenuLabel_String)
        }

    }

    fun SetNumLabel( s: String ) {
        if( mNumLabel_String != s ) {
            mNumLabel_String = s
            mNumLabel!!.setText(mNumLabel_String)
        }

    }

    fun SetSubMenuLabel( s: String ) {
        if( mSubMenuLabel_String != s ) {
            mSubMenuLabel_String = s
            mSubMenuLabel!!.setText(mSubMenuLabel_String)
        }

    }

    fun SetSubMenuNumLabel( s: String ) {
        if( mSubMenuLabelNum_String != s ) {
            mSubMenuLabelNum_String = s
            mSubMenuNumLabel!!.setText(mSubMenuLabelNum_String)
        }

    }

    fun SetCheckTimeLabel( s: String ) {
        if( mCheckTimeLabel_String != s ) {
            mCheckTimeLabel_String = s
            mCheckTimeLabel!!.setText(mCheckTimeLabel_String)
        }

    }

    /**
     * The NORMAL resource string shows the N icon and hides H; any other string, not only FIRE,
     * shows H and hides N.
     */
    fun SetCookingSupport( s: String ) {
        if( mCookingSupport_String == s ) {
            return
        }
        mCookingSupport_String = s

        if( mCookingSupport_String == getString(R.string.COOKING_SUPPORT_NORMAL) ) {
            if (mCookingSupportN != null) {
                mCookingSupportN?.visibility = View.VISIBLE
            }

            if (mCookingSupportH != null) {
                mCookingSupportH?.visibility = View.GONE
            }
        }else{
            if (mCookingSupportN != null) {
                mCookingSupportN?.visibility = View.GONE
            }

            if (mCookingSupportH != null) {
                mCookingSupportH?.visibility = View.VISIBLE
            }
        }

    }

    fun SetTableNoLabel( s: String ) {
        if( mTableNoLabel_String != s ) {
            mTableNoLabel_String = s
            mTableNoLabel!!.setText(mTableNoLabel_String)
        }

    }

    fun SetOrderStatus( statusNo: Boolean ) {

        val s :String
        // false gives "追加" and true gives "新規"; each has its own text color.
        if( statusNo == false ){
            s  ="追加"
        }else{
            s  ="新規"
        }

        // The cache is compared with the label text, so repeat calls with the same flag change
        // nothing.
        if( misfirstOrder != s ) {

            if( mOrderStatus != null ) {
                mOrderStatus!!.setText(s)
            }


            if( s  == "新規" ) {
                if (mOrderStatus != null) {
                    mOrderStatus!!.setTextColor(Color.parseColor("#D9534F"))
                }
            }else{
                if (mOrderStatus != null) {
                    mOrderStatus!!.setTextColor(Color.parseColor("#4E423E"))
                }
            }
            // Updated even when mOrderStatus is null, so a later call with the same flag will not
            // write to the view.
            misfirstOrder = s

        }

    }

    fun SetkmOrderNo( s: String ) {
        if( mkmOrderNo_String != s ) {

            mkmOrderNo_String = s

            mkmOrderNo!!.setText( s )


        }

    }

    /**
     * Forces the panel into the selected state and always notifies the table callback, whatever
     * the layout type.
     */
    fun OntableselectItem(){
        val data = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUnNo)
        if( data != null ) {
            mOnSelectStatus = 1
            PanelColor( data.mReturnFlag, data.kdCookingStatus )

            if (listener != null) {
                if( listener != null ){
                    listener!!.onUpdateSelectItem_Table()
                }
            }
        }
    }


    /**
     * Host callbacks; those that take mUnNo receive the key of the panel that fired them.
     */
    interface OnFragmentInteractionListener {
        fun onShowDialogCookingStatus(mUnNo: String)
        fun onsingletapCookingStatus(mUnNo: String)
        fun onShowDialogFreeMemo(mUnNo: String)
        fun onRePrint(mUnNo: String)
        fun onUpdateSelectItem_Table()
        fun onUpdateSelectItem_Menu()
        fun onHistoryUpdateItemCount()
        fun onUpdateSelectItem_Order()

    }
}
