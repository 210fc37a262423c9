/*
 * Fragment that shows the tables which still have menu items in progress, one child fragment each,
 * built from the global data manager's lists. On each update it derives the set of live tables
 * from the menu items, matches the global table-data list to that count by deleting from its tail
 * or creating new entries, and commits those fragment changes immediately. It then binds table IDs
 * to entries in order, feeds every menu item to its table and lets each table refresh itself.
 * DeleteLayout empties everything, and alivetable supplies the live test used while collecting.
 */
package com.drasara.kds_android.UI.FragmentLayout

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.drasara.kds_android.DataTable.KdsTableData
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

class KdsLayoutType02 : Fragment() {

    companion object {
        fun newInstance() = KdsLayoutType02()
    }

    /**
     * Only defers to the superclass; no extra setup happens here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_kds_layout_type02, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // update adds its fragments through childFragmentManager, so it runs once the view is
        // created.
        update()
    }

    fun update(){
        val checklist1 = ArrayList<String>()
        val transaction = childFragmentManager.beginTransaction()
        val menuItemMasterList =
            GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        var addfragmentflg = false

        //稼働中のテーブル番号を重複なく集める
        for (u in menuItemMasterList) {
            // A table ID is tested only the first time it is seen, which keeps checklist1 free of
            // duplicates.
            if (checklist1.find { tableID: String -> tableID == u.mTableID } == null) {
                if (alivetable(u.mTableID)) checklist1.add(u.mTableID)
            }
        }

        val kdsTableDataList: ArrayList<KdsTableData> =
            GlobalDataManager.getInstance().GetKdsTableDataList()
        if (checklist1.size != kdsTableDataList.size) {
            addfragmentflg = true
            // Too many entries: the surplus is deleted from the tail, e.g. 4 entries and 1 live
            // table give abs 3, removing indices 3, 2 and 1.
            if (kdsTableDataList.size > checklist1.size) {
                val abs = kdsTableDataList.size - checklist1.size
                val xct = kdsTableDataList.size
                var count = 0
                if (abs - 1 >= 0) {
                    while (true) {
                        kdsTableDataList[xct - 1 - count].DeleteTable()
                        if (kdsTableDataList[xct - 1 - count].mKdsTable != null) {
                            transaction.remove(
                                kdsTableDataList[xct - 1 - count].mKdsTable
                                    ?: throw NullPointerException()
                            )
                        }
                        // Removal is always at the current last index, so the indices still to be
                        // visited stay valid.
                        kdsTableDataList.remove(kdsTableDataList[xct - 1 - count])
                        if (count == abs - 1) break
                        count++
                    }
                }
            } else {
                val abs = checklist1.size - kdsTableDataList.size
                var count = 0
                if (abs - 1 >= 0) {
                    while (true) {
                        val kdsTableData = KdsTableData()
                        // The new entry's mKdsTable fragment is placed in R.id.listpage and the
                        // entry is appended, so list order matches insertion order.
                        kdsTableData.MakeKdsTable()
                        transaction.add(
                            R.id.listpage,
                            kdsTableData.mKdsTable ?: throw NullPointerException()
                        )
                        kdsTableDataList.add(kdsTableData)
                        if (count == abs - 1) break
                        count++
                    }
                }
            }
        }

        // Runs synchronously, so later calls in this method see the attached fragments; skipped
        // when no table was added or removed.
        if (addfragmentflg) transaction.commitNow()

        var count = 0
        for (v in checklist1) {
            // checklist1 and kdsTableDataList now have the same size, so every entry gets exactly
            // one live table ID.
            kdsTableDataList[count].mTableID = v
            count++
        }

        for (menuItem in menuItemMasterList) {
            val tableData = GlobalDataManager.getInstance().GetKdsTableDataList(menuItem.mTableID)
            // A null lookup result means the item is not passed to any table.
            tableData?.UpDateTable(menuItem)
        }

        count = 0

        //ここでテーブル状態に応じたアップデートをかける
        for (kd in kdsTableDataList) {
            // Second pass: each table updates from its own state after receiving the menu items.
            kd.UpDateTable()
            count++
        }

    }

    /**
     * A table is live if at least one of its items is below the status limit and not canceled. The
     * limit is Constants.DeshappedFlag in deshap mode and Constants.AfterCookingFlag otherwise. An
     * unknown tno yields false.
     */
    fun alivetable(tno:String): Boolean {
        var flg = false
        val list = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        for (kdsmenuitemmaster in list) {
            if (tno == kdsmenuitemmaster.mTableID) {
                if (GlobalDataManager.getInstance().deshapModeFlag) {
                    if (kdsmenuitemmaster.kdCookingStatus < Constants.DeshappedFlag && kdsmenuitemmaster.kdCookingStatus != Constants.Menucancel) flg =
                        true
                } else {
                    if (kdsmenuitemmaster.kdCookingStatus < Constants.AfterCookingFlag && kdsmenuitemmaster.kdCookingStatus != Constants.Menucancel) flg =
                        true
                }
            }
        }
        return flg
    }

    fun DeleteLayout(){
        // One transaction covers every removal and is committed at the end.
        val transaction = childFragmentManager.beginTransaction()
        val kdsTableDataList =
            GlobalDataManager.getInstance().GetKdsTableDataList()

        for (u in kdsTableDataList.indices) {
            kdsTableDataList[u].DeleteTable()
            if (kdsTableDataList[u].mKdsTable != null) {
                transaction.remove(
                    kdsTableDataList[u].mKdsTable ?: throw NullPointerException()
                )
            }
            kdsTableDataList[u].mKdsTable = null
        }
        kdsTableDataList.removeAll(kdsTableDataList)

        transaction.commitNow()
    }

    /**
     * Attach and detach add nothing beyond the superclass.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
