/*
 * Shows one order table's card: its table name, whether the order is new or an addition, an
 * elapsed-time label, and a button that selects or deselects every child menu fragment in
 * mKdsChildTableMenutype02. The parent fragment must implement
 * OnChildTableMenuFragmentInteractionListener, and most operations loop over the children and pass
 * the work to each one. The table ID comes from the arguments bundle that newInstance builds and
 * onCreate reads. onViewCreated binds the views, sets the first time label and sets mOnInitialize.
 * Only after that does CookingTimeUpdate do any work.
 */
package com.drasara.kds_android.UI.FragmentUI.OrderTable

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.drasara.kds_android.R
import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType02

class KdsOrderTableType03 : Fragment() {

    // 画面グローバル

    private var mOrderTable_ID = ""
    /**
     * Holds the last text written to the time label, so SetCheckTimeLabel can skip writes that
     * would not change it.
     */
    private var mCheckTimeLabel_String = ""
    private var mkmOrderstatus_Int = -1
    private var mOnInitialize = false
    /**
     * Toggle state for the status button; each press flips it and pushes the same value to every
     * child.
     */
    private var mSelectAllItem = false

    // ビュー
    private var mTableNoLabel : TextView? = null
    private var mCheckTimeLabel : TextView? = null
    private var mkmStatusButton : Button? = null
    private var mOrderStatus : TextView? = null


    /**
     * 子子テーブルメニューアダプター
     */
    var mKdsChildTableMenutype02  = ArrayList<KdsChildTableMenuType02>()


    /**
     * Implemented by the parent fragment (onAttach enforces this), so this fragment can ask the
     * parent to rebuild or remove its child menus by table ID and to refresh the whole table list.
     */
    interface OnChildTableMenuFragmentInteractionListener{
        //オーダーテーブル反映
        fun UpdateKdsChildTableMenuType02(ordertableno: String)
        //オーダーテーブル削除
        fun DeletemKdsChildTableMenutype02(ordertableno: String)
        //オーダーテーブルリスト（画面）更新
        fun UpdateKdsOrderTableDataList_Table()
    }

    /**
     * リスナー
     */
    protected var listener :  KdsOrderTableType03.OnChildTableMenuFragmentInteractionListener? = null


