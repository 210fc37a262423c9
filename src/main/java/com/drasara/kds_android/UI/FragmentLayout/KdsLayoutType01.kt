/*
 * Keeps one child fragment per live table in step with the global menu-item list and refreshes
 * them. update collects the distinct live table IDs and grows or shrinks the global table-data
 * list to that count. It adds or removes the matching fragments in one transaction, then gives
 * each entry a table ID and pushes the menu items and state into it. alivetable decides which
 * tables count as live, and DeleteLayout tears every table fragment down. update first runs from
 * onViewCreated because it adds fragments through childFragmentManager.
 */
package com.drasara.kds_android.UI.FragmentLayout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.drasara.kds_android.DataTable.KdsTableData
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

class KdsLayoutType01 : Fragment() {

    companion object {
        fun newInstance() = KdsLayoutType01()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_kds_layout_type01, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        update()
    }

    fun update() {
        val checklist1 = ArrayList<String>()
        val transaction = childFragmentManager.beginTransaction()
        val menuItemMasterList =
            GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
        var addfragmentflg = false

        //稼働中のテーブル番号を重複なく集める
        for (u in menuItemMasterList) {
            // alivetable is asked only about IDs not yet collected, so checklist1 keeps the order
            // in which live tables first appear in the menu-item list.
            if (checklist1.find { tableID: String -> tableID == u.mTableID } == null) if (
                alivetable(u.mTableID)
            ) checklist1.add(u.mTableID);
        }
        val kdsTableDataList: ArrayList<KdsTableData> =
            GlobalDataManager.getInstance().GetKdsTableDataList()
        // Inside this branch the sizes differ, so abs is at least 1 and each loop below runs
        // exactly abs times, with count going from 0 to abs-1.
        if (checklist1.size != kdsTableDataList.size) {
            addfragmentflg = true

            if (kdsTableDataList.size > checklist1.size) {
                val abs = kdsTableDataList.size - checklist1.size
                val xct = kdsTableDataList.size
                var count = 0
                if (abs - 1 >= 0) {
                    while (true) {
                        // Trims from the end: with 5 entries and 3 live tables, abs is 2 and xct
                        // is 5, so index 4 and then index 3 are deleted and their fragments
                        // removed.
                        kdsTableDataList[xct - 1 - count].DeleteTable()
                        if (kdsTableDataList[xct - 1 - count].mKdsTable != null) {
                            transaction.remove(
                                kdsTableDataList[xct - 1 - count].mKdsTable
                                    ?: throw NullPointerException()
                            )
                        }
                        kdsTableDataList.remove(kdsTableDataList[xct - 1 - count])
                        if (count == abs - 1) break
                        count++
                    }
                }
            } else {
                val abs = checklist1.size - kdsTableDataList.size
                var count = 0
                if (abs - 1 >= 0) while (true) {
                    // MakeKdsTable has to leave mKdsTable set, or the NullPointerException below
                    // is thrown before anything is added.
                    val kdsTableData = KdsTableData()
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

        // commitNow applies the adds and removes at once, so the fragments exist before the IDs
        // and updates below reach them; nothing is committed when the counts already match.
        if (addfragmentflg) transaction.commitNow()

        var count = 0
        for (v in checklist1) {
            // IDs are given out by position, so an entry can hold a different table than on the
            // previous call.
            kdsTableDataList[count].mTableID = v
            count++
        }

        for (menuItem in menuItemMasterList) {
            // Each menu item goes to the entry found for its table ID; items whose lookup returns
            // null are skipped.
            val tableData = GlobalDataManager.getInstance().GetKdsTableDataList(menuItem.mTableID)
            tableData?.UpDateTable(menuItem)
        }

        count = 0

        //ここでテーブル状態に応じたアップデートをかける
        for (kd in kdsTableDataList) {
            kd.UpDateTable()
            count++
        }
    }

    /**
     * True when any menu item of table tno has kdCookingStatus below the cutoff and is not
     * Constants.Menucancel. The cutoff is Constants.DeshappedFlag when deshapModeFlag is set, else
     * Constants.AfterCookingFlag. The whole list is scanned on each call.
     */
    fun alivetable(tno: String): Boolean {
        var flg = false
        val list =
            GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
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

    /**
     * Calls DeleteTable on every entry, removes its fragment and clears mKdsTable, then drops the
     * entries from the global list and commits right away.
     */
    fun DeleteLayout() {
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

}
