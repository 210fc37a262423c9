/*
 * Accumulates finished and unfinished counts for one product and shows them, with the product
 * name, in a KdsProductMenu view. CountStatus builds up the counts and resetCount clears them.
 * makeKdsProductMenu creates the view from the current values, and UpDateKdsProductMenu pushes
 * later values into that same view.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenu

// 商品メニュー表示用のデータ
//■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
//■商品メニュー表示用のデータ
//■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■■
class KdsProductMenuData {

    var menuID: String = ""                   // 設定キーメニューID
    /**
     * Calling makeKdsProductMenu or UpDateKdsProductMenu before Initialize throws.
     */
    private lateinit var _mProductName: String   // 商品名
    private var _mTnum: Int = 0   // 合計
    private var _mFnum: Int = 0    //完成
    private var _mNnum: Int = 0    //未完成

    var mKdsProductMenu: KdsProductMenu? = null  // 商品メニュー

    fun Initialize(name: String, menuid: String) {
        menuID = menuid                   // 商品NO
        _mProductName = name                // 商品名
        _mTnum = 0
        _mFnum = 0
        _mNnum = 0
    }

    fun resetCount() {
        _mTnum = 0
        _mFnum = 0
        _mNnum = 0
    }

    /**
     * Adds to the unfinished and finished counts, then recomputes the total as their sum; for
     * example (2,1) then (0,3) gives 2 unfinished, 4 finished and 6 in total.
     */
    fun CountStatus(n: Int, f: Int) {
        _mNnum += n

        _mFnum += f

        _mTnum = _mNnum + _mFnum
    }

    fun makeKdsProductMenu(): KdsProductMenu? {

        mKdsProductMenu = KdsProductMenu.newInstance(menuID, _mProductName, _mFnum, _mNnum, _mTnum)
        return mKdsProductMenu
    }

    /**
     * Does nothing until makeKdsProductMenu has created the view.
     */
    fun UpDateKdsProductMenu() {
        if (mKdsProductMenu != null) {
            mKdsProductMenu?.SetItemAll(_mProductName, _mFnum, _mNnum, _mTnum)
            mKdsProductMenu?.SetUpEmphasis()
        }

    }

    fun CheckBoxCancel() {
        if (mKdsProductMenu != null) {
            mKdsProductMenu?.CheckBoxCancel()
            mKdsProductMenu?.SetUpEmphasis()
        }

    }

    val tnum: Int
        get() = _mTnum

}
