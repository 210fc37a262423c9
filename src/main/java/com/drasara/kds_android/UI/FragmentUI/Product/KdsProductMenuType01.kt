/*
 * Shows one menu group's row: its name, late, warning and on-time counts with a total, a
 * cooking-support icon, a sub-menu label and a free-text button. newInstance packs the values into
 * arguments, onCreate copies them into the underscore fields, and onViewCreated binds the views
 * and draws them through SetItemAll. The host then keeps calling SetItemAll, SetEmphasisKPMT and
 * the other setters to refresh the row, and unchanged values are skipped by comparing them with
 * cached strings. Menu data comes from the GlobalDataManager singleton, looked up by mUniqueID,
 * and taps are passed to the parent fragment, which must implement the nested listener interface.
 */
package com.drasara.kds_android.UI.FragmentUI.Product

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.drasara.kds_android.R
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType02

class KdsProductMenuType01 : Fragment() {

    /**
     * Stays false until the views are bound in onViewCreated, so SetItemAll only stores its values
     * before then instead of writing to unbound views.
     */
    private var OnVc = false

    /**
     * Assigned when arguments exist, and by SetItemAll. A fragment built without newInstance
     * throws UninitializedPropertyAccessException when onViewCreated reads this.
     */
    private lateinit var _mOrderMenuName: String
    private var _mLatenum = 0
    private var _mWarningnum = 0
    private var _mOnTimenum = 0
    private var _mTotalnum = 0
    /**
     * Flipped on each tap of the category-select button and then pushed to every matching item. It
     * starts false, so the first tap selects all items. Only that tap changes it; it is never read
     * back from the items.
     */
    private var mSelectAllItem = false

    private var mOrderMenuName: TextView? = null
    private var mLateNum: TextView? = null
    private var mWarningNum: TextView? = null
    private var mOnTimeNum: TextView? = null
    private var mTotalNum: TextView? = null
    private var mFreeTextButton: Button? = null
    private var mCategorySelectButton: ImageButton? = null
    private var mSubMenuName: TextView? = null
    private var mMenuBackgroundLayout: ConstraintLayout? = null
    private var mkdEmphasis: ImageView? = null
    private var mcookedemphasis: ImageView? = null

    private var mBackGround: ConstraintLayout? = null

    private var mCookingSupportN: ImageView? = null
    private var mCookingSupportH: ImageView? = null
    private var mOnTimeBackGround: ConstraintLayout? = null
    private var mWarningTimeBackGround: ConstraintLayout? = null
    private var mLateTimeTimeBackGround: ConstraintLayout? = null

    /**
     * Key that matches this row to order items in the category-select handler and to master items
     * in selectbackgroundcolor.
     */
    private var mOrderMenuGroupID: String = ""
    /**
     * Key passed to GetKdsMenuItemMasterUN to fetch this row's master record, and passed to the
     * listener when the free-memo dialog opens.
     */
    private var mUniqueID: String = ""

    /**
     * The last values written to the views. SetItemAll compares against these and skips a view
     * update when nothing changed. They start empty, and onViewCreated empties them again, so the
     * first call on each view writes every field.
     */
    private var mOrderMenuName_String = ""
    private var mLateNum_String:String = ""
    private var mWarningNum_String:String = ""
    private var mOnTimeNum_String:String = ""
    private var mTotalNum_String:String = ""
    private var mSubMenuLabel_String:String = ""
    private var mCookingSupport_String:String = ""


    /**
     * Must be implemented by the parent fragment, because onAttach throws when it is not.
     */
    interface OnChildTableMenuFragmentInteractionListener {
        fun onShowDialogFreeMemo(mUnNo:String)
        fun UpdateKdsOrderTableDataList_Order()
    }

    protected var listener: OnChildTableMenuFragmentInteractionListener? = null


