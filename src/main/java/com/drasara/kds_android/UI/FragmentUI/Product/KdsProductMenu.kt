/*
 * Shows one menu item's name with its fire, normal and total counts, and lets the user switch
 * emphasis for that menu across shared order data. Values arrive as newInstance arguments, are
 * copied into fields in onCreate, and are drawn by SetItemAll only after onViewCreated has bound
 * the views and set OnVc. Later SetItemAll calls refresh both the fields and the views. Checkbox
 * clicks and SetUpEmphasis go through SetEmphasis, which walks the table and menu lists held by
 * the GlobalDataManager singleton and its order data, passing this fragment's menu ID.
 */
package com.drasara.kds_android.UI.FragmentUI.Product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R

class KdsProductMenu : Fragment() {

    /**
     * Identifies this menu in every SetEmphasis call on the shared lists, and is set only from the
     * arguments.
     */
    private var mMenuID: String = ""
    /**
     * Assigned in onCreate when arguments exist, and by SetItemAll, so the fragment must be created
     * through newInstance or onViewCreated fails reading it.
     */
    private lateinit var _mProductName: String
    /**
     * Cached counts. SetItemAll treats a fire or normal count of zero or less as none.
     */
    private var _mFnum: Int = 0
    private var _mNnum: Int = 0
    private var _mTnum: Int = 0
    /**
     * Stays false until the views are bound, so SetItemAll called earlier only stores its values.
     */
    private var OnVc: Boolean = false
    /**
     * View references stay null until onViewCreated binds them, so the setters below skip drawing
     * before then.
     */
    private var mProductName: TextView? = null
    private var mFnum: TextView? = null
    private var mNnum: TextView? = null
    private var mTnum: TextView? = null
    private var mItemNormalCheckBox: CheckBox? = null
    private var mItemFireCheckBox: CheckBox?= null
    private var mBackGround: ConstraintLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            OnVc = false
            // Arguments hold only the newInstance values, so when the fragment is recreated these
            // replace any counts passed to SetItemAll since.
            mMenuID = it.getString(KEY_MENU_ID).toString()
            _mProductName =it.getString(KEY_PNAME).toString()
            _mFnum = it.getInt(KEY_FNUM)
            _mNnum = it.getInt(KEY_NNUM)
            _mTnum = it.getInt(KEY_TNUM)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProductName = view.findViewById<TextView>(R.id.productname)
        mFnum = view.findViewById<TextView>(R.id.fnum)
        mNnum = view.findViewById<TextView>(R.id.nnum)
        mTnum = view.findViewById<TextView>(R.id.tnum)
        mItemNormalCheckBox = view.findViewById(R.id.nnum_checkBox)
        mItemFireCheckBox = view.findViewById(R.id.fnum_checkBox)
        mBackGround = view.findViewById(R.id.backgroundpanel)

