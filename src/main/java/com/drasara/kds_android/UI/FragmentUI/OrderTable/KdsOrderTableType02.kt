/*
 * Same table fragment as Type01, but with the 4×2 layout; its own newInstance is needed because
 * Type01's factory builds a Type01.
 */
package com.drasara.kds_android.UI.FragmentUI.OrderTable

import android.os.Bundle

import com.drasara.kds_android.R

// テーブル4×2 のテーブル表示fragment
class KdsOrderTableType02 : KdsOrderTableType01() {

    override val layoutId = R.layout.fragment_kds_order_table_type02

    companion object {
        fun newInstance(tableID: String) = KdsOrderTableType02().apply {
            arguments = Bundle().apply { putString(KEY_TABLE_NO, tableID) }
        }
    }
}