    // コンポーネント　イベント


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_kds_order_table_type03,container,false)

        return view
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The argument must be present: a fragment built without newInstance, or with a null
            // ID, fails here with a NullPointerException.
            mOrderTable_ID = it.getString(KEY_ORDER_TABLE_ID)!!.toString()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mTableNoLabel = view.findViewById(R.id.TableNo)
        mCheckTimeLabel = view.findViewById(R.id.TableStartTime)
        mkmStatusButton = view.findViewById(R.id.kmStatusButton)
        mOrderStatus = view.findViewById(R.id.kmorderstatus)

        // The lookup may return null; then the name, order status and button handler are never
        // set, but initialization still completes below.
        val orderTableData = GlobalDataManager.getInstance().GetKdsOrderTableDataList(mOrderTable_ID)

        if(orderTableData != null) {
            mTableNoLabel?.let {
                mTableNoLabel?.text = orderTableData.mTableName
            }

            mOrderStatus?.let {
                // The label depends only on misfirstOrder: "新規" in one color when it is true, "追加"
                // in another for false or null.
                if(orderTableData.misfirstOrder == true){
                    mOrderStatus?.text = "新規"
                    it.setTextColor(Color.parseColor("#D9534F"))
                }else{
                    mOrderStatus?.text = "追加"
                    it.setTextColor(Color.parseColor("#4E423E"))
                }
            }

            mkmStatusButton?.let {
                // Selection is toggled for all children together rather than per item, and the
                // parent is then told to redraw the list so the change shows.
                mkmStatusButton?.setSafeClickListener{
                    mSelectAllItem = !mSelectAllItem
                    // foreach
                    for(i in mKdsChildTableMenutype02){
                        i.SetSelectStatus(mSelectAllItem)
                    }
                    listener?.UpdateKdsOrderTableDataList_Table()
                }
            }

        }

        // Set before the loop below, so the size check at 122 depends only on whether children
        // were already added.
        mOnInitialize = true


        if(this.mKdsChildTableMenutype02.size > 0 && mOnInitialize) {
            // 未完了メニューの経過時間をラベルに設定
            for (i in mKdsChildTableMenutype02) {
                val mUniql = i.GetuniqueNo()
                // For each child, the first unique item that is still unfinished sets the label,
                // and break leaves only this inner loop. Every later child with an unfinished item
                // overwrites it, so the last such child wins.
                for (j in mUniql) {
                    val tmpData = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(j)
                    if (tmpData != null) {
                        if (GlobalDataManager.getInstance()
                                .deshapModeFlag
                        ) {               //厨房モード
                            // In kitchen mode an item counts as unfinished until it reaches
                            // DeshappedFlag. In hall mode the limit is AfterCookingFlag. Cancelled
                            // items never count.
                            if (tmpData?.kdCookingStatus!! < Constants.DeshappedFlag && tmpData?.kdCookingStatus != Constants.Menucancel) {
                                UpdateTimeLabel(tmpData?.elapsedTime!!) // 経過時間更新
                                break
                            }
                        } else {             //ホールモード
                            if (tmpData?.kdCookingStatus!! < Constants.AfterCookingFlag && tmpData?.kdCookingStatus != Constants.Menucancel) {
                                UpdateTimeLabel(tmpData?.elapsedTime!!) // 経過時間更新
                                break
                            }

                        }

                    }
                }
            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener makes later listener?. calls do nothing once the fragment has left
        // its parent.
        listener = null
    }

    /**
     * 　コンテキストに　OnFragmentInteractionListenerが実装されているか体的チェック
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if(parentFragment is KdsOrderTableType03.OnChildTableMenuFragmentInteractionListener){
            listener = parentFragment as KdsOrderTableType03.OnChildTableMenuFragmentInteractionListener
        }else{
            // Attachment fails at once when the parent fragment does not implement the listener;
            // the host activity is not checked.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }


    // 関数
    /**
     * 画面更新
     */
    fun UpDateOrderTable(){
        listener?.UpdateKdsChildTableMenuType02(mOrderTable_ID)
    }

    // 自分のオーダーテーブルメニューを返す
    fun GetMyTableMenu(_unid: String) : Int{
        // Linear search: returns the index of the first child whose GetUnNo equals _unid, or -1
        // when none matches or the list is empty.
        for(i in 0..mKdsChildTableMenutype02.size -1) {
            if (this.mKdsChildTableMenutype02[i].GetUnNo() == _unid) {
               return i
            }
        }
        return  -1
    }

    public fun DeleteTableMenuAll(){
        listener?.DeletemKdsChildTableMenutype02(mOrderTable_ID)
    }

    /**
     * 調理時間更新
     *
     */
    public fun  CookingTimeUpdate(){

        // 初期化完了後
        if(!mOnInitialize) return

        val manager = GlobalDataManager.getInstance()

        // mTimeWork_Num always ends up equal to the current child's time, and only
        // mTimeLabelSetTime reaches the label.
        var mTimeWork_Num = 0
        var mTimeLabelSetTime = 0

        // The label takes an item's time only when it is not less than the longest time so far.
        // With an empty list the label shows 0 minutes.
        for(i in mKdsChildTableMenutype02){
            val elapsedTime = i.CookingTimeUpdateBackTime()
            // Keeps the running maximum. For child times 120, 300 and 60, the label gets 300,
            // which shows as "5" plus the minute text.
            if (elapsedTime >= mTimeLabelSetTime) {
                mTimeWork_Num = elapsedTime
                mTimeLabelSetTime = mTimeWork_Num
            } else {
                mTimeWork_Num = elapsedTime
            }

            // Exact equality, so an item is counted as a warning only on an update where its
            // elapsed time equals the warning time exactly. A value that skips past it is not
            // counted. The same holds for the late count below.
            if (elapsedTime == GlobalDataManager.getInstance().GetWarningTime()){
                // 警告カウント
                val unno = i.GetUnNo()
                val tmpData = manager.GetKdsMenuItemMasterUN(unno)

                // 表示メニューアイテムのステータス側カウント
                if (tmpData != null){
                    val tmpGroupData = manager.GetKdsOrderMenuDataList(tmpData.mOrderMenuGroupID)
                    tmpGroupData?.let {
                        // The count is kept on the order menu group that owns the item, keyed by
                        // the item's menuItemNum.
                        tmpGroupData?.Countwarning(tmpData?.menuItemNum!!)
                    }
                }
            }

            if(elapsedTime == GlobalDataManager.getInstance().GetLateTime()){
                // 遅延カウント
                val unno = i.GetUnNo()
                val tmpData = manager.GetKdsMenuItemMasterUN(unno)

                // 表示メニューアイテムのステータス側カウント
                if (tmpData != null){
                    val tmpGroupData = manager.GetKdsOrderMenuDataList(tmpData.mOrderMenuGroupID)
                    tmpGroupData?.let {
                        tmpGroupData?.Countlate(tmpData?.menuItemNum!!)
                    }
                }
            }
        }
        // ラベル表示経過時間セット
        UpdateTimeLabel(mTimeLabelSetTime)
    }

    /**
     * btn強調表示
     *
     * menustatus: メニュステータス
     * menuid : menu_id または -1
     * emphasis 表示未表示
     *
     */
    public fun SetEmphasisKTB(menustatus: Int,emphasis: Boolean,menuid : String){
        for(i in mKdsChildTableMenutype02){
            i.SetEmphasisKMB(menustatus,emphasis,menuid)
        }
    }

    /**
     * 選択状態取得
     *
     * 子テーブルの選択状態を取得
     */
    public fun  GetSelectStatus(): Int{
        var tmpCnt = 0
        for(i in mKdsChildTableMenutype02){
            // Sums each child's selection value, so the result is a total across children, not a
            // yes/no flag.
            tmpCnt += i.GetSelectStatus()
        }
        return tmpCnt
    }

    /**
     * 選択したオーダーテーブルメニューステータスリストに一時保存する処理をキャンセル
     */
    public fun UpdatePanelSelectItemCancel(){
        for(i in mKdsChildTableMenutype02){
            i.UpdatePanelSelectItemCancel()
        }
    }

    /**
     * オーダーテーブルメニューステータス変更処理
     *
     */
    public fun  UpdatePanelSelectItemUp() : ArrayList<CookingItem>{

        var cookingItems = ArrayList<CookingItem>()
        var mnowdate = GlobalDataManager.getInstance().nowDate

        for(i in mKdsChildTableMenutype02){

            // A child with more than one unique number is treated as a course menu: each of its
            // entries is checked by unique number, and every upload key of every entry becomes a
            // CookingItem.
            if(i.mUniqList.size > 1){           //コースメニュー
                if(i.mUpdatePanelSelectItemUp(mnowdate)){
                    for(j in i.mUniqList){
                        val tmpListkey = i.GetUploadkeyID(j)
                        for(uploadKey in tmpListkey){
                            // The cooking status is sent as text with a leading "0" added, e.g.
                            // status 3 becomes "03" and status 12 becomes "012".
                            var tmpcookingitem = CookingItem(uploadKey.upKeyId,i.mGetMykdSubMenuID(j),
                                "0"+i.mGetMykdCookingStatus(j),
                                uploadKey.upgroupId, i.mGetMyCourseMenuFlg(j),i.mGetMyStatusCode(j),i.mGetMyPrintMethod(j),uploadKey.uporder_number,uploadKey.upsuborder_number
                                ,i.mGetMenuStatus(j))
                            cookingItems.add(tmpcookingitem)
                        }
                    }
                }
            }else{
                // A single menu is checked as a whole; its upload keys become CookingItems only
                // when the child reports a change at the shared nowDate.
                if(i.UpdatePanelSelectItemUp(mnowdate)){
                    val tmpListkey = i.GetUploadkeyID()
                    for(uploadKey in tmpListkey){
                        var tmpcookingitem = CookingItem(uploadKey.upKeyId,i.GetMykdSubMenuID(),
                            "0"+i.GetMykdCookingStatus(),
                            uploadKey.upgroupId, i.GetMyCourseMenuFlg(),i.mGetMyStatusCode(),i.GetPrintMethod(),uploadKey.uporder_number,uploadKey.upsuborder_number
                            ,i.GetMenuStatu())
                        cookingItems.add(tmpcookingitem)
                    }
                }
            }
        }
        // Empty when no child reports a change; the caller receives only the items whose status
        // changed in this pass.
        return cookingItems
    }

    /**
     *
     * カウント状態取得
     *
     */
    public fun  GetTablekdCookingStatusNum(tostatus: Int) : Int{
        var tmpcnt = 0

        for(i in mKdsChildTableMenutype02){
            for(j in i.mUniqList){
                // Counts individual unique items across all children, not children, so one course
                // menu can add several.
                if(i.mGetMykdCookingStatus(j) == tostatus){
                    tmpcnt++
                }
            }
        }
        return tmpcnt
    }

    public fun SetAfterPanel(){
        for(i in mKdsChildTableMenutype02){
            for(j in i.mUniqList){
                i.mSetAfterPanel(j)
            }
        }
    }


    /**
     * 時間更新
     *
     */
    private fun UpdateTimeLabel(_time: Int){
        var mOrderTableCookingTime = _time


        // A negative time means the table is on hold, and the label shows "HOLD" instead of
        // minutes.
        if(mOrderTableCookingTime >= 0){
            val tmptime = timeToText(mOrderTableCookingTime)
            if(mCheckTimeLabel != null) {
                SetCheckTimeLabel(tmptime + getString(R.string.MENU_LABEL_MIN_TEXT))
            }
        } else if(mCheckTimeLabel != null ){
            SetCheckTimeLabel("HOLD")
        }
    }


    private fun timeToText(_time: Int = 0): String {
        var m = 0
        var timeText = "0"

        if (_time < 0) return timeText
        if (_time != 0)
            // Converts seconds to whole minutes by integer division, e.g. 125 becomes 2 and 59
            // becomes 0.
            m = _time / 60

        // The widths match the digit counts of each range, so the result is the plain decimal
        // minutes: 5 gives "5", 42 gives "42", 150 gives "150".
        timeText = when {
            m <= 9 -> String.format("%1\$01d", m)
            m <= 99 -> String.format("%1\$02d", m)
            else -> String.format("%1\$03d", m)
        }

        return timeText
    }

    /**
     * ラベル時間を変更
     */
    public fun SetCheckTimeLabel(labeltime: String){

        if(labeltime != mCheckTimeLabel_String){
            mCheckTimeLabel_String = labeltime
            // The label view must already be bound: calling this before onViewCreated, or after
            // the view is gone, throws here.
            mCheckTimeLabel!!.text = mCheckTimeLabel_String
        }

    }


    companion object {
        private const val KEY_ORDER_TABLE_ID = "ordertableid"

        /**
         * The only place the table ID is put into the arguments; onCreate requires it to be there.
         */
        fun  newInstance(ordertableid : String): KdsOrderTableType03{
            val fragment = KdsOrderTableType03()
            val bundle = Bundle()
            bundle.putString(KEY_ORDER_TABLE_ID,ordertableid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