        // The normal box sends emphasis status 0 and the fire box sends 2, each with the box's
        // checked state after the click.
        if(null != mItemNormalCheckBox) {
            mItemNormalCheckBox!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    SetEmphasis(0, mItemNormalCheckBox!!.isChecked())
                }
            })
        }

        if(null != mItemFireCheckBox) {
            mItemFireCheckBox!!.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    SetEmphasis(2, mItemFireCheckBox!!.isChecked())
                }
            })
        }

        // The flag must be set before SetItemAll, or it returns early and the cached values are
        // never drawn.
        OnVc = true
        SetItemAll(_mProductName, _mFnum, _mNnum, _mTnum)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentLayout = inflater.inflate(R.layout.fragment_kds_product_menu, container, false)
        return fragmentLayout
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Stores the values first and draws them only when the views exist, so it is safe to call at
     * any point in the lifecycle.
     */
    fun SetItemAll(pname: String, fnum: Int, nnum: Int, tnum: Int)
    {
        // The values are kept for onViewCreated, which shows them when the view is (re)built.
        _mProductName = pname
        _mFnum = fnum
        _mNnum = nnum
        _mTnum = tnum
        // ビューが生成される前に呼び出されても表示は行わない
        if(!OnVc) {
            return
        }


        SetItemPrductName(pname)
        // For example, fnum 0 shows the none label and hides the fire box with GONE so it takes no
        // space. fnum 3 shows "3" and makes the box visible and enabled again.
        if(0 >= fnum) {
            SetItemFire(getString(R.string.MENU_LABEL_ITEM_NONE_TEXT))
            if(null != mItemFireCheckBox) {
                mItemFireCheckBox?.setVisibility(View.GONE)
            }
        } else {
            SetItemFire(fnum.toString())
            if(null != mItemFireCheckBox) {
                mItemFireCheckBox?.setVisibility(View.VISIBLE)
            }
            if(null != mItemFireCheckBox) {
                mItemFireCheckBox?.setEnabled(true)
            }
        }
        // Applies the same rule to the normal count and its checkbox.
        if(0 >= nnum) {
            SetItemNormal(getString(R.string.MENU_LABEL_ITEM_NONE_TEXT))
            if(null != mItemNormalCheckBox) {
                mItemNormalCheckBox?.setVisibility(View.GONE)
            }
        } else {
            SetItemNormal(nnum.toString())
            if(null != mItemNormalCheckBox) {
                mItemNormalCheckBox?.setVisibility(View.VISIBLE)
            }
            if(null != mItemNormalCheckBox) {
                mItemNormalCheckBox?.setEnabled(true)
            }
        }

        // The total is printed as given, with no none label, even when it is zero.
        SetItemTotal(tnum.toString())
    }

    /**
     * Each text setter writes only if its view has been bound, and otherwise does nothing.
     */
    fun SetItemPrductName(pname: String)
    {
        if(null != mProductName) {
            mProductName?.setText(pname)
        }

    }

    fun SetItemFire(fnum: String)
    {
        if(null != mFnum) {
            mFnum?.setText(fnum)
        }

    }

    fun SetItemNormal(nnum: String)
    {
        if(null != mNnum) {
            mNnum?.setText(nnum)
        }

    }

    fun SetItemTotal(tnum: String)
    {
        if(null != mTnum) {
            mTnum?.setText(tnum)
        }

    }

    /**
     * 現在のチェック状態でオーダー内の同じメニューの強調をセットする
     */
    public fun SetUpEmphasis() {
        // Reapplies emphasis from both boxes' current states, normal first and then fire. A box
        // that is unchecked switches its status off.
        if(null != mItemNormalCheckBox) {
            SetEmphasis(0, mItemNormalCheckBox!!.isChecked())
        }

        if(null != mItemFireCheckBox) {
            SetEmphasis(2, mItemFireCheckBox!!.isChecked())
        }
    }

    /**
     * メニュー状態をセットして、同じメニューのすべてのテーブルの強調設定を切替える（すべてのテーブル対象）
     * @param menustatus メニュー状態
     * @param OnOff オン/オフスイッチ値
     */
    private fun SetEmphasis(menustatus: Int, OnOff: Boolean) {
        // Updates four lists in turn: the global table list, the global menu table list, and the
        // order's table and menu lists. Every element gets the same status, switch value and menu
        // ID. The lists are fetched again on each call, so their current contents are used.
        val tableDataList = GlobalDataManager.getInstance().GetKdsTableDataList()
        for (i in tableDataList.indices) {
            tableDataList[i].SetEmphasisKTD(menustatus, OnOff, mMenuID)
        }
        val menuTableDataList = GlobalDataManager.getInstance().GetKdsMenuTableData()
        for (i in menuTableDataList.indices) {
            menuTableDataList[i].SetEmphasisKMTD(menustatus, OnOff, mMenuID)
        }

        val orderData = GlobalDataManager.getInstance().GetKdsOrderData()
        val orderTableDataList = orderData.GetKdsOrderTableDataList()
        for (i in orderTableDataList.indices) {
            orderTableDataList[i].SetEmphasisKTD(menustatus, OnOff, mMenuID)
        }
        val orderMenuDataList = orderData.GetKdsOrderMenuDataList()
        for (i in orderMenuDataList.indices) {
            orderMenuDataList[i].SetEmphasisKOMD(menustatus, OnOff, mMenuID)
        }
    }

    /**
     * 「中止」済みのチェックボタンを外す
     */
    public fun CheckBoxCancel() {
        // setChecked does not fire the click listeners, so no SetEmphasis call happens here.
        // Emphasis stays as it was until a click or SetUpEmphasis.
        if(null != mItemNormalCheckBox) {
            mItemNormalCheckBox?.setChecked(false)
        }
        if(null != mItemFireCheckBox) {
            mItemFireCheckBox?.setChecked(false)
        }
    }

    companion object {
        /**
         * These keys link newInstance to onCreate. Changing one side alone makes onCreate read
         * missing values.
         */
        private const val  KEY_MENU_ID = "menuid"
        private const val  KEY_PNAME = "pname"
        private const val  KEY_FNUM = "fnum"
        private const val  KEY_NNUM = "nnum"
        private const val  KEY_TNUM = "tnum"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment KdsProductMenu.
         */
        fun newInstance(menuid: String, pname: String, fnum: Int, nnum: Int, tnum: Int) =
            KdsProductMenu().apply {
                arguments = Bundle().apply {

                    putString(KEY_MENU_ID, menuid)
                    putString(KEY_PNAME, pname)
                    putInt(KEY_FNUM, fnum)
                    putInt(KEY_NNUM, nnum)
                    putInt(KEY_TNUM, tnum)
                }
            }
    }
}