    companion object {
        private val KEY_ORDER_MENU_GROUP_ID = "ordermenugroupid"
        private val KEY_ORDER_MENU_NAME = "menuname"
        private val KEY_LATE_NUM = "latenum"
        private val KEY_WARNING_NUM = "warningnum"
        private val KEY_ONTIME_NUM = "ontimenum"
        private val KEY_TOTAL_NUM = "totalnum"
        private val KEY_UNIQ = "uniq"


        /**
         * Stores every value in the arguments Bundle, which survives fragment re-creation, so
         * onCreate can read the values back.
         */
        fun newInstance(ordermenugroupid: String, ordermenuname: String, latenum: Int, warningnum: Int, ontimenum: Int, totalnum: Int, unipueid: String): KdsProductMenuType01 {
            val fragment = KdsProductMenuType01()
            val args = Bundle()
            args.putString(KEY_ORDER_MENU_GROUP_ID, ordermenugroupid)
            args.putString(KEY_ORDER_MENU_NAME, ordermenuname)
            args.putInt(KEY_LATE_NUM, latenum)
            args.putInt(KEY_WARNING_NUM, warningnum)
            args.putInt(KEY_ONTIME_NUM, ontimenum)
            args.putInt(KEY_TOTAL_NUM, totalnum)
            args.putString(KEY_UNIQ, unipueid)
            fragment.arguments = args
            return fragment
        }


    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        if (args != null) {
            OnVc = false
            // Bundle.getString gives null for a missing key, and toString on that null yields the
            // text "null" instead of failing.
            mOrderMenuGroupID = args.getString(KEY_ORDER_MENU_GROUP_ID).toString()
            _mOrderMenuName = args.getString(KEY_ORDER_MENU_NAME).toString()
            _mLatenum = args.getInt(KEY_LATE_NUM)
            _mWarningnum = args.getInt(KEY_WARNING_NUM)
            _mOnTimenum = args.getInt(KEY_ONTIME_NUM)
            _mTotalnum = args.getInt(KEY_TOTAL_NUM)
            mUniqueID = args.getString(KEY_UNIQ).toString()
        }
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_product_menu_type01, container, false)
    }


    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the parent fragment, not the activity, so this fragment only
        // works when added as a child fragment.
        if (parentFragment is OnChildTableMenuFragmentInteractionListener) {
            listener = parentFragment as OnChildTableMenuFragmentInteractionListener
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
    }


    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mOrderMenuName = view.findViewById(R.id.ordermenuname)
        mLateNum = view.findViewById(R.id.latenum)

        mWarningNum = view.findViewById(R.id.warningnum)
        mOnTimeNum = view.findViewById(R.id.ontimenum)
        mTotalNum = view.findViewById(R.id.totalnum)
        mFreeTextButton = view.findViewById(R.id.kmFreeTextButton)
        mSubMenuName = view.findViewById(R.id.subMenuLabel)
        mBackGround = view.findViewById(R.id.backgroundpanel)

        mCookingSupportH = view.findViewById(R.id.kmCookingSupportH)
        mCookingSupportN = view.findViewById(R.id.kmCookingSupportN)


        mOnTimeBackGround = view.findViewById(R.id.ontimebackground)
        mWarningTimeBackGround = view.findViewById(R.id.warningbackground)
        mLateTimeTimeBackGround = view.findViewById(R.id.latebackground)
        mCategorySelectButton = view.findViewById(R.id.CategorySelectButton)
        mkdEmphasis = view.findViewById(R.id.kdEmphasis)
        mcookedemphasis = view.findViewById(R.id.cookedemphasis)

        mMenuBackgroundLayout = view.findViewById(R.id.menuBackground)

        // Full-strength colors are set first; SetItemAll may switch each one to its faded version.
        mOnTimeBackGround?.setBackgroundColor(Color.parseColor("#8298B2"))
        mWarningTimeBackGround?.setBackgroundColor(Color.parseColor("#F0AD4E"))
        mLateTimeTimeBackGround?.setBackgroundColor(Color.parseColor("#D9534F"))

        mOrderMenuName_String = ""
        mLateNum_String = ""
        mWarningNum_String = ""
        mOnTimeNum_String = ""
        mSubMenuLabel_String = ""
        mCookingSupport_String = ""
        selectbackgroundcolor()
        // Set before SetItemAll so the stored values are written into the freshly bound views
        // instead of only being stored.
        OnVc = true
        SetItemAll(_mOrderMenuName, _mLatenum, _mWarningnum, _mOnTimenum, _mTotalnum)

        val masterdata = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUniqueID)

        if (masterdata != null) {

            // A record with exactly one sub-menu and print_method "3" gets no free-text button and
            // no sub-menu label. Every other record goes through the branch below.
            if ((masterdata!!.mKdsSubMenuTable.size == 1) && ((masterdata!!.print_method == "3"))){
                mFreeTextButton?.visibility = View.GONE
            } else {
                if (mFreeTextButton != null) {
                    mFreeTextButton!!.setSafeClickListener {
                        FreeWordButtonAnim(mFreeTextButton!!)
                    }
                    // Visible when free words are allowed or any sub-menu exists. For example, the
                    // flag off and zero sub-menus hides the button.
                    if ((masterdata!!.mFreeWordFlg) || (masterdata!!.mKdsSubMenuTable.size > 0)) {
                        mFreeTextButton!!.visibility = View.VISIBLE
                    } else {
                        mFreeTextButton!!.visibility = View.GONE
                    }
                }

                if ((masterdata!!.mKdsSubMenuTable.size > 0) && (mSubMenuName != null)) {

                    // The label uses the first sub-menu's name. With two or more sub-menus, the
                    // MENU_LABEL_ITEM_ADD_TEXT suffix is also appended.
                    if (masterdata!!.mKdsSubMenuTable.size > 1) {
                        SetSubMenuLabel(getString(R.string.MENU_LABEL_ITEM_ADD_TEXT_SUB) + masterdata!!.mKdsSubMenuTable!![0].sub_menu_commodity_name + getString(R.string.MENU_LABEL_ITEM_ADD_TEXT))
                    } else {
                        SetSubMenuLabel(getString(R.string.MENU_LABEL_ITEM_ADD_TEXT_SUB) + masterdata!!.mKdsSubMenuTable!![0].sub_menu_commodity_name)
                    }
                }
            }
        }

        // Toggles selection of every order item in this menu group
        mCategorySelectButton?.setSafeClickListener {
                val KdsOrderList = GlobalDataManager.getInstance().GetKdsOrderData().GetKdsOrderTableDataList()
                var ordermenugrouplist = ArrayList<KdsChildTableMenuType02>()

                // Scans the child menus of every order table, so items of this group from
                // different tables are all collected.
                for (i in 0..(KdsOrderList!!.size - 1)) {
                    for (j in 0..(KdsOrderList!!.get(i).mKdsOrderTableType03!!.mKdsChildTableMenutype02.size - 1)) {

                        if (KdsOrderList!!.get(i).mKdsOrderTableType03!!.mKdsChildTableMenutype02[j].mOrderMenuGroupID.equals(mOrderMenuGroupID)) {

                            ordermenugrouplist.add(KdsOrderList!!.get(i).mKdsOrderTableType03!!.mKdsChildTableMenutype02[j])
                        }
                    }
                }
                // One toggle drives the whole group, whatever each item's own state was. A tap
                // sets all matching items to selected, and the next tap clears them all.
                mSelectAllItem = !mSelectAllItem
                for (j in 0..ordermenugrouplist.size-1) {
                    ordermenugrouplist[j].SetSelectStatus(mSelectAllItem)
                }

                // Lets the parent redraw the order list after the selection states changed.
                listener?.UpdateKdsOrderTableDataList_Order()
        }

        CookingSupportLayout()
    }

    /**
     * Plays the touch animation on the button and opens the free-memo dialog only in
     * onAnimationEnd, so the dialog appears after the press feedback finishes.
     */
    private fun FreeWordButtonAnim(button: View) {

        var mValueAnimator = AnimatorInflater.loadAnimator(context, R.animator.touch_button)
        mValueAnimator.setTarget(button)
        mValueAnimator.start()
        mValueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                FreeMessageDialog()
            }
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    private fun FreeMessageDialog() {
        listener?.onShowDialogFreeMemo(mUniqueID)
    }

    /**
     * Writes the label only when the text differs from the last one written. mSubMenuName must
     * already be bound, which onViewCreated checks before calling.
     */
    fun SetSubMenuLabel(s: String) {
        if (mSubMenuLabel_String != s) {
            mSubMenuLabel_String = s
            mSubMenuName!!.text = mSubMenuLabel_String
        }
    }

    fun SetItemAll(ordermenuname: String, latenum: Int, warningnum: Int, ontimenum: Int, totalnum: Int) {
        // Kept for onViewCreated, which shows them when the view is rebuilt.
        _mOrderMenuName = ordermenuname
        _mLatenum = latenum
        _mWarningnum = warningnum
        _mOnTimenum = ontimenum
        _mTotalnum = totalnum
        // Until the views are bound, only the values above are kept.
        if (!OnVc) return

        if (mOrderMenuName_String != ordermenuname.toString()) {
            mOrderMenuName_String = ordermenuname.toString()
            SetItemOrderMenuName(ordermenuname)
        }

        // Counts are compared by their text, so a count is redrawn only when its number changes.
        // For example, 0 shows the none text on red with a 66 alpha prefix, so it looks faded; 3
        // shows "3" on full red; and a second call with 3 changes nothing.
        if (mLateNum_String != latenum.toString()) {
            mLateNum_String = latenum.toString()

            if(latenum <= 0){
                SetItemLate(getString(R.string.MENU_LABEL_ITEM_NONE_TEXT))
                mLateTimeTimeBackGround?.setBackgroundColor(Color.parseColor("#66D9534F"))
            }else{
                SetItemLate(latenum.toString())
                mLateTimeTimeBackGround?.setBackgroundColor(Color.parseColor("#D9534F"))
            }
        }

        // Warnings follow the same rule: zero or less shows the none text on faded orange, and a
        // positive count shows the number on full orange.
        if (mWarningNum_String != warningnum.toString()) {
            mWarningNum_String = warningnum.toString()

            if(warningnum <= 0){
                SetItemWarning(getString(R.string.MENU_LABEL_ITEM_NONE_TEXT))
                mWarningTimeBackGround?.setBackgroundColor(Color.parseColor("#66F0AD4E"))

            }else{
                SetItemWarning(warningnum.toString())
                mWarningTimeBackGround?.setBackgroundColor(Color.parseColor("#F0AD4E"))

            }
        }

        // On-time counts follow the same rule, on faded or full blue-grey.
        if (mOnTimeNum_String != ontimenum.toString()) {
            mOnTimeNum_String = ontimenum.toString()

            if(ontimenum <= 0){
                SetItemOnTime(getString(R.string.MENU_LABEL_ITEM_NONE_TEXT))
                mOnTimeBackGround?.setBackgroundColor(Color.parseColor("#668298B2"))

            }else{
                SetItemOnTime(ontimenum.toString())
                mOnTimeBackGround?.setBackgroundColor(Color.parseColor("#8298B2"))
            }
        }

        // The total changes only the text, with no background color.
        if (mTotalNum_String != totalnum.toString()) {
            SetItemTotal(totalnum.toString())
        }

        // The icon and the background are recomputed on every bound call, because they depend on
        // global master data and not on the arguments.
        CookingSupportLayout()
        selectbackgroundcolor()
    }

    /**
     * This and the following setters do nothing while their view is unbound.
     */
    fun SetItemOrderMenuName(ordermenuname: String) {
        mOrderMenuName?.text = ordermenuname
    }

    fun SetItemLate(latenum: String) {
       mLateNum?.text = latenum
    }

    fun SetItemWarning(warningnum: String) {
        mWarningNum?.text = warningnum
    }

    fun SetItemOnTime(ontimenum: String) {
        mOnTimeNum?.text = ontimenum
    }

    fun SetItemTotal(totalnum: String) {
       mTotalNum?.text = totalnum
    }

    /**
     * Maps the master record's menuStatus to an icon: 0 gives normal and 2 gives fire. Status 1,
     * or any other value, leaves the current icon. Nothing happens until the record exists and
     * both icons are bound.
     */
    fun CookingSupportLayout(){
        val masterdata = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUniqueID)

        if((masterdata != null) && (mCookingSupportN != null) && (mCookingSupportH != null)){
            val menuStatus = masterdata.menuStatus

            when (menuStatus) {
                0 -> SetCookingSupport(getString(R.string.COOKING_SUPPORT_NORMAL))
                1 -> {}
                2 -> SetCookingSupport(getString(R.string.COOKING_SUPPORT_FIRE))
            }

        }

    }

    /**
     * Caches the last string, so repeated calls with the same status leave visibility alone. The
     * fire string shows the H icon and hides N; any other string does the reverse. Both icons must
     * be bound.
     */
    fun SetCookingSupport(s: String){
        if(mCookingSupport_String != s){
            mCookingSupport_String = s

            if(s == getString(R.string.COOKING_SUPPORT_FIRE)){
                mCookingSupportH!!.visibility = View.VISIBLE
                mCookingSupportN!!.visibility = View.INVISIBLE
            }else{
                mCookingSupportH!!.visibility = View.INVISIBLE
                mCookingSupportN!!.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Acts only when menuID and menustatus both match this row's master record; bl then shows or
     * hides the emphasis image. Rows whose record does not match ignore the call.
     */
    fun SetEmphasisKPMT(menustatus:Int, bl: Boolean,menuID:String) {
        val masterdata = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUniqueID)
        if((masterdata != null) && (menuID == masterdata!!.menuID) &&(menustatus == masterdata!!.menuStatus)){
            if (mkdEmphasis != null) {
                if(bl == true){
                    mkdEmphasis!!.visibility = View.VISIBLE
                }else{
                    mkdEmphasis!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Highlights the row when deshapModeFlag is on and any master item of the same group has
     * kdCookingStatus equal to Constants.AfterCookingFlag. For example, one cooked item among
     * three in the group is enough. With the flag off, the row always gets the default background.
     */
    fun selectbackgroundcolor() {

        var emphasis_flag = false
        if( GlobalDataManager.getInstance().deshapModeFlag) {
            val items = GlobalDataManager.getInstance().GetKdsMenuItemMasterList()
            for (i in 0..(items.size - 1)) {
                if (items[i].mOrderMenuGroupID == mOrderMenuGroupID) {
                    if (items[i].kdCookingStatus == Constants.AfterCookingFlag) {
                        emphasis_flag = true

                    }
                }
            }
        }

        if (mMenuBackgroundLayout != null) {
           if(emphasis_flag){

               // Visibility is switched only from the opposite state, so an INVISIBLE image stays
               // as it is.
               if(mcookedemphasis?.visibility == View.GONE){
                   mcookedemphasis?.visibility = View.VISIBLE
               }
               mMenuBackgroundLayout?.setBackgroundColor(Color.parseColor("#CCEBF7"))

            }else{

                   if(mcookedemphasis?.visibility == View.VISIBLE){
                       mcookedemphasis?.visibility = View.GONE
                   }
               mMenuBackgroundLayout?.setBackgroundColor(Color.parseColor("#EAE7E7"))
            }
        }
    }
}
