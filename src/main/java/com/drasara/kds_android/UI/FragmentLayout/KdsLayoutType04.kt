/*
 * Keeps a list of menu-row child fragments in step with the pending menu items held by
 * GlobalDataManager. update() gathers the unique IDs of items that are not cancelled and not past
 * a cut-off status, then grows or shrinks the table-data list to that many rows inside one child
 * transaction. After that it binds each row to an ID by position. In deshap mode, when KDTversion
 * is at least KDTcheckversion140, the IDs are first reordered so cooked items come first, earliest
 * cooked time first. DeleteLayout tears every row down and empties the list.
 */
package com.drasara.kds_android.UI.FragmentLayout

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.KdsMenuTableData
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class KdsLayoutType04 : Fragment() {

    var mSortButton: Button? = null
    var mTopLabelOrderNo:TextView? = null
    var mTopLabelTable:TextView? = null
    var mTopLabelNum:TextView? = null
    var mTopLabelMenu:TextView? = null
    var mCookingStatusPanel:ConstraintLayout? = null
    /**
     * Filled from the arguments bundle that newInstance writes, and stays -1 when the fragment has
     * no arguments.
     */
    var sortkey:Int = -1
    var sortupdown:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            sortkey = arguments!!.getInt(KEY_SORT_KEY)
            sortupdown = arguments!!.getBoolean(KEY_SORT_UPDOWN)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kds_layout_type04, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        mTopLabelOrderNo = view.findViewById<TextView>(R.id.TopLabelOrderNo)

        mTopLabelTable = view.findViewById<TextView>(R.id.TopLabelTable)

        mTopLabelNum = view.findViewById<TextView>(R.id.TopLabelNum)

        mTopLabelMenu = view.findViewById<TextView>(R.id.TopLabelMenu)

        mCookingStatusPanel = view.findViewById<ConstraintLayout>(R.id.cookedlabel)

        mSortButton = view.findViewById<Button>(R.id.SortButton)
        mSortButton?.setSafeClickListener {
        }
        // The cooked-status panel is visible only in deshap mode and is removed from layout
        // otherwise.
        if(mCookingStatusPanel != null) {
            if (GlobalDataManager.getInstance().deshapModeFlag) {
                mCookingStatusPanel?.visibility = View.VISIBLE
            } else {
                mCookingStatusPanel?.visibility = View.GONE
            }
        }
        // Runs here because rows are added into R.id.listpage inside this view, so the view must
        // already exist.
        update()

    }

    fun update(){

        // Every add and remove below goes into this one transaction, which is committed only when
        // the row count changes.
        val ft: FragmentTransaction = this.childFragmentManager.beginTransaction()

        var updateflg = false
        var gid : ArrayList<String> = ArrayList<String>()
        var mi = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        // The cut-off is DeshappedFlag in deshap mode and AfterCookingFlag otherwise, so in deshap
        // mode cooked but not yet deshapped items still get a row. Items with status Menucancel
        // never get one.
        for(i in mi) {
            if(i.kdCookingStatus != Constants.Menucancel) {
                if(GlobalDataManager.getInstance().deshapModeFlag) {
                    if (i.kdCookingStatus < Constants.DeshappedFlag) {
                        gid.add(i.mUniqueID)
                    }
                }else {
                    if (i.kdCookingStatus < Constants.AfterCookingFlag) {
                        gid.add(i.mUniqueID)
                    }
                }
            }
        }

        // This list is indexed below up to gid2.size, so after the add or remove step it must hold
        // at least that many rows.
        var menuTableList : ArrayList<KdsMenuTableData> = GlobalDataManager.getInstance().GetKdsMenuTableData()
        if(menuTableList.size == gid.size){
        }else{
            updateflg = true
            if(menuTableList.size > gid.size){
                // The minus one suits the inclusive range. For example, 5 rows and 3 IDs give
                // deletecount 1, so the loop runs for 0 and 1 and removes the last two rows, at
                // indices 4 and 3.
                val deletecount = menuTableList.size - gid.size - 1
                val count = menuTableList.size
                for(i in 0..deletecount){
                    val lc = menuTableList[count - 1 - i].mKdsMenu
                    ft.remove(lc!!)
                    menuTableList[count - 1 - i].DeleteTable()
                    GlobalDataManager.getInstance().RemoveKdsMenuTableData(menuTableList[count - 1 - i])
                }
            }else{
                // For example, 2 rows and 5 IDs give addcount 2, so the loop runs 0..2 and adds
                // three rows. Each new row starts with the ID "none", which makes the binding loop
                // call reMakeLayoutView on it.
                val addcount = gid.size - menuTableList.size - 1
                for(i in 0..addcount){
                    val wp = KdsMenuTableData()
                    wp.NewMenuOrder("none")
                    GlobalDataManager.getInstance().AddKdsMenuTableDataList(wp)
                    ft.add(R.id.listpage, wp.mKdsMenu!!)
                }
            }
        }
        if(updateflg){
            // commitNow applies the change at once, so the added row fragments exist before the
            // binding loop touches them.
            ft.commitNow()
        }

        // gid2 starts as the same list object as gid. Cookedsort returns a new list and also
        // removes entries from gid.
        var gid2 = gid
        if(GlobalDataManager.getInstance().KDTversion >= Constants.KDTcheckversion140) {
            if (GlobalDataManager.getInstance().deshapModeFlag) {
                gid2 = Cookedsort(gid)
            }
        }

        // Rows are matched to IDs by position. A fresh row gets a full build, a row already
        // showing the same ID gets a refresh, and a row showing another ID is rebound.
        for(i in 0 until gid2.size){
                if(menuTableList[i].unID == "none"){
                    menuTableList[i].reMakeLayoutView(gid2[i])
                }else{
                    if(menuTableList[i].unID == gid2[i]){
                        menuTableList[i].UpdateLayoutView()
                    }else{
                        menuTableList[i].reUpdateLayoutView(gid2[i])
                    }
                }
        }
    }

    /**
     * Removes every row fragment that still has one, clears each row's table and drops the
     * fragment reference. It then empties the list with removeAll on itself and commits
     * synchronously.
     */
    fun DeleteLayout(){
        val ft: FragmentTransaction = this.childFragmentManager.beginTransaction()
        var menuTableList : ArrayList<KdsMenuTableData> = GlobalDataManager.getInstance().GetKdsMenuTableData()
        for(i in 0..(menuTableList.size - 1)){
            menuTableList[i].DeleteTable()
            if (menuTableList[i].mKdsMenu != null) {
                ft.remove(menuTableList[i].mKdsMenu!!)
            }
            menuTableList[i].mKdsMenu = null
        }
        menuTableList.removeAll(menuTableList)
        ft.commitNow()
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Calls sortMenu count times. Each hit moves the earliest remaining cooked item from gid to
     * result, and once none are left the call returns "" and adds nothing. Example: for gid [C, B,
     * A], where A was cooked before B and C is not cooked, the result is [A, B, C].
     */
    fun Cookedsort(gid: ArrayList<String>): ArrayList<String> {
        var count = gid.size
        var result: ArrayList<String> = ArrayList<String>()
        for(n in 0..(count - 1)){
            var hantei = sortMenu(gid)
            if(hantei != ""){
                result.add(hantei)
                gid.remove(hantei)
            }
        }
        // append the remaining items that were not picked by cooked time
        for(n in 0..(gid.size - 1)){
            result.add(gid[n])
        }
        return result
    }

    // picks the cooked item with the earliest cooked time and removes it from the list
    private fun sortMenu(gid: ArrayList<String>): String{
        // A placeholder only. The first qualifying item replaces it before any comparison is made.
        var earliestItem = KdsMenuItemMaster()
        var result: String = ""
        for(i in 0..(gid.size - 1)){
            var item = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(gid[i])
            if(item!=null){
                // Only items with a non-empty cooked_time and status exactly AfterCookingFlag take
                // part, so deshapped items are not picked here.
                if(item!!.cooked_time != ""){
                    if(item!!.kdCookingStatus == Constants.AfterCookingFlag){
                        if(result == ""){
                            result = gid[i]
                            earliestItem = item!!
                        }else{
                            var ham = toPosDate(earliestItem!!.cooked_time)
                            var nam = toPosDate(item!!.cooked_time)
                            // A positive value means the current item was cooked earlier than the
                            // best so far. On equal times the earlier position in gid wins.
                            if(ham!!.compareTo(nam!!) > 0){
                                //          ham.compareTo(nam) == 0 same date
                                //          ham.compareTo(nam) < 0 before date
                                //          ham.compareTo(nam) > 0 after date
                                result = gid[i]
                                earliestItem = item!!
                            }
                        }
                    }
                }
            }
        }
        // Removing the pick from the caller's list is what lets the next call find the
        // next-earliest item.
        if(result != ""){
            gid.remove(result)
        }
        return result
    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss string with the default locale and time zone and returns
     * null when parsing fails.
     */
    fun toPosDate(time: String): Date? {
        var date: Date? = null
        var format: SimpleDateFormat? = null
        try {
            format = SimpleDateFormat("yyyyMMddHHmmss")
        } catch (e: IllegalArgumentException) {
        }

        if (null != format) //noinspection EmptyCatchBlock
            try {
                date = format.parse(time)
            } catch (e: ParseException) {
            }

        return date
    }

    companion object {
        @JvmStatic
        private val KEY_SORT_KEY  = "sort_key"
        @JvmStatic
        private val KEY_SORT_UPDOWN = "sort_updown"

        /**
         * Stores the sort settings in the arguments bundle, so onCreate reads them back even after
         * the fragment is recreated.
         */
        fun newInstance(sortkey:Int, updown:Boolean): KdsLayoutType04 {
            val fragment = KdsLayoutType04()
            val bundle = Bundle().apply {
                putInt(KEY_SORT_KEY, sortkey)
                putBoolean(KEY_SORT_UPDOWN, updown)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
