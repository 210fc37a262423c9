/*
 * Builds and keeps in sync a grid of nested fragments: a header row of menu groups in MenuGrid,
 * one column per order table in TableGrid, and child cells in listpage_type05 placed at a table's
 * column and a group's row. All data comes from the GlobalDataManager singleton. update() recounts
 * the groups, adds missing fragments and drops groups and tables with nothing unfinished, while
 * UpdateKdsChildTableMenuType02 resyncs the cells of one table when a child fragment calls back.
 * deshapModeFlag raises the status that counts as finished from 2 to 3. Child callbacks are
 * forwarded to the host activity, which must implement the nested listener interface.
 */
package com.drasara.kds_android.UI.FragmentLayout

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout

import com.drasara.kds_android.DataTable.KdsOrderMenuData
import com.drasara.kds_android.DataTable.KdsOrderTableData
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType03
import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenuType01
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType02

/**
 * Implements the listener interfaces of the order-table and product-menu child fragments, so those
 * fragments report back to this layout.
 */
class KdsLayoutType05 : Fragment()
    , KdsOrderTableType03.OnChildTableMenuFragmentInteractionListener
    , KdsProductMenuType01.OnChildTableMenuFragmentInteractionListener {
    // Order-level and table-level refresh requests both go to the same host method; with no host
    // attached, the call is dropped.
    override fun UpdateKdsOrderTableDataList_Order() {
        listener?.UpdateKdsOrderTableDataList_OrderLayout()
    }

    // Memo dialog requests pass the item's unique number straight through to the host.
    override fun onShowDialogFreeMemo(mUnNo: String) {
        listener?.onShowDialogFreeMemo(mUnNo)
    }

    override fun UpdateKdsOrderTableDataList_Table() {
        listener?.UpdateKdsOrderTableDataList_OrderLayout()
    }

    // Resyncs the child cells of one order table against the current master items. Cells of
    // finished or vanished items are removed, cells of unfinished items are moved to their current
    // column and row, and unfinished items that have none join their menu group's cell or get a
    // new one.
    override fun UpdateKdsChildTableMenuType02(ordertableno: String) {
        // tamp collects every unique that still has a master item, finished or not. It replaces
        // the table's unique list at the end, so only vanished items leave that list.
        val tamp = ArrayList<String>()
        val kdsOrderData = GlobalDataManager.getInstance().GetKdsOrderData()
        val OrdertableList = GlobalDataManager.getInstance().GetKdsOrderTableDataList(ordertableno)
        if (OrdertableList != null) {
            // Adds and removes share one transaction, which is committed only if something was
            // added or removed.
            val fragmentTransaction = childFragmentManager.beginTransaction()
            var isUpdataLayout = false
            for (i in 0..OrdertableList.mOrderUniqueList.size - 1) {
                val unique = OrdertableList.mOrderUniqueList[i]
                val item = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(unique)
                if (item != null) {
                    val menu = item!!
                    // GetMyTableMenu gives the index of the cell holding this unique, or -1. It is
                    // looked up again on each pass because removals shift the cell list.
                    var cellIndex = OrdertableList.mKdsOrderTableType03!!.GetMyTableMenu(unique)
                    tamp.add(unique)
                    if (cellIndex != -1) {
                        // Status 2 or more, or 3 or more in deshap mode, marks an item as finished
                        // for this screen. A status of -1 never counts as finished and never gets
                        // a cell.
                        var condition = 2
                        if (GlobalDataManager.getInstance().deshapModeFlag)
                            condition = 3
                        if (menu.kdCookingStatus >= condition && menu.kdCookingStatus != Constants.Menucancel) {
                            // Delete() is called on the cell before its fragment is removed and
                            // the cell leaves the table's cell list.
                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].Delete()
                            fragmentTransaction.remove(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex])
                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.remove(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex])
                            isUpdataLayout = true
                        } else {
                            val ordertabledata = kdsOrderData.GetKdsOrderTableDataList()
                            val ordermenudata = GlobalDataManager.getInstance().GetKdsOrderMenuDataList(menu.mOrderMenuGroupID)
                            val ordermenulist = kdsOrderData.GetKdsOrderMenuDataList()
                            // Example: with tables [A, B, C] where A has only finished items, C
                            // gets x = 1, because A is filtered out and C keeps its own place.
                            val x = OrderTableColumn(ordertabledata, OrdertableList, condition)
                            val y = ordermenulist.indexOf(ordermenudata)
                            // Layout params are replaced only when the stored column or row
                            // differs from the current indexes. Here x is the table's column (see
                            // OrderTableColumn) and y is the menu group's position in the header
                            // list.
                            if (OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].YLine != y || OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].XLine != x) {
                                val params = GridLayout.LayoutParams()
                                params.columnSpec = GridLayout.spec(x)
                                params.rowSpec = GridLayout.spec(y)
                                OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].view?.layoutParams = params
                            }
                            // UpdateViewLayout and updatenum run for every cell that survives,
                            // whether or not its position changed.
                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].UpdateViewLayout()
                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].updatenum()
                        }
                    }
                    else {
                        var condition = 2
                        if (GlobalDataManager.getInstance().deshapModeFlag)
                            condition = 3
                        // A table holds one cell per menu group, as update() builds it: an
                        // unfinished item whose group already has a cell here joins that cell.
                        val samecell = OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.firstOrNull { it.mOrderMenuGroupID == menu.mOrderMenuGroupID }
                        if (samecell != null) {
                            // A unique is added to the cell at most once, and a finished or
                            // cancelled item is left out of the group's cell.
                            if (menu.kdCookingStatus < condition && menu.kdCookingStatus != Constants.Menucancel && samecell.mUniqList.indexOf(unique) == -1) {
                                samecell.addUnidList(unique)
                                samecell.updatenum()
                            }
                        }
                        else if (menu.kdCookingStatus < condition && menu.kdCookingStatus != Constants.Menucancel) {
                            val ordertabledata = kdsOrderData.GetKdsOrderTableDataList()
                            val ordermenudata = GlobalDataManager.getInstance().GetKdsOrderMenuDataList(menu.mOrderMenuGroupID)
                            val ordermenulist = kdsOrderData.GetKdsOrderMenuDataList()
                            val x = OrderTableColumn(ordertabledata, OrdertableList, condition)
                            val y = ordermenulist.indexOf(ordermenudata)
                            // The new cell is placed at column x and row y of listpage_type05 and
                            // added to the table's cell list, so GetMyTableMenu finds it on the
                            // next resync.
                            val childtablemenu = KdsChildTableMenuType02.newInstance(unique, y, x, menu.mOrderMenuGroupID, false)
                            fragmentTransaction.add(R.id.listpage_type05, childtablemenu)
                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.add(childtablemenu)
                            isUpdataLayout = true
                        }
                    }
                }
                else {
                    // With no master item the unique has vanished, so its cell, if any, is removed
                    // in the same way as a finished one.
                    var cellIndex = OrdertableList.mKdsOrderTableType03!!.GetMyTableMenu(unique)
                    if (cellIndex!= -1) {
                        OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex].Delete()
                        fragmentTransaction.remove(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex])
                        OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.remove(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[cellIndex])
                        isUpdataLayout = true
                    }
                }
            }
            if (isUpdataLayout) {
                // commitNow applies the adds and removes before the method returns. Position
                // changes above are set on the views directly and need no commit.
                fragmentTransaction.commitNow()
            }

            // The old list is emptied in place before the field points at tamp, so any other
            // holder of the old list also sees it empty.
            OrdertableList.mOrderUniqueList.removeAll(OrdertableList.mOrderUniqueList)
            OrdertableList.mOrderUniqueList = tamp
        }
    }

    // Removes every child cell of one table, calling Delete() on each, then clears the table's
    // cell list. commit() is asynchronous here, unlike the commitNow used elsewhere, so the
    // fragments go after this method returns. An unknown table number changes nothing.
    override fun DeletemKdsChildTableMenutype02(ordertableno: String) {

        val OrdertableList = GlobalDataManager.getInstance().GetKdsOrderTableDataList(ordertableno)
        val fragmentTransaction = childFragmentManager.beginTransaction()
        if (OrdertableList != null) {
            for (i in 0..OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.size - 1) {
                OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[i].Delete()
                fragmentTransaction.remove(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[i])
            }
            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.removeAll(OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02)
            fragmentTransaction.commit()
        }
    }


    // A table's column: its place among the tables that update() keeps, those with an unfinished
    // item. The finished ones are dropped only after the cells are placed; the table itself always
    // counts, so the result is never -1.
    private fun OrderTableColumn(tables: List<KdsOrderTableData>, table: KdsOrderTableData, finished: Int) =
        tables.filter { it == table || it.mOrderUniqueList.size - it.GetMenuItemkdCookingStatus(finished) > 0 }.indexOf(table)

    // Host activity, set in onAttach and cleared in onDetach. While it is null, forwarded
    // callbacks do nothing.
    protected var listener: OnChildTableMenuFragmentInteractionListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_layout_type05, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val horizontalScrollView = view.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
        val horizontalScrollView2 = view.findViewById<HorizontalScrollView>(R.id.ChildMenuScroll)
        // keep both scroll views at the same horizontal position
        horizontalScrollView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            horizontalScrollView2.scrollX = scrollX
        }
        horizontalScrollView2.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            horizontalScrollView.scrollX = scrollX
        }

        val llListHead = view.findViewById<ConstraintLayout>(R.id.cookedlabel)

        // The cookedlabel header is shown only in deshap mode, and a layout without that view is
        // tolerated.
        if (!GlobalDataManager.getInstance().deshapModeFlag  && llListHead !=null) {
            llListHead.visibility = View.GONE
        }
        // The grid is first built as soon as the view exists, from whatever GlobalDataManager
        // holds at that moment.
        update()
    }


    // Rebuilds the whole grid from the master item list in one transaction. The order of phases
    // matters: group counts come first, so empty groups are dropped before rows are assigned.
    // Cells of new tables then take their rows from the pruned group list, and empty tables are
    // removed last, after every column has been computed.
    fun update() {
        val kdsOrderData = GlobalDataManager.getInstance().GetKdsOrderData()
        val itemlist = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()

        // Counts are reset first, so the totals below reflect only the current unfinished items.
        var ordermenulist = kdsOrderData.GetKdsOrderMenuDataList()
        for (i in 0..ordermenulist.size - 1) {
            ordermenulist[i].resetCount()
        }




        for (i in 0..itemlist.size - 1) {
            var menu = itemlist[i]
            var condition = 2
            if (GlobalDataManager.getInstance().deshapModeFlag)
                condition = 3
            // Only unfinished, non-cancelled items count toward a group. Example with deshap mode
            // off: statuses 0 and 1 count, while 2 and above do not.
            if (menu.kdCookingStatus < condition && menu.kdCookingStatus != Constants.Menucancel) {
                val item = GlobalDataManager.getInstance().GetKdsOrderMenuDataList(menu.mOrderMenuGroupID)
                if (item == null) {
                    val ordermenudata = KdsOrderMenuData()
                    ordermenudata.Initialize(menu.mOrderMenuGroupID, menu.mUniqueID, menu.mainMenuName)

                    // Each item's quantity goes into one of three buckets by elapsed time: the
                    // third argument once it reaches the late time, the second once it reaches the
                    // warning time, the first otherwise. Example: with warning time 300 and late
                    // time 600, an item at 450 adds its menuItemNum to the second.
                    if (menu.elapsedTime >= GlobalDataManager.getInstance().GetLateTime()) {
                        ordermenudata.CountStatus(0, 0, menu.menuItemNum)
                    }
                    else if (menu.elapsedTime >= GlobalDataManager.getInstance().GetWarningTime()) {
                        ordermenudata.CountStatus(0, menu.menuItemNum, 0)
                    }
                    else
                        ordermenudata.CountStatus(menu.menuItemNum, 0, 0)
                    kdsOrderData.AddKdsOrderMenuDataList(ordermenudata)
                }
                else {
                    if (menu.elapsedTime >= GlobalDataManager.getInstance().GetLateTime()) {
                        item.CountStatus(0, 0, menu.menuItemNum)
                    }
                    else if (menu.elapsedTime >= GlobalDataManager.getInstance().GetWarningTime()) {
                        item.CountStatus(0, menu.menuItemNum, 0)
                    }
                    else
                        item.CountStatus(menu.menuItemNum, 0, 0)
                }
            }
        }
        val fragmentTransaction = childFragmentManager.beginTransaction()

        var deletemenu = mutableListOf<KdsOrderMenuData>()
        //update menu Head
        for (i in 0..ordermenulist.size - 1) {
            if (ordermenulist[i].mKdsProductMenuType01 == null) {
                // A group seen for the first time gets its header fragment added to MenuGrid, and
                // a known group is refreshed in place.
                fragmentTransaction.add(R.id.MenuGrid, ordermenulist[i].MakeKdsProductMenuType01())
            }
            else {
                ordermenulist[i].UpdateProductMenuType01()
            }
            // A group whose total is zero or below loses its header. It is collected and taken out
            // of the list after the loop, so the indexes stay valid while iterating.
            if (ordermenulist[i].totalnum <= 0) {
                fragmentTransaction.remove(ordermenulist[i].mKdsProductMenuType01!!)
                deletemenu.add(ordermenulist[i])
            }
        }

        for (i in 0..deletemenu.size - 1)
            ordermenulist.remove(deletemenu[i])
        for (i in 0..itemlist.size - 1) {
            var menu = itemlist[i]
            // Tables are looked up by the item's mOrderDate, so items that share that value share
            // a table.
            val item = GlobalDataManager.getInstance().GetKdsOrderTableDataList(menu.mOrderDate)
            if (item == null) {
                val ordertabledata = KdsOrderTableData()
                ordertabledata.NewOrderTable(menu)
                kdsOrderData.AddKdsOrderTableDataList(ordertabledata)
            }
            else {
                // For an existing table, NewOrderTable runs again with the item only when
                // checkUniqueID returns true for its unique ID.
                if (item.checkUniqueID(menu.mUniqueID))
                    item.NewOrderTable(menu)
            }
        }

        val ordertabledata = kdsOrderData.GetKdsOrderTableDataList()
        for (i in 0..ordertabledata.count() - 1) {
            // Only tables without a fragment get one and have their cells built. Tables already
            // shown just refresh their data.
            if (ordertabledata[i].mKdsOrderTableType03 == null) {
                var condition = 0

                if (GlobalDataManager.getInstance().deshapModeFlag)
                    condition = ordertabledata[i].GetMenuItemkdCookingStatus(3)
                else
                    condition = ordertabledata[i].GetMenuItemkdCookingStatus(2)

                // A table is shown only if its unique count, minus the count
                // GetMenuItemkdCookingStatus returns for the threshold, stays positive.
                if (ordertabledata[i].mOrderUniqueList.size - condition > 0) {
                    ordertabledata[i].MakeKdsOrderTableType03()
                    fragmentTransaction.add(R.id.TableGrid, ordertabledata[i].mKdsOrderTableType03!!)
                    val OrdertableList = GlobalDataManager.getInstance().GetKdsOrderTableDataList(ordertabledata[i].mOrderTableId)!!


                    for (i in 0..OrdertableList.mOrderUniqueList.size - 1) {
                        val unique = OrdertableList.mOrderUniqueList[i]
                        val item = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(unique)
                        if (item != null) {
                            val menu = item!!
                            var condition = 2
                            if (GlobalDataManager.getInstance().deshapModeFlag)
                                condition = 3
                            if (menu.kdCookingStatus < condition && menu.kdCookingStatus != Constants.Menucancel) {
                                val ordertabledata = kdsOrderData.GetKdsOrderTableDataList()
                                val ordermenudata = GlobalDataManager.getInstance().GetKdsOrderMenuDataList(menu.mOrderMenuGroupID)
                                val x = OrderTableColumn(ordertabledata, OrdertableList, condition)
                                // y comes from the pruned header list, so the rows match the
                                // headers that remain on screen.
                                val y = ordermenulist.indexOf(ordermenudata)
                                var isset = false
                                for (i in 0..OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.size - 1) {
                                    // Cells are matched by row, which is the same as matching by
                                    // menu group. An existing cell on the same row takes the
                                    // unique instead of a new cell being made.
                                    if (OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[i].YLine == y) {
                                        if (OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[i].mUniqList.indexOf(unique) == -1) {
                                            OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02[i].addUnidList(unique)
                                        }
                                        isset = true
                                    }
                                }
                                if (!isset) {
                                    val childtablemenu = KdsChildTableMenuType02.newInstance(unique, y, x, menu.mOrderMenuGroupID, isset)

                                    fragmentTransaction.add(R.id.listpage_type05, childtablemenu)

                                    OrdertableList.mKdsOrderTableType03!!.mKdsChildTableMenutype02.add(childtablemenu)
                                }
                            }
                        }
                    }


                }
            }
            else {
                ordertabledata[i].UpDateOrderTableData()
            }
        }

        var deletetable = mutableListOf<KdsOrderTableData>()
        for (i in 0..ordertabledata.count() - 1) {
            var condition = 0
            if (GlobalDataManager.getInstance().deshapModeFlag)
                condition = 3
            else
                condition = 2
            var condb = ordertabledata[i].GetMenuItemkdCookingStatus(condition)
            // Tables with no unfinished item are collected here and removed below. This happens
            // after all cells were placed with columns that still counted these tables.
            if (ordertabledata[i].mOrderUniqueList.size - condb <= 0) {
                deletetable.add(ordertabledata[i])
            }
        }



        for (i in 0..deletetable.size - 1) {
            val OrdertableList = GlobalDataManager.getInstance().GetKdsOrderTableDataList(deletetable[i].mOrderTableId)
            if (OrdertableList != null) {
                // Each removed table's data is torn down, and its fragment is removed in the same
                // transaction if it was ever created.
                OrdertableList.DeleteOrderTableData()
                if (OrdertableList.mKdsOrderTableType03 != null) {
                    fragmentTransaction.remove(OrdertableList.mKdsOrderTableType03!!)
                }
            }
            kdsOrderData.RemoveKdsOrderTableDataList(deletetable[i])
        }

        // One synchronous commit applies every header, table and cell change made above.
        fragmentTransaction.commitNow()
    }

    // The host activity must implement this interface, because onAttach throws otherwise.
    interface OnChildTableMenuFragmentInteractionListener {
        fun onShowDialogFreeMemo(mUnNo : String)
        fun UpdateKdsOrderTableDataList_OrderLayout()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnChildTableMenuFragmentInteractionListener) {
            listener = context
        }
        else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    // Clears the whole screen. Every table and menu group is torn down, its fragment removed and
    // its reference nulled, and both returned lists are emptied. update() creates fragments for
    // entries whose reference is null, so a later update() rebuilds the grid from scratch.
    fun DeleteLayout() {
        var fragmentTransaction = childFragmentManager.beginTransaction()
        //子ビューをすべて削除する
        var kdsOderData = GlobalDataManager.getInstance().GetKdsOrderData()
        var array = kdsOderData.GetKdsOrderTableDataList()
        for (i in 0..array.size - 1) {
            array[i].DeleteOrderTableData()
            if (array[i].mKdsOrderTableType03 != null)
                fragmentTransaction.remove(array[i].mKdsOrderTableType03!!)
            array[i].mKdsOrderTableType03 = null
        }
        array.removeAll(array)

        val menuarray = kdsOderData.GetKdsOrderMenuDataList()
        for (i in 0..menuarray.size - 1) {
            menuarray[i].DeleteOrderMenuData()
            if (menuarray[i].mKdsProductMenuType01 != null)
                fragmentTransaction.remove(menuarray[i].mKdsProductMenuType01!!)
            menuarray[i].mKdsProductMenuType01 = null
        }
        menuarray.removeAll(menuarray)
        fragmentTransaction.commitNow()
    }

    companion object {

        /**
         * Creates the fragment with no arguments; all of its state comes from GlobalDataManager.
         */
        fun newInstance(): KdsLayoutType05 {
            var fragment = KdsLayoutType05()
            return fragment
        }
    }




}
