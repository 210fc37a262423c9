/*
 * Counts one menu group's items as on-time, warning or late, keeping a total, and builds a
 * KdsProductMenuType01 view from those counts. Initialize must run before the view is built or
 * updated, because the menu name is lateinit. Countwarning and Countlate move items between
 * categories without changing the total. UpdateProductMenuType01 pushes the current counts to a
 * view made earlier.
 */
package com.drasara.kds_android.DataTable

import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenuType01

class KdsOrderMenuData {
    var mOrderMenuGroupId: String = ""
    private var _mUniqueId : String = ""
    /**
     * Reading this before Initialize, for example in MakeKdsProductMenuType01, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _mOrderMenuName : String
    private var _mLatenum = 0
    private var _mWarningnum = 0
    private var _mOnTimenum = 0
    private var _mTotalnum = 0

    var mKdsProductMenuType01: KdsProductMenuType01? = null

    fun Initialize(ordermenugroupid:String, uniqueid:String, menuname:String) {
        mOrderMenuGroupId = ordermenugroupid
        _mUniqueId = uniqueid
        _mOrderMenuName = menuname
        _mLatenum = 0
        _mWarningnum = 0
        _mOnTimenum = 0
        _mTotalnum = 0
    }

    fun resetCount() {
        _mLatenum = 0
        _mWarningnum = 0
        _mOnTimenum = 0
        _mTotalnum = 0
    }

    /**
     * The total is recomputed rather than incremented. Example: counts 2/1/0 followed by
     * CountStatus(1,0,1) give 3 on-time, 1 warning, 1 late, total 5.
     */
    fun CountStatus(n:Int,f:Int,h:Int) {
        _mOnTimenum += n
        _mWarningnum += f
        _mLatenum += h
        _mTotalnum = _mOnTimenum + _mWarningnum + _mLatenum
    }

    fun MakeKdsProductMenuType01():KdsProductMenuType01{
        // Passes a snapshot of the counts. Later changes reach the view only through
        // UpdateProductMenuType01.
        mKdsProductMenuType01 = KdsProductMenuType01.newInstance(mOrderMenuGroupId, _mOrderMenuName, _mLatenum, _mWarningnum, _mOnTimenum, _mTotalnum,_mUniqueId)
        return mKdsProductMenuType01!!
    }

    /**
     * The view reference is kept, so SetEmphasisKOMD and UpdateProductMenuType01 still reach it.
     */
    fun DeleteOrderMenuData(){
        mOrderMenuGroupId = ""
        _mUniqueId = ""
        _mOrderMenuName = ""
        _mLatenum = 0
        _mWarningnum = 0
        _mOnTimenum = 0
        _mTotalnum = 0
    }

    fun Countwarning(num:Int) {
        // Only checks for more than zero. Example: on-time 1 and Countwarning(3) gives warning +3
        // and on-time -2.
        if(_mOnTimenum > 0) {
            _mWarningnum += num
            _mOnTimenum -= num
        }
    }

    fun Countlate(num:Int) {
        // Same move from warning to late. Example: warning 1 and Countlate(1) gives late +1 and
        // warning 0, with the total unchanged.
        if(_mWarningnum > 0) {
            _mLatenum += num
            _mWarningnum -= num
        }
    }

    fun UpdateProductMenuType01(){
        mKdsProductMenuType01?.SetItemAll(_mOrderMenuName,_mLatenum,_mWarningnum,_mOnTimenum,_mTotalnum)
    }

    fun  SetEmphasisKOMD(menustatus: Int, bl: Boolean, menuid: String) {
        mKdsProductMenuType01?.SetEmphasisKPMT(menustatus,bl,menuid)
    }

    val totalnum: Int
        get() = _mTotalnum
}
