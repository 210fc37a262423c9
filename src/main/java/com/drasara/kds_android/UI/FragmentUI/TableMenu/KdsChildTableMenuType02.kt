/*
 * Shows one cell of a kitchen table grid that can hold several menu items, each known by a unique
 * id kept in mUniqList. newInstance stores the id, group id, flag and grid position in the
 * arguments and seeds the list with the first id. onCreate reads the arguments back, onViewCreated
 * builds the panel and its count label, and onActivityCreated places the view in its grid cell.
 * Later calls add more ids, step every item's cooking status when the panel was selected, refresh
 * the count, and read single fields of one item from the GlobalDataManager data by unique id.
 */
package com.drasara.kds_android.UI.FragmentUI.TableMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.KdsUploadKey
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase


/**
 * Argument keys written by newInstance and read back in onCreate; the two sides must use the same
 * keys.
 */
private const val KEY_UNIQ = "uniqueid"
private const val KEY_OMGID = "ordermenugroupid"
private const val KEY_REPEAT = "repeatedcheck"
private const val KEY_YLINE = "yline"
private const val KEY_XLINE = "xline"

/**
 * Grid row and column come from the constructor and are kept in the arguments bundle too, so a
 * panel the system recreates with no arguments to its constructor gets them back in onCreate;
 * onActivityCreated places the view with them.
 */
class KdsChildTableMenuType02(yline : Int = 0,xline : Int = 0) : KdsMenuBase() {
    /**
     * Unique ids of the items on this panel, in the order added; each is looked up again through
     * GlobalDataManager whenever a count or status is needed, so ids with no matching data are
     * skipped rather than failing.
     */
    var mUniqList = ArrayList<String>()
    var mOrderMenuGroupID: String = ""
    /**
     * Null until onCreate reads the arguments; Bundle.getBoolean gives false when the key is
     * absent, so it is not null afterwards.
     */
    var mRepeatedCheck:Boolean? = null
    /**
     * Grid row and column given to GridLayout.spec in onActivityCreated.
     */
    var YLine = 0
    var XLine = 0

    init {
        // Defaults of 0 apply when the system builds the panel with no arguments; onCreate then
        // replaces them from the arguments bundle.
        YLine = yline
        XLine = xline
    }

    override fun onCreate(savedIndtanceState: Bundle?){
        super.onCreate(savedIndtanceState)
        arguments?.let {
            // A string template turns a missing value into the text "null", so mUnNo is never a
            // Kotlin null here.
            mUnNo  = "${it.getString(KEY_UNIQ)}"
            mOrderMenuGroupID  = "${it.getString(KEY_OMGID)}"
            mRepeatedCheck = it.getBoolean(KEY_REPEAT)
            YLine = it.getInt(KEY_YLINE)
            XLine = it.getInt(KEY_XLINE)
            // A recreated panel starts with an empty list; it gets back its first unique id.
            if (mUniqList.isEmpty()) mUniqList.add(mUnNo)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_child_table_menu_type02, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)

        // Each spec takes a single index, so the panel fills exactly one cell at row YLine and
        // column XLine.
        val param: GridLayout.LayoutParams = GridLayout.LayoutParams(
            GridLayout.spec(YLine),
            GridLayout.spec(XLine)
        )
        view?.layoutParams = param

    }

    override fun onDetach() {
            super.onDetach()
            listener = null


        // Drops the host context taken in onAttach along with the listener.
        mContext = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        CreateView(view, Constants.PANEL_TYPE_03, Constants.MenuBaseLayoutType05)

        // Sums menuItemNum for every listed item whatever its cooking status, unlike updatenum,
        // which filters by status; with items of 2 and 3 the label shows 5, and with an empty list
        // it shows 0.
        val LastIndex = mUniqList.size -1
        var tMenuNumLabel:Int = 0

        for(i in 0..LastIndex){
            val GlobalData = GlobalDataManager.getInstance()
            val MenuItemMaster: KdsMenuItemMaster? =
               GlobalData.GetKdsMenuItemMasterUN(mUniqList[i])

            if(MenuItemMaster != null){

                tMenuNumLabel = tMenuNumLabel + MenuItemMaster.menuItemNum
            }
        }
        val nMenuNumLabel = requireView().findViewById<TextView>(R.id.kmNumLabel)
        nMenuNumLabel.text = tMenuNumLabel.toString()

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host activity must implement the listener; any other host makes onAttach throw.
        if(context is OnFragmentInteractionListener){
            listener = context
        } else throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }

