/*
 * Keeps one table-menu view and the id it was built for, and forwards display, emphasis, selection
 * and cooking-time calls to that view. NewMenuOrder must run first, because it creates the view (a
 * KdsTableMenuType02) from the id. Each getter returns a fixed default (0, "", false or a new
 * empty list) while no view exists. The two re-layout methods have no such fallback.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsTableMenuType02
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase

class KdsMenuTableData {
    /**
     * Stays null until NewMenuOrder runs. DeleteTable does not reset it, so calls made after a
     * delete still reach the same view.
     */
    var mKdsMenu: KdsMenuBase? = null

    var unID: String = ""

    // 初期化処理
    fun NewMenuOrder(id: String) {
        unID = id
        mKdsMenu = KdsTableMenuType02.newInstance(unID);
    }

    // 削除処理
    fun DeleteTable() {
        unID = ""
        // The id is cleared before the view's Delete runs. The reference to the view is kept.
        mKdsMenu?.Delete();
    }

    fun CookingTimeUpdate() {
        mKdsMenu?.CookingTimeUpdate();
    }

    fun SetEmphasisKMTD(menustatus: Int, bl: Boolean, menuid: String) {
        mKdsMenu?.SetEmphasisKMB(menustatus,bl,menuid)
    }

    fun UpdateLayoutView() {
        mKdsMenu?.UpdateViewLayout();
    }

    fun reMakeLayoutView(id: String) {
        unID = id
        // Throws NullPointerException if NewMenuOrder has never run.
        mKdsMenu!!.reMakeView(unID)
    }

    fun reUpdateLayoutView(id: String) {
        unID = id
        // Unlike reMakeLayoutView, the view's SubDelete runs before the rebuild. Either !! throws
        // if no view exists.
        mKdsMenu!!.SubDelete()
        mKdsMenu!!.reMakeView(unID)
    }

    /**
     * Returns 0 without a view, so a caller cannot tell "no view" from a real status of 0.
     */
    fun GetSelectStatus(): Int {
        var ret = 0
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetSelectStatus()
        }
        return ret;
    }

    fun UpdatePanelSelectItemCancel() {
        mKdsMenu?.UpdatePanelSelectItemCancel();
    }

    /**
     * Returns false without a view, as if the view had reported false.
     */
    fun UpdatePanelSelectItemUp(time: String): Boolean {
        var ret = false
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.UpdatePanelSelectItemUp(time)
        }
        return ret;
    }

    fun GetCookingStatus(): Int {
        var ret = 0
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetMykdCookingStatus()
        }
        return ret;
    }

    fun GetMykdSubMenuID(): String {
        var ret: String = ""
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetMykdSubMenuID()
        }
        return ret;
    }

    /**
     * Without a view this returns a fresh empty list. With a view it returns whatever list the
     * view hands back.
     */
    fun GetUpkeydata(): ArrayList<KdsUploadKey> {
        var ret: ArrayList<KdsUploadKey> = ArrayList()
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetUploadkeyID()
        }
        return ret;
    }

    fun GetMyCourseMenuFlg(): Boolean {
        var  ret: Boolean = false
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetMyCourseMenuFlg()
        }
        return ret;
    }

    /**
     * Returns an empty string without a view. This getter and the two below it follow the same
     * pattern.
     */
    fun GetMyStatusCode():String {
        var  ret: String = ""
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.mGetMyStatusCode()
        }
        return ret;
    }

    fun GetPrintMethod():String {
        var  ret: String = ""
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetPrintMethod()
        }
        return ret;
    }

    fun GetMenuStatu():String {
        var  ret: String = ""
        if (mKdsMenu != null) {
            ret = mKdsMenu!!.GetMenuStatu()
        }
        return ret;
    }

    fun SetAfterPanel() {
        mKdsMenu?.SetAfterPanel();
    }
}
