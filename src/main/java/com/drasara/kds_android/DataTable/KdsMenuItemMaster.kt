/*
 * Turns one Cooking response record into a single kitchen-display menu row. MakeDataJson copies
 * and normalises the record's fields, merges its sub menus by key and builds two composite string
 * keys, mUniqueID and mOrderMenuGroupID, whose values depend on the print method and the final
 * menuStatus. It also records the record's upload key in keyidlist, and MakeDataJsonAddTO later
 * folds more records into the same row. Nothing here clears mKdsSubMenuTable or keyidlist, so a
 * second MakeDataJson call on one instance adds to what the first left.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.DataTable.response.Cooking
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class KdsMenuItemMaster {
    /**
     * Built from key_id, table_name and order_status, plus order_number when print_method is not
     * default1, and finally the resolved menuStatus.
     */
    var mUniqueID : String = ""
    var mKeyID : String = ""
    var mTableID : String = ""
    var mTableName : String = ""
    var mStartTableTime : String = ""
    var posUpDateTime : Date? = null
    var voucherNo : String = ""
    var menuID : String  = ""
    /**
     * Raw string form of the cooking status; Updatekd_cooking_status rewrites it from
     * kdCookingStatus.
     */
    var kdCookingStatus_old : String  = ""
    var menuStatus : Int = 0
    /**
     * MakeDataJson sets this only in the two single-sub-menu branches; otherwise it keeps its
     * value, 0 on a fresh instance.
     */
    var menuStatus_print : Int = 0
    var elapsedTime : Int = 0
    var kdCookingStatus : Int = 0
    var mainMenuName : String = ""
    var mMember : Int = 0
    var misfirstOrder : Boolean = false;
    /**
     * Holds at most one entry per sub_menu_key_id, because MakeDataJson merges duplicates into the
     * existing entry.
     */
    var mKdsSubMenuTable  = java.util.ArrayList<KdsSubMenuTable>()
    var menuItemNum  : Int = 0
    var mReturnFlag : Int = 0
    var mProductMenuName : String = ""
    var mOrderDate : String = ""
    var mOrderMenuGroupID : String = ""
    var mGroupID : String = ""
    var mCourseMenuFlg: Boolean = false
    var mFreeWordFlg : Boolean = false
    var menu_kd_number : String = ""
    var mDishupMemo : String = ""

    var mHeaderColorFlag : String = ""
    var mHeaderTextColorFlag : String = ""
    var printToFlag : String = ""

    var print_method : String  = Constants.SUB_MENU_PRINT_METHOD_default1
    /**
     * Gets one key from MakeDataJson, then every key passed to MakeDataJsonAddTO.
     */
    var keyidlist = java.util.ArrayList<KdsUploadKey>()

    var msorder_number : Int =0
    /**
     * Stays -1 unless some sub menu carries a non-null order_number; then it holds the last such
     * value in list order.
     */
    var mssuborder_number : Int =-1

    var cooked_time : String = ""

    fun MakeDataJson(jdata : Cooking) {
        // Provisional key, for example key_id "K1", table "T2" and status "10" give "K1_T2_10";
        // later steps append to it.
        mUniqueID = jdata.key_id + "_" + jdata.table_name + "_" + jdata.order_status
        mKeyID = jdata.key_id
        mTableID = jdata.table_no + "_" + jdata.table_name
        mTableName = jdata.table_name

        val tpf = jdata.to_display_flg
        if (tpf != null) {
            printToFlag = tpf
        }
        // Any value other than "1" becomes "0", including a null flag on a fresh instance.
        if (printToFlag != "1") {
            printToFlag = "0"
        }

        // An unparseable pos_update_time leaves this null instead of throwing.
        posUpDateTime = toPosDate(jdata.pos_update_time)
        val cookedt = jdata.cooked_time
        if (cookedt != null) {
            cooked_time = cookedt
        }
        else{
            cooked_time = ""
        }
        msorder_number = jdata.order_number

        // Only "#"-style colour codes of up to 7 characters are accepted
        mHeaderColorFlag = ""
        val fg = jdata.header_color
        if (fg != null) {
            mHeaderColorFlag = fg
            // "#FF0000" (7 chars) is kept; "#FF000000" (9 chars) and "red" are cleared. The "#"
            // may appear anywhere in the string.
            if (mHeaderColorFlag.length <= 0 || mHeaderColorFlag.length > 7 || !mHeaderColorFlag.contains("#")) {
                mHeaderColorFlag = ""
            }
        }
        mHeaderTextColorFlag = ""
        val tfg = jdata.header_text_color
        if (tfg != null) {
            mHeaderTextColorFlag = tfg
            if (mHeaderTextColorFlag.length <= 0 || mHeaderTextColorFlag.length > 7 || !mHeaderTextColorFlag.contains("#")) {
                mHeaderTextColorFlag = ""
            }
        }
        mDishupMemo = ""
        val dimemo = jdata.dishup_memo
        if (dimemo != null) {
            mDishupMemo = dimemo
        }
        print_method = Constants.SUB_MENU_PRINT_METHOD_default1
        val pmd = jdata.print_method
        if (pmd != null) {
            print_method = pmd
            // Unknown print methods fall back to default1, so only the three known constants reach
            // the checks below.
            if (print_method != Constants.SUB_MENU_PRINT_METHOD_default1 && print_method != Constants.SUB_MENU_PRINT_METHOD_Printer_Split && print_method != Constants.SUB_MENU_PRINT_METHOD_Menu_Split) {
                print_method = Constants.SUB_MENU_PRINT_METHOD_default1
            }
        }
        // With a non-default method, records that differ only in order_number get distinct
        // mUniqueID values.
        if (print_method != Constants.SUB_MENU_PRINT_METHOD_default1) {
            mUniqueID = jdata.key_id + "_" + jdata.table_name + "_" + jdata.order_status + "_" + msorder_number.toString()
        }
        mMember = jdata.total_customer_count
        // Unlike toPosDate, toDate lets a ParseException escape for a malformed order_date.
        mStartTableTime = toDate(jdata.order_date)
        mOrderDate = jdata.order_date + "_" + jdata.table_name + "_"
        misfirstOrder = jdata.is_first_order
        // Drops the first eight characters; a voucher_number shorter than eight throws
        // StringIndexOutOfBoundsException.
        voucherNo = jdata.voucher_number.substring(8)
        menuID = jdata.commodity_code
        mOrderMenuGroupID = menuID
        val kdnumber = jdata.kd_number
        if (kdnumber != null){
            menu_kd_number = kdnumber
        }

        // A non-numeric cooking_status throws NumberFormatException here.
        menuStatus = jdata.cooking_status.toInt()
        mainMenuName = jdata.commodity_name
        mProductMenuName = jdata.commodity_name
        menuItemNum = 1
        mGroupID = jdata.group_id
        mCourseMenuFlg = jdata.course_menu_flg
        elapsedTime = jdata.order_elapsed_time

        kdCookingStatus = jdata.kd_cooking_status.toInt()
        // Kept exactly as sent, so a value such as "05" keeps its leading zero here but becomes 5
        // in kdCookingStatus.
        kdCookingStatus_old = jdata.kd_cooking_status

        mFreeWordFlg = jdata.free_word_flg
        val subMenuList = jdata.sub_menu_list
        // Every list entry appends key, qty and free-word flag to mOrderMenuGroupID, so a
        // duplicated sub-menu key appears twice in that key even though it is merged below.
        for (item2 in subMenuList.indices) {
            val subMenu = KdsSubMenuTable()
            subMenu.sub_menu_key_id = subMenuList[item2].sub_menu_key_id
            subMenu.sub_menu_commodity_name = subMenuList[item2].sub_menu_commodity_name
            subMenu.qty = subMenuList[item2].qty
            subMenu.cooking_status = subMenuList[item2].cooking_status
            subMenu.multi_select_flg = subMenuList[item2].multi_select_flg
            subMenu.order_priority = subMenuList[item2].order_priority
            subMenu.sub_menu_category_name = subMenuList[item2].sub_menu_category_name
            subMenu.kd_cooking_status = subMenuList[item2].kd_cooking_status
            subMenu.free_word_flg = subMenuList[item2].free_word_flg
            val subcookedt = subMenuList[item2].cooked_time
            if (subcookedt != null) {
                subMenu.cooked_time = subcookedt
            }
            val submorder_number = subMenuList[item2].order_number
            if (submorder_number != null) {
                subMenu.order_number = submorder_number
                // Set before the merge check, so duplicates update it too.
                mssuborder_number = submorder_number
            }
            if (subMenu.free_word_flg) {
                mOrderMenuGroupID += "_" + subMenu.sub_menu_key_id + "_" + subMenu.qty.toString()   + "_" + "1"
            }
            else {
                mOrderMenuGroupID += "_" + subMenu.sub_menu_key_id + "_" + subMenu.qty.toString()    + "_" + "0"
            }
            // Sub menus with the same key are merged; the later entry overwrites the earlier one
            val tmpsubmenu = mKdsSubMenuTable.find { it.sub_menu_key_id == subMenu.sub_menu_key_id }
            if (tmpsubmenu == null){
                mKdsSubMenuTable.add(subMenu)
            }
            else{
                tmpsubmenu.sub_menu_key_id = subMenuList[item2].sub_menu_key_id
                tmpsubmenu.sub_menu_commodity_name = subMenuList[item2].sub_menu_commodity_name
                tmpsubmenu.qty = subMenuList[item2].qty
                tmpsubmenu.cooking_status = subMenuList[item2].cooking_status
                tmpsubmenu.multi_select_flg = subMenuList[item2].multi_select_flg
                tmpsubmenu.order_priority = subMenuList[item2].order_priority
                tmpsubmenu.sub_menu_category_name = subMenuList[item2].sub_menu_category_name
                tmpsubmenu.kd_cooking_status = subMenuList[item2].kd_cooking_status
                tmpsubmenu.free_word_flg = subMenuList[item2].free_word_flg
                val submorder_number = subMenuList[item2].order_number
                if (submorder_number != null) {
                    tmpsubmenu.order_number = submorder_number
                }
                val subcookedt = subMenuList[item2].cooked_time
                if (subcookedt != null) {
                    tmpsubmenu.cooked_time = subcookedt
                }
            }
        }
        if(mFreeWordFlg) {
            mOrderMenuGroupID += "_" + "1"
        }
        else{
            mOrderMenuGroupID += "_" + "0"
        }
        // For Menu_Split with exactly one sub menu, the row takes that sub menu's name, statuses,
        // quantity and cooked time in place of the parent's.
        if(print_method == Constants.SUB_MENU_PRINT_METHOD_Menu_Split && mKdsSubMenuTable.size == 1){
            mainMenuName = mKdsSubMenuTable[0].sub_menu_commodity_name
            kdCookingStatus = mKdsSubMenuTable[0].kd_cooking_status.toInt()
            kdCookingStatus_old = mKdsSubMenuTable[0].kd_cooking_status
            menuStatus = mKdsSubMenuTable[0].cooking_status.toInt()
            menuItemNum = mKdsSubMenuTable[0].qty
            menuStatus_print = menuStatus
            cooked_time = mKdsSubMenuTable[0].cooked_time
        }
        else if (mCourseMenuFlg && mKdsSubMenuTable.size == 1) {
            kdCookingStatus = mKdsSubMenuTable[0].kd_cooking_status.toInt()
            kdCookingStatus_old = mKdsSubMenuTable[0].kd_cooking_status
            if (!mKdsSubMenuTable[0].multi_select_flg) {
                menuStatus = mKdsSubMenuTable[0].cooking_status.toInt()
            }
            menuStatus_print = menuStatus
            cooked_time = mKdsSubMenuTable[0].cooked_time
            // Below version 130, menuStatus_print reverts to the parent's cooking_status even if
            // menuStatus was taken from the sub menu.
            if (GlobalDataManager.instance.KDTversion < Constants.KDTcheckversion130) {
                menuStatus_print = jdata.cooking_status.toInt()
            }
        }
        // Appended after the overrides above, so the key carries the final menuStatus. For
        // commodity "A1", sub menu "S1" qty 2 with free word, item without free word, status 10,
        // the key is "A1_S1_2_1_0_10".
        mOrderMenuGroupID += "_" + menuStatus.toString()
        // Placed after menuStatus, for example "..._10_3" for order_number 3.
        if (print_method != Constants.SUB_MENU_PRINT_METHOD_default1) {
            mOrderMenuGroupID +=  "_" + msorder_number.toString()
        }
        // With default print, key_id "K1", table "T2", order_status "10" and menuStatus 10 give
        // "K1_T2_10_10".
        mUniqueID += "_" + menuStatus.toString()

        // Runs last, so a cancelled order overrides any status chosen above; kdCookingStatus_old
        // keeps the earlier string.
        if(jdata.order_status == "30"){
            kdCookingStatus = Constants.Menucancel;
        }

        // mssuborder_number is -1 here if no sub menu carried an order number.
        keyidlist.add(KdsUploadKey(jdata.key_id,jdata.group_id,msorder_number,mssuborder_number))
    }
    /**
     * Adds one to menuItemNum per call, whatever the size of updata, and starts from the quantity
     * Menu_Split may have set.
     */
    fun MakeDataJsonAddTO(updata : java.util.ArrayList<KdsUploadKey>) {
        menuItemNum++
        for (item2 in updata.indices) {
            keyidlist.add(updata[item2])
        }
    }
    /**
     * Copies only mReturnFlag from the other row.
     */
    fun MakeDataJsonCopy(item : KdsMenuItemMaster) {

        mReturnFlag = item.mReturnFlag
    }

    fun toDate(time: String): String {
        // Uses the default locale and time zone; a value ending "123000" yields "12:30", and
        // malformed input throws ParseException.
        val dt = SimpleDateFormat("yyyyMMddHHmmss").parse(time)
        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(dt)
    }
    /**
     * Returns null if the pattern cannot be created or the text does not parse, so callers must
     * handle null.
     */
    fun toPosDate(time: String): Date? {
        var dt : Date? = null
        var sdf : SimpleDateFormat? = null
        try {
            sdf = SimpleDateFormat("yyyyMMddHHmmss")
        } catch(e: java.lang.IllegalArgumentException){
        }
        if (sdf != null) {
            try {
                dt = sdf.parse(time)
            } catch(e: ParseException){
            }
        }
        return dt
    }
    /**
     * True as soon as any sub menu has free_word_flg set; an empty list gives false.
     */
    fun isSubMenufreeWord():Boolean{
        var tmpfreeWordFlg = false

        for (item2 in mKdsSubMenuTable.indices) {
            if(tmpfreeWordFlg == false){
                if(mKdsSubMenuTable[item2].free_word_flg){
                    tmpfreeWordFlg = true
                }
            }
            else{
                break
            }
        }
        return tmpfreeWordFlg
    }
    /**
     * Only prefixes a zero rather than padding, so 5 becomes "05" but 10 becomes "010".
     */
    fun Updatekd_cooking_status(){
        kdCookingStatus_old = "0" + kdCookingStatus.toString()
    }
}