    companion object {
        /**
         * Creates a child table menu panel for the given unique id,
         * placed at the given grid row and column.
         *
         * @param unid Unique id of the first menu item.
         * @param yline Grid row.
         * @param xline Grid column.
         * @param ordermenugroupid Order menu group id.
         * @param repeatedcheck Repeated check flag.
         * @return A new instance of fragment KdsChildTableMenuType02.
         */
        fun newInstance(unid: String, yline : Int, xline : Int,ordermenugroupid : String, repeatedcheck:Boolean) =
            KdsChildTableMenuType02(yline, xline).apply {
                arguments = Bundle().apply {
                    putString(KEY_UNIQ, unid)
                    putString(KEY_OMGID, ordermenugroupid)
                    putBoolean(KEY_REPEAT,repeatedcheck)
                    putInt(KEY_YLINE, yline)
                    putInt(KEY_XLINE, xline)
                    // Inside the Bundle block this still adds to the panel's own list, so the list
                    // already holds unid when onCreate runs and the isEmpty check there does not
                    // add it twice.
                    mUniqList.add(unid)
                }
            }
    }

    /**
     * Acts only when mOnSelectStatus is 1 and always resets it to 0, returning true if at least
     * one item was found. With cookingstatusFlag on, each call moves an item one step, from before
     * cooking to cooking or from cooking to after cooking, and leaves other statuses as they are;
     * with the flag off every item jumps straight to after cooking.
     */
    fun mUpdatePanelSelectItemUp(time: String): Boolean{

        var FlagUpdateCheck = false

        for(i in mUniqList.indices){
            val MenuItemMaster: KdsMenuItemMaster? =
                GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(mUniqList[i])

            if (MenuItemMaster != null){
                if(mOnSelectStatus == 1) {
                    if(GlobalDataManager.getInstance().cookingstatusFlag){
                        when(MenuItemMaster.kdCookingStatus){
                            Constants.BeforeCookingFlag->{MenuItemMaster.kdCookingStatus = Constants.CookingCookingFlag}
                            Constants.CookingCookingFlag->{MenuItemMaster.kdCookingStatus = Constants.AfterCookingFlag}
                        }
                    }else{MenuItemMaster.kdCookingStatus = Constants.AfterCookingFlag}
                    // Stamps the time on any item that is after cooking by now, so an item that
                    // was already there gets a new time.
                    if (MenuItemMaster.kdCookingStatus == Constants.AfterCookingFlag){
                        MenuItemMaster.cooked_time = time}
                    // Recolours the panel once for each item; the last item in the list decides
                    // the final colour.
                    PanelColor(MenuItemMaster.mReturnFlag,MenuItemMaster.kdCookingStatus)
                    FlagUpdateCheck = true
                }
            }
        }
        mOnSelectStatus = 0
        return FlagUpdateCheck
    }

