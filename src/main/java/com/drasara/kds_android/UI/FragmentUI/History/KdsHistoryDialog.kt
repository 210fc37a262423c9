/*
 * Fills the history list with one KdsHistoryChildMenu for each finished item. It clears the global
 * history list first. Then, for every master item whose status matches the mode's done status, it
 * records a KdsHistoryData and adds that data's fragment under historyList.
 */
package com.drasara.kds_android.UI.FragmentUI.History

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.drasara.kds_android.DataTable.KdsHistoryData
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

// 履歴ダイアログの本体: 調理済みメニューをパネルで一覧表示する
class KdsHistoryDialog : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kds_history_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val manager = GlobalDataManager.getInstance()
        // 配膳モードでは配膳済み、それ以外は調理済みが履歴
        val doneStatus = if (manager.deshapModeFlag) Constants.DeshappedFlag else Constants.AfterCookingFlag
        // Cleared first so the global list holds only the panels added in this pass.
        manager.RemoveKdsHistoryDataList()
        val transaction = childFragmentManager.beginTransaction()
        for (item in manager.GetKdsMenuItemMasterList()) {
            if (item.kdCookingStatus != doneStatus) continue
            val history = KdsHistoryData()
            history.NewMenuOrder(item.mUniqueID)
            manager.SetKdsHistoryDataList(history)
            // All adds go into one transaction, and commitNow attaches every panel before
            // onViewCreated returns. The !! holds because NewMenuOrder has just set the fragment.
            transaction.add(R.id.historyList, history.mKdsHistoryChildMenu!!)
        }
        transaction.commitNow()
    }

    companion object {
        fun newInstance() = KdsHistoryDialog()
    }
}