    fun updatenum(){
        val LastIndex = mUniqList.size -1
        val nMenuNumLabel = requireView().findViewById<TextView>(R.id.kmNumLabel)
        val oMenuNumLabel = nMenuNumLabel.getText()

        var tMenuNumLabel:Int = 0

        for(i in 0..LastIndex){
            val GlobalData = GlobalDataManager.getInstance()
            val MenuItemMaster: KdsMenuItemMaster? =
                GlobalData.GetKdsMenuItemMasterUN(mUniqList[i])

            if(MenuItemMaster != null){
                // In deshap mode an item counts until it reaches the deshapped status; otherwise
                // it counts only until after cooking. Cancelled items never count. Example: items
                // of 2 and 3 where the second is after cooking give 2 in normal mode.
                if (GlobalDataManager.getInstance().deshapModeFlag) {
                    if(MenuItemMaster.kdCookingStatus < Constants.DeshappedFlag &&  MenuItemMaster.kdCookingStatus != Constants.Menucancel){
                        tMenuNumLabel = tMenuNumLabel + MenuItemMaster.menuItemNum
                    }

                } else {

                    if(MenuItemMaster.kdCookingStatus < Constants.AfterCookingFlag &&  MenuItemMaster.kdCookingStatus != Constants.Menucancel) {
                        tMenuNumLabel = tMenuNumLabel + MenuItemMaster.menuItemNum
                    }
                }
            }
        }
        // Writes the label only when the number differs from the text already shown.
        if(oMenuNumLabel != tMenuNumLabel.toString()){
            nMenuNumLabel.text = tMenuNumLabel.toString()
        }

    }

    fun addUnidList(unid : String){
        mUniqList.add(unid)
    }

    /**
     * Returns the panel's own list, so changes made by the caller change this panel too.
     */
    fun GetuniqueNo() : ArrayList<String> {
        return mUniqList
    }

    /**
     * Joins the sub menu key ids with commas, for example "A,B" for two entries; gives an empty
     * string when the item has no sub menus or no data.
     */
    fun mGetMykdSubMenuID(unid : String):String{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var kdSMID = ""
        if(MenuItemMaster != null){

            if(MenuItemMaster.mKdsSubMenuTable.size > 0) {

                for(i in 0..MenuItemMaster.mKdsSubMenuTable.size-1){
                    if(i == 0){
                        kdSMID = MenuItemMaster.mKdsSubMenuTable[i].sub_menu_key_id
                    }else{
                        kdSMID = kdSMID + "," +MenuItemMaster.mKdsSubMenuTable[i].sub_menu_key_id
                    }
                }
            }
        }
        return kdSMID
    }
    fun mGetMykdCookingStatus(unid : String):Int{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        // -1 stands for "no data for this id".
        var cookingStatus = -1
        if(MenuItemMaster != null){
            cookingStatus = MenuItemMaster.kdCookingStatus
        }
        return cookingStatus
    }

    fun GetUploadkeyID(unid : String):ArrayList<KdsUploadKey>{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var uploadKeys = arrayListOf<KdsUploadKey>()
        if(MenuItemMaster != null){
            // Hands back the item's own list; a fresh empty list is returned only when no data
            // exists.
            uploadKeys = MenuItemMaster.keyidlist

        }
        return uploadKeys
    }

    fun mGetMyCourseMenuFlg(unid : String):Boolean{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var kdCML = false
        if(MenuItemMaster != null){
            kdCML = MenuItemMaster.mCourseMenuFlg
        }
        return kdCML
    }
    fun mGetMyStatusCode(unid : String):String{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var statusCode = ""
        if(MenuItemMaster != null){
            // Format is menu status, an underscore, then the old cooking status, for example
            // "2_1"; empty when no data exists.
            statusCode = "" + MenuItemMaster.menuStatus +"_"+ MenuItemMaster.kdCookingStatus_old
        }
        return statusCode
    }

    fun mGetMyPrintMethod(unid : String):String{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var printMethod = ""
        if(MenuItemMaster != null){
            printMethod = MenuItemMaster.print_method
        }
        return printMethod
    }

    fun mGetMenuStatus(unid : String):String{
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        var menuStatus = ""
        if(MenuItemMaster != null){
            menuStatus = "" + MenuItemMaster.menuStatus
        }
        return menuStatus
    }

    fun mSetAfterPanel(unid : String){
        val GlobalData = GlobalDataManager.getInstance()
        val MenuItemMaster: KdsMenuItemMaster? = GlobalData.GetKdsMenuItemMasterUN(unid)
        if(MenuItemMaster != null){
            // Greys the panel only for an item that is after cooking; for any other status the
            // background is left as it was.
            if(MenuItemMaster.kdCookingStatus == Constants.AfterCookingFlag) {
                SetMenuLayoutBackGround("#646464")
            }
        }

    }

}
