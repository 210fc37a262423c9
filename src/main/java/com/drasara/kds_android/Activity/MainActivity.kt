/*
 * Polls a server for the cooking list on a background loop, shows it through one of four layout
 * fragments chosen by GlobalDataManager's display layout type, and posts cooking-status changes,
 * reprints and history uploads to the same host. Most of the shared state lives in
 * GlobalDataManager. Its isNetworkConnect and onUIupdateFlag flags pause polling and block the
 * send button while a request or UI update is running. A Handler runnable refreshes elapsed
 * cooking times and the clock once a second. A side product panel totals the open quantity of each
 * menu. The get/set functions expose the internal fields.
 */
package com.drasara.kds_android.Activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasara.kds_android.Activity.base.baseActivity
import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.KdsProductMenuData
import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.DataTable.json.order_ids
import com.drasara.kds_android.DataTable.json.print_order
import com.drasara.kds_android.DataTable.json.toorderdata
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.OnDraggableTouchListener
import com.drasara.kds_android.R
import com.drasara.kds_android.ResizeWidthAnimation
import com.drasara.kds_android.Sound.SoundSE
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType01
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType02
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType04
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType05
import com.drasara.kds_android.UI.FragmentUI.FreeMemo.KdsLayoutFreeMemo
import com.drasara.kds_android.UI.FragmentUI.History.KdsLayoutHistory
import com.drasara.kds_android.UI.FragmentUI.SelectCookingStatus.KdsLayoutSelectCookingStatus
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsMenuBase
import com.drasara.kds_android.UI.FragmentUI.UIBase.KdsTableBase
import com.drasara.kds_android.logging.LoggerFactory
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The menu, table and child-table-menu fragments report selection changes, reprint requests, memo
 * dialogs and status changes back through these listener interfaces. Each handler resolves the
 * target item or collection from GlobalDataManager, not from the fragment.
 */
class MainActivity : baseActivity(),
        KdsMenuBase.OnFragmentInteractionListener,
        KdsTableBase.OnFragmentInteractionListener,
        KdsLayoutType05.OnChildTableMenuFragmentInteractionListener {

    /**
     * Shared by every instance. It holds the logger, the retry timing and one OkHttpClient that
     * all requests in this class reuse.
     */
    companion object {

        //region Friend constants
        //コンパニオンオブジェクト
        val logger = LoggerFactory.getLogger(MainActivity::class.java)

        /**
         * リトライ時間
         */
        var wait_time: Long = 2

        /**
         * 同期エラーリトライ回数
         */
        var errorretrycount = 3

        /**
         * At BODY level the interceptor logs full request and response bodies, so every JSON
         * payload sent or received appears in the log.
         */
        val client = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                .build()


    }

    //endregion

    //region Variables
    internal var getListconnectFlag = false

    /**
     * Set true in onStop and false in onRestart. While it is true, the elapsed-time runnable skips
     * its refresh and OnErrorDialog returns without acting.
     */
    internal var onPause:Boolean = false

    /**
     * Reset to 0 in onCreate and after a successful print response. The print failure log reports
     * its current value. Nothing in this class increments it.
     */
    internal var onErroCount = 0
    // 経過時間更新タイマーの起動フラグ
    private var istimar = false

    // 商品一覧パネルの幅サイズ
    internal var mProductWidthSize = 0

    // 最初のみ、幅のサイズを取得する
    internal var mFirstCheckWidth = true

    // 商品一覧ダイアログの、OPEN/CLOSE状態フラグ
    private var mPuroductStatusFlag = true

    // 選択状態の時の、下側の選択状態レイアウト
    internal var mProductItemSelectLayout: ConstraintLayout? = null

    // 選択個数の表示
    private var mSelectCountText: TextView? = null

    // 履歴ダイアログ
    internal var historyDialog: KdsLayoutHistory? = null

    // レイアウトタイプ01
    private var mKdsLayoutType01: KdsLayoutType01? = null

    // レイアウトタイプ02
    private var mKdsLayoutType02: KdsLayoutType02? = null

    // レイアウトタイプ04
    private var mKdsLayoutType04: KdsLayoutType04? = null

    // レイアウトタイプ05
    private var mKdsLayoutType05: KdsLayoutType05? = null

    // 経過時間更新処理
    internal var runnable: Runnable? = null

    // 非同期処理
    internal var mMenuUpdateJob: Job? = null

    // ソートする番号
    internal var mSortNo = -1

    // ソートの種類
    internal var mSortUpDown = false

    /**
     * Set to the activity itself in onCreate.
     */
    internal var mContext: Context? = null

    // カレントタイムテキスト
    private var mCurrenttimeText: TextView? = null

    internal var nowPosTime: Date? = null
    //スキップの時間を格納
    internal var skipCount = 0

    //ボタン長押し判別フラグ
    internal var pushButtonFlag = false

    //経過時間を更新
    internal val handler = Handler()

    //時間の表示形式
    private val mSimpleDataFormat = SimpleDateFormat("HH:mm")

    /**
     * Cleared in onCreate. In this class it is otherwise read and written only through
     * isNextApp/setNextApp.
     */
    internal var isNextApp = false

    //endregion

    // region get/set プロパティ
    fun getMContext(): Context? {
        return mContext
    }

    fun setMContext(value: Context?) {
        mContext = value
    }

    /**
     * ProductMenuOpenAndClose reads this flag to choose between opening and closing. Its animator
     * listeners flip the flag only when an animation ends.
     */
    fun getMPuroductStatusFlag(): Boolean {
        return mPuroductStatusFlag
    }

    fun setMPuroductStatusFlag(value: Boolean) {
        mPuroductStatusFlag = value
    }

    /**
     * While this is true, the next tap on the opener measures the product window width before
     * toggling, and then clears it.
     */
    fun getMFirstCheckWidth(): Boolean {
        return mFirstCheckWidth
    }

    fun setMFirstCheckWidth(value: Boolean) {
        mFirstCheckWidth = value
    }

    /**
     * The measured product window width, used as the upper bound of the panel's resize animation
     * in both directions.
     */
    fun getMProductWidthSize(): Int {
        return mProductWidthSize
    }

    fun setMProductWidthSize(value: Int) {
        mProductWidthSize = value
    }

    fun getMProductItemSelectLayout(): ConstraintLayout? {
        return mProductItemSelectLayout
    }

    fun setMProductItemSelectLayout(value: ConstraintLayout?) {
        mProductItemSelectLayout = value
    }

    fun getMSelectCountText(): TextView? {
        return mSelectCountText
    }

    fun setMSelectCountText(value: TextView?) {
        mSelectCountText = value
    }

    fun getOnPause(): Boolean {
        return onPause
    }

    fun setOnPause(value: Boolean) {
        onPause = value
    }

    fun getHistoryDialog(): KdsLayoutHistory? {
        return historyDialog
    }

    fun setHistoryDialog(value: KdsLayoutHistory?) {
        historyDialog = value
    }

    fun getMKdsLayoutType01(): KdsLayoutType01? {
        return mKdsLayoutType01
    }

    fun setMKdsLayoutType01(value: KdsLayoutType01?) {
        mKdsLayoutType01 = value
    }

    fun getMKdsLayoutType02(): KdsLayoutType02? {
        return mKdsLayoutType02
    }

    fun setMKdsLayoutType02(value: KdsLayoutType02?) {
        mKdsLayoutType02 = value
    }

    fun getMKdsLayoutType04(): KdsLayoutType04? {
        return mKdsLayoutType04
    }

    fun setMKdsLayoutType04(value: KdsLayoutType04?) {
        mKdsLayoutType04 = value
    }

    fun getMKdsLayoutType05(): KdsLayoutType05? {
        return mKdsLayoutType05
    }

    fun setMKdsLayoutType05(value: KdsLayoutType05?) {
        mKdsLayoutType05 = value
    }

    /**
     * The polling job started in onCreate. OnErrorDialog cancels it and sets it to null, and
     * onDestroy cancels it if it is still set.
     */
    fun getMMenuUpdateJob(): Job? {
        return mMenuUpdateJob
    }

    fun setMMenuUpdateJob(value: Job?) {
        mMenuUpdateJob = value
    }

    /**
     * Sort number and direction are handed to KdsLayoutType04 only when that fragment is first
     * created in NewOrderItem.
     */
    fun getMSortNo(): Int {
        return mSortNo
    }

    fun setMSortNo(value: Int) {
        mSortNo = value
    }

    fun getMSortUpDown(): Boolean {
        return mSortUpDown
    }

    fun setMSortUpDown(value: Boolean) {
        mSortUpDown = value
    }

    fun getOnErroCount(): Int {
        return onErroCount
    }

    fun setOnErroCount(value: Int) {
        onErroCount = value
    }

    fun getMCurrenttimeText(): TextView? {
        return mCurrenttimeText
    }

    fun setMCurrenttimeText(value: TextView?) {
        mCurrenttimeText = value
    }

    /**
     * The Handler is built with the no-argument constructor, so it is bound to the looper of the
     * thread that created the activity, and the elapsed-time runnable runs there.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * The runnable built by StartUpDate. OnErrorDialog and onDestroy remove its pending callbacks.
     */
    fun getRunnable(): Runnable? {
        return runnable
    }

    fun setRunnable(value: Runnable?) {
        runnable = value
    }

    fun getMSimpleDataFormat(): SimpleDateFormat {
        return mSimpleDataFormat
    }

    /**
     * Guards StartUpDate against a second start. In this class it goes back to false only in
     * onCreate or through this setter.
     */
    fun getIstimar(): Boolean {
        return istimar
    }

    fun setIstimar(value: Boolean) {
        istimar = value
    }

    /**
     * onUpLoadMenuData2 increments skipCount for every single-tap upload, and the polling loop
     * counts it down once a second before fetching again.
     */
    fun getSkipCount(): Int {
        return skipCount
    }

    fun setSkipCount(value: Int) {
        skipCount = value
    }

    fun isNextApp(): Boolean {
        return isNextApp
    }

    fun setNextApp(value: Boolean) {
        isNextApp = value
    }

    fun getPushButtonFlag(): Boolean {
        return pushButtonFlag
    }

    fun setPushButtonFlag(value: Boolean) {
        pushButtonFlag = value
    }

    fun getNowPosTime(): Date? {
        return nowPosTime
    }

    fun setNowPosTime(value: Date?) {
        nowPosTime = value
    }

    /**
     * OnGetdetailList sets this flag when it sends a request. The polling loop waits, checking
     * every wait_time milliseconds, until it is false again.
     */
    fun getGetListconnectFlag(): Boolean {
        return getListconnectFlag
    }

    fun setGetListconnectFlag(value: Boolean) {
        getListconnectFlag = value
    }
    //endregion

    //region Override … 選択状態の変更通知
    /**
     * TAB/メニュー選択状態の変更通知
     */
    override fun onUpdateSelectItem_Menu() {
        // 選択状態の変更通知 個数の部修正
        UpdatePanelSelectItemCountMenu()
    }

    /**
     * TAB/台選択状態の変更通知
     */
    override fun onUpdateSelectItem_Table() {
        // 選択状態の変更通知 個数の部修正
        UpdatePanelSelectItemCounttable()
    }

    /**
     * TAB/注文選択状態の変更通知
     */
    override fun onUpdateSelectItem_Order() {
        // 選択状態の変更通知 個数の部修正
        UpdatePanelSelectItemCountOrder()
    }

    //endregion

    //region Override … 選択個数の表示更新
    /**
     * 台の選択個数の表示を更新
     */
    override fun UpdateKdsTableMenuDataList_Table() {
        // データの更新
        UpdatePanelSelectItemCounttable()
    }

    /**
     * 注文の選択個数の表示を更新
     */
    override fun UpdateKdsOrderTableDataList_OrderLayout() {
        // データの更新
        UpdatePanelSelectItemCountOrder()
    }

    //endregion

    //region Override … 履歴の選択個数更新
    /**
     * 履歴の選択個数更新
     */
    override fun onHistoryUpdateItemCount() {
        // Does nothing when no history dialog is currently held.
        if (historyDialog != null) {
            // ダイアログを更新
            historyDialog!!.UpdateSelectItem_Dialog()
        }
    }

    //endregion

    //region override 再印刷
    /**
     * 再印刷のリクエストを送信
     */
    override fun onRePrint(mUnNo: String) {
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] onRePrint ")

        // 対象のメニューアイテムを取得
        val menuItemMaster = GlobalDataManager.instance.GetKdsMenuItemMasterUN(mUnNo)

        // An unknown mUnNo sends nothing and writes no further log line.
        if (menuItemMaster == null) {
            return
        }

        // Joins every sub-menu key id with commas, so ids "10" and "11" give "10,11". With no
        // sub-menus the string stays empty and is still sent.
        var subMenuid = ""
        if (menuItemMaster.mKdsSubMenuTable.size > 0) {
            for (index in 0..menuItemMaster.mKdsSubMenuTable.size - 1) {
                if (index == 0) {
                    subMenuid = menuItemMaster.mKdsSubMenuTable[index].sub_menu_key_id
                } else {
                    subMenuid += "," + menuItemMaster.mKdsSubMenuTable[index].sub_menu_key_id
                }
            }
        }

        // One entry is built per key in keyidlist. An empty keyidlist still sends a print request,
        // with an empty list.
        var orderIds = mutableListOf<order_ids>()
        for (index in 0..menuItemMaster.keyidlist.size - 1) {
            val uploadKey = menuItemMaster.keyidlist[index]
            // The status field is menuStatus_print, then "_0", then kdCookingStatus. For example,
            // a print status of 1 and a cooking status of 2 give "1_02".
            var ids = order_ids(uploadKey.upKeyId,
                    uploadKey.upgroupId,
                    menuItemMaster.mCourseMenuFlg,
                    subMenuid,
                    "${menuItemMaster.menuStatus_print}" + "_0" + "${menuItemMaster.kdCookingStatus}",
                    menuItemMaster.print_method,
                    uploadKey.uporder_number,
                    uploadKey.upsuborder_number)

            orderIds.add(ids)
        }
        // Without open info or a kd_list nothing is sent, even though orderIds has already been
        // built.
        val openInfo = GlobalDataManager.instance.responsegetOpenInfData
        openInfo?.kd_list?.let {
            // The kd_number comes from the kd_list entry at mConnectKDNO, so that index must be
            // inside the list. The list of order ids is copied with toList before it is wrapped.
            val print = print_order(
                    etPrintIp,
                    it[GlobalDataManager.instance.mConnectKDNO].kd_number,
                    orderIds.toList(), printerkdprintFlag)

            // 更新データをJSON変換
            val json = JsonUtil.toJson(print)
            logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] onRePrint")
            // onPrintRequest sets isNetworkConnect, which pauses polling and blocks the send
            // button until one of its callbacks clears the flag.
            onPrintRequest(json)

        }
    }

    //endregion

    //region override free☆メモの表示
    /**
     * free☆メモの表示
     */
    override fun onShowDialogFreeMemo(mUnNo: String) {
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] Open freeメモ　→　$mUnNo")
        val title = getString(R.string.DIALOG_TITLE_MENU_DETAILS)
        // The dialog is keyed only by mUnNo. Its close callback only dismisses it, so this path
        // changes no data.
        val dialog = KdsLayoutFreeMemo.newInstance(title, mUnNo)
        dialog.listener = object : KdsLayoutFreeMemo.LayoutFreeMemoCallback {
            override fun onCloseCallback() {
                // ダイアログを閉じる
                dismissDialog()

            }
        }
        showDialog(dialog)

    }

    //endregion

    //region override 調理ステータスの変更
    /**
     * 調理ステータスの変更
     */
    override fun onShowDialogCookingStatus(mUnNo: String) {
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] Open 調理ステータス変更画面　→　$mUnNo")
        val title = getString(R.string.TOP_COOKING_STATE_TITLE)
        // The dialog reports the chosen status through onSelectCookingStatus. Everything that is
        // sent is built in that callback.
        val dialog = KdsLayoutSelectCookingStatus.newInstance(title, mUnNo)
        dialog.listener = object : KdsLayoutSelectCookingStatus.LayoutSelectCookingStatusCallback {
            override fun onCloseCallback() {
                dismissDialog()

            }

            // The new status is written into the shared menu item master before the items are
            // built, so every CookingItem carries the new value. That local value stays changed
            // whatever the request later returns.
            override fun onSelectCookingStatus(unno: String, status: Int) {
                // ステータスが変更されなかったかの確認
                if (status == -1) {
                    return
                }
                // 対象のメニューアイテムを取得
                val menuItemMaster = GlobalDataManager.instance.GetKdsMenuItemMasterUN(unno)
                if (menuItemMaster == null) {
                    return
                }
                var menuItemList: ArrayList<CookingItem> = ArrayList<CookingItem>()

                // ステータス変更して登録する
                menuItemMaster.kdCookingStatus = status

                // Sub-menu ids are joined with commas in the same way as in onRePrint. The string
                // is empty when there are no sub-menus.
                var subMenuid = ""
                if (menuItemMaster!!.mKdsSubMenuTable.size > 0) {
                    for (index in 0..menuItemMaster!!.mKdsSubMenuTable.size - 1) {
                        if (index == 0) {
                            subMenuid = menuItemMaster!!.mKdsSubMenuTable[index].sub_menu_key_id
                        } else {
                            subMenuid += "," + menuItemMaster!!.mKdsSubMenuTable[index].sub_menu_key_id
                        }
                    }
                }

                for (index in 0..menuItemMaster.keyidlist.size - 1) {
                    val uploadKey = menuItemMaster.keyidlist[index]
                    // Each item carries the new status with a "0" prefix, so status 2 becomes
                    // "02", and the previous state as menuStatus_kdCookingStatus_old, for example
                    // "1_1". One item is built per upload key.
                    val item = CookingItem(uploadKey.upKeyId, subMenuid, "0" + menuItemMaster.kdCookingStatus, uploadKey.upgroupId,
                            menuItemMaster.mCourseMenuFlg, "${menuItemMaster.menuStatus}_${menuItemMaster.kdCookingStatus_old}",
                            menuItemMaster.print_method, uploadKey.uporder_number, uploadKey.upsuborder_number, "${menuItemMaster.menuStatus_print}")
                    menuItemList.add(item)
                }

                // An item with an empty keyidlist produces no request, but its kdCookingStatus has
                // already been changed locally.
                if (menuItemList.size > 0) {
                    // 送信形式に変換
                    val json = MakeJson(menuItemList)
                    // Type 0 marks an upload from this dialog. All keys in keyidlist go in one
                    // request.
                    onUpLoadMenuData(json, 0, menuItemList.size)

                    // 表示タイプ判定
                    when (GlobalDataManager.instance.GetDisplayLayoutType()) {
                        // Type 4 recomputes the order group that shares this item's order date.
                        // Types 0 and 1 recompute the table that shares its table id. Type 3
                        // refreshes the selection footer. Any other type skips the refresh.
                        4 -> {
                            // 注文時間が同じ場合は、まとめて色を変更
                            var orderTableDate = GlobalDataManager.instance.GetKdsOrderTableDataList(menuItemMaster.mOrderDate)
                            if (orderTableDate != null) {
                                orderTableDate!!.ConfirmationSelectStatus()
                            }
                        }
                        0, 1 -> {
                            // テーブル番号が同じ場合は、まとめて色を変更
                            var tableData = GlobalDataManager.instance.GetKdsTableDataList(menuItemMaster.mTableID)
                            if (tableData != null) {
                                tableData!!.ConfirmationSelectStatus()
                            }

                        }
                        3 -> {
                            // メニュー選択時選択されているメニューのみを更新する
                            UpdatePanelSelectItemCountMenu()
                        }
                    }
                }
            }
        }
        showDialog(dialog)
    }

    //endregion

    //region Override Main共通系処理

    /**
     * シングルタップ時の調理ステータス更新
     */
    override fun onsingletapCookingStatus(mUnNo: String) {
        // 対象のメニューアイテムを取得
        var menuItemMaster = GlobalDataManager.instance.GetKdsMenuItemMasterUN(mUnNo)
        // An unknown mUnNo leaves everything as it is.
        if (menuItemMaster == null) {
            return
        }

        var menuItemList: ArrayList<CookingItem> = ArrayList<CookingItem>()

        var subMenuid = ""
        if (menuItemMaster!!.mKdsSubMenuTable.size > 0) {
            for (index in 0..menuItemMaster!!.mKdsSubMenuTable.size - 1) {
                if (index == 0) {
                    subMenuid = menuItemMaster!!.mKdsSubMenuTable[index].sub_menu_key_id
                } else {
                    subMenuid += "," + menuItemMaster!!.mKdsSubMenuTable[index].sub_menu_key_id
                }
            }
        }

        // Uses the item's current kdCookingStatus and kdCookingStatus_old as they are. This method
        // does not change the status before building the items.
        for (index in 0..menuItemMaster.keyidlist.size - 1) {
            val uploadKey = menuItemMaster.keyidlist[index]
            val item = CookingItem(uploadKey.upKeyId, subMenuid, "0" + menuItemMaster.kdCookingStatus, uploadKey.upgroupId,
                    menuItemMaster.mCourseMenuFlg, "${menuItemMaster.menuStatus}_${menuItemMaster.kdCookingStatus_old}",
                    menuItemMaster.print_method, uploadKey.uporder_number, uploadKey.upsuborder_number, "${menuItemMaster.menuStatus_print}")
            menuItemList.add(item)
        }

        // Nothing is sent when keyidlist is empty. Single taps go through onUpLoadMenuData2, which
        // also defers polling through skipCount.
        if (menuItemList.size > 0) {
            // 送信形式に変換
            val json = MakeJson(menuItemList)

            onUpLoadMenuData2(json, mUnNo)
        }
    }

//endregion

    //メイン処理(初期化)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //region Main共通系処理
        setContentView(R.layout.activity_main)

        loadInput()

        // Resets the counters and flags, so a recreated activity starts with no deferred polls, no
        // running timer and no long press pending.
        skipCount = 0

        isNextApp = false

        istimar = false

        pushButtonFlag = false

        //音声系初期化
        SoundSE.getInstance(this)

        // 選択状態の時の、下側の選択状態レイアウト
        mProductItemSelectLayout = findViewById(R.id.ItemSelectLayout)
        mSelectCountText = findViewById(R.id.MenuChecktextView)
        // The selection footer starts hidden. It appears only once one of the
        // UpdatePanelSelectItemCount functions finds a selected item.
        mProductItemSelectLayout!!.visibility = View.GONE

        // ソートの初期化
        mSortNo = -1
        // A sort number of -1 with ascending false is handed to KdsLayoutType04 when that layout
        // is first built.
        mSortUpDown = false

        mContext = this

        onErroCount = 0

        // 接続中のKD情報を表示
        if (GlobalDataManager.instance.responsegetOpenInfData != null) {
            val openInfo = GlobalDataManager.instance.responsegetOpenInfData

            // The header shows "(kd_number)name". When deshapsettingstatusFlag is set it gets the
            // デシャップ suffix. For example, number 3 named Grill gives "(3)Grill".
            openInfo?.kd_list?.let {
                if (deshapsettingstatusFlag) {
                    findViewById<TextView>(R.id.beforecookinglabel).text = "(" + it[GlobalDataManager.instance.mConnectKDNO].kd_number + ")" + it[GlobalDataManager.instance.mConnectKDNO].name + "　デシャップ"
                } else {
                    findViewById<TextView>(R.id.beforecookinglabel).text = "(" + it[GlobalDataManager.instance.mConnectKDNO].kd_number + ")" + it[GlobalDataManager.instance.mConnectKDNO].name
                }
            }
        }

        val cal = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1. There is no zero padding, so the third
        // month and fifth day show as 3 and 5, not 03 and 05.
        findViewById<TextView>(R.id.businesstoday).text = "" + cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" +
                cal.get(Calendar.DAY_OF_MONTH)

        mCurrenttimeText = findViewById<TextView>(R.id.currenttime)

        // Shows the clock once right away in HH:mm. After StartUpDate has run, the elapsed-time
        // runnable refreshes it every second.
        if (null != mCurrenttimeText) {
            var cl = Calendar.getInstance()
            var strNowTime = mSimpleDataFormat!!.format(cl.time)
            mCurrenttimeText!!.text = strNowTime
        }

//endregion

        //region setSafeClickListenerOnClickListener
        //選択状態の送信ボタン
        findViewById<Button>(R.id.menuCheckButtonYes).setSafeClickListener {
            // Taps are ignored while a UI update or a network request is running, so a selection
            // is not sent while another request is pending. After a send the footer is hidden.
            if (GlobalDataManager.instance.onUIupdateFlag || GlobalDataManager.instance.isNetworkConnect) {
                return@setSafeClickListener
            } else {
                UpdateKdsMenuTableDataList()
                // 選択状態をキャンセルしておく
                mProductItemSelectLayout!!.visibility = View.GONE
            }
        }
        //選択状態のキャンセルボタン
        findViewById<Button>(R.id.menuCheckButtonNo).setSafeClickListener {
            // Cancel restores every selection in the current layout and hides the footer without
            // sending anything.
            UpdatePanelSelectItemCancel()
            mProductItemSelectLayout!!.visibility = View.GONE
        }
        //設定画面へ移動
        findViewById<Button>(R.id.SettingButton).setSafeClickListener(SettingButtonClick(this@MainActivity))
        //画面切り替えボタン
        findViewById<Button>(R.id.ChangeViewButton).setSafeClickListener(ProductLayoutButtonClick(this@MainActivity))
        //履歴画面
        findViewById<Button>(R.id.HistoryButton).setSafeClickListener(HistoryButtonClick(this@MainActivity))

        //選択メニュー画面を開くボタンの初期化
        findViewById<Button>(R.id.opener).setOnTouchListener(OnDraggableTouchListener(findViewById<ConstraintLayout>(R.id.frameLayout),
                findViewById(R.id.opener)) {
            // The product window width is measured on the first tap only, after layout, because a
            // view reports width 0 before it is laid out. Later toggles reuse this width.
            if (mFirstCheckWidth) {
                mProductWidthSize = findViewById<FrameLayout>(R.id.productwindow).width
                mFirstCheckWidth = false
            }
            // クリックアクション
            ProductMenuOpenAndClose()
        })

        //endregion

        GlobalDataManager.instance.isNetworkConnect = false

        // Both flags start false, so neither the polling job started next nor the send button is
        // blocked by earlier state.
        GlobalDataManager.instance.onUIupdateFlag = false

        //メニュー情報更新
        mMenuUpdateJob = onMenuDataUpdate()

        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Immersive sticky mode hides the status and navigation bars. onRestart sets the same
        // flags again.
        decorView.systemUiVisibility = uiOptions


    }



    //アクティビティ再起動
    override fun onRestart() {
        super.onRestart()
        // Clearing onPause lets the elapsed-time runnable resume its refresh. It kept reposting
        // itself while the activity was stopped.
        onPause = false
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] onRestart")
    }

    //アクティビティ停止
    override fun onStop() {
        super.onStop()
        // Marks the activity as stopped. The polling job keeps running.
        onPause = true
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}] onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling job and any pending elapsed-time callback. Both would otherwise keep
        // running after the activity is gone.
        mMenuUpdateJob?.cancel()
        runnable?.let { handler.removeCallbacks(it) }
    }

    //region Main共通系処理


    /**
     * サイドの展開・縮小
     */
    fun ProductMenuOpenAndClose() {
        // A flag value of true means the panel is open. The flag flips only in onAnimationEnd, so
        // a tap during an animation still sees the old state.
        if (mPuroductStatusFlag) {
            // 展開した状態なので縮小する

            // サイドパネル側を縮小するアニメーション
            var changewidth = ResizeWidthAnimation(findViewById<ConstraintLayout>(R.id.productpanel),
                    0, mProductWidthSize)

            // ボタンの表示を切り替える
            findViewById<Button>(R.id.opener).text = getString(R.string.icon_chevron_left)

            // サイドのパネルのイベント発火
            findViewById<ConstraintLayout>(R.id.productpanel).startAnimation(changewidth.resetWidth)

            // The close_product animator on the product window runs alongside the width reset of
            // the product panel. Its end callback records the closed state.
            var animator: Animator =
                    AnimatorInflater.loadAnimator(this, R.animator.close_product)
            animator.setTarget(findViewById<FrameLayout>(R.id.productwindow))
            animator.start()
            animator.addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                    // アニメーション開始イベント
                }

                override fun onAnimationEnd(animation: Animator) {
                    // アニメーション終了イベント
                    setMPuroductStatusFlag(false)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // アニメーションリピートイベント
                }

                override fun onAnimationCancel(animation: Animator) {
                    // アニメーションキャンセルイベント
                }
            })

        } else {
            // 縮小した状態なので、拡大する

            // サイドパネル側を拡大するアニメーション
            var changewidth = ResizeWidthAnimation(findViewById<ConstraintLayout>(R.id.productpanel),
                    0, mProductWidthSize)

            // ボタンの表示を切り替える
            findViewById<Button>(R.id.opener).text = getString(R.string.icon_chevron_right)

            // サイドのパネルのイベント発火
            findViewById<ConstraintLayout>(R.id.productpanel).startAnimation(changewidth.changeWidth)

            // The open_product animator runs alongside the width change between 0 and
            // mProductWidthSize. Its end callback records the open state.
            var animator: Animator =
                    AnimatorInflater.loadAnimator(this, R.animator.open_product)
            animator.setTarget(findViewById<FrameLayout>(R.id.productwindow))
            animator.start()
            animator.addListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {
                    // アニメーション開始イベント

                }

                override fun onAnimationEnd(animation: Animator) {
                    // アニメーション終了イベント
                    setMPuroductStatusFlag(true)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // アニメーションリピートイベント
                }

                override fun onAnimationCancel(animation: Animator) {
                    // アニメーションキャンセルイベント
                }
            })

        }
    }

    fun UpdatePanelSelectItemCountMenu() {
        // Adds up GetSelectStatus over all menu rows, and the total is the row count. For example,
        // 2 selected out of 10 rows shows "2/10 選択中". With a null list the footer stays as it is.
        var menulist = GlobalDataManager.instance.GetKdsMenuTableData()
        var totalcount = 0
        var selectcount = 0
        if (menulist != null) {
            totalcount = menulist.size
            var count = 0
            for (i in 0..menulist.size - 1) {
                count = count + menulist[i].GetSelectStatus()
            }

            // 選択中がある場合は、選択フッタ表示のため個数を更新
            if (count > 0) {
                selectcount = count
                mSelectCountText!!.text = selectcount.toString() + "/" + totalcount.toString() + " 選択中"
                mProductItemSelectLayout!!.visibility = View.VISIBLE
            } else {
                mProductItemSelectLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * TABLEの選択状態と個数の表示更新
     */
    fun UpdatePanelSelectItemCounttable() {
        // The selected count comes from ConfirmationSelectStatus and the total from
        // GetMenuItemkdCookingUseStatus, each summed over every table. For example, tables giving
        // (1,3) and (0,2) show "1/5 選択中".
        var tableList = GlobalDataManager.instance.GetKdsTableDataList()
        // With an empty list count is -1, so the loop 0..-1 runs zero times and the footer is
        // hidden.
        val count = tableList!!.size - 1

        var selectcount = 0
        var totalcount = 0
        for (i in 0..count) {
            // true の場合 選択されている
            selectcount += tableList!![i].ConfirmationSelectStatus()
            totalcount += tableList!![i].GetMenuItemkdCookingUseStatus()
        }

        // 選択中がある場合は、選択フッタ表示のため個数を更新
        if (selectcount > 0) {
            mSelectCountText?.text = selectcount.toString() + "/" + totalcount.toString() + " 選択中"
            mProductItemSelectLayout!!.visibility = View.VISIBLE
        } else {
            mProductItemSelectLayout!!.visibility = View.GONE
        }
    }

    /**
     * ORDERLISTの選択状態と個数の表示更新
     */
    fun UpdatePanelSelectItemCountOrder() {

        // Same scheme as the table version, over the order tables of GetKdsOrderData. With no
        // order tables the footer is hidden.
        var orderlist = GlobalDataManager.instance.GetKdsOrderData()

        var olist = orderlist.GetKdsOrderTableDataList()

        val count = olist.size - 1

        var totalcount = 0
        var selectcount = 0
        for (i in 0..count) {
            // true の場合 選択されている
            totalcount += olist!![i].GetMenuItemkdCookingUseStatus()

            selectcount += olist!![i].ConfirmationSelectStatus()

        }

        // 選択中がある場合は、選択フッタ表示のため個数を更新
        if (selectcount > 0) {
            mSelectCountText!!.text = selectcount.toString() + "/" + totalcount.toString() + " 選択中"
            mProductItemSelectLayout!!.visibility = View.VISIBLE
        } else {
            mProductItemSelectLayout!!.visibility = View.GONE
        }
    }



    /**
     * Clears the selection on the collection that matches the layout type: order tables for 4,
     * tables for 0 and 1, menu rows for 3. Other types leave selections alone.
     */
    fun UpdatePanelSelectItemCancel() {
        // 表示タイプ判定
        when (GlobalDataManager.instance.GetDisplayLayoutType()) {
            4 -> {
                // OrderListの選択を解除状態を戻す
                var orderListData = GlobalDataManager.instance.GetKdsOrderData().GetKdsOrderTableDataList()

                val count = orderListData.size - 1

                for (i in 0..count) {
                    orderListData!![i].UpdatePanelSelectItemCancel()
                }
            }
            0, 1 -> {
                // テーブルの選択され状態を回復
                var tableData = GlobalDataManager.instance.GetKdsTableDataList()

                val count = tableData.size - 1

                for (i in 0..count) {
                    tableData!![i].UpdatePanelSelectItemCancel()
                }

            }
            3 -> {

                // 選択状態を解除する
                var menuListData = GlobalDataManager.instance.GetKdsMenuTableData()

                val count = menuListData.size - 1
                for (i in 0..count) {
                    menuListData!![i].UpdatePanelSelectItemCancel()
                }
            }
        }
    }

    /**
     * Gathers CookingItems for every selected entry in the current layout and sends them in one
     * request. The type is 2 for order and table layouts and 4 for the menu layout. Nothing is
     * sent when nothing was selected.
     */
    fun UpdateKdsMenuTableDataList() {

        var updatelist = ArrayList<CookingItem>()
        //すべて1つ上にステータスにあがる
        when (GlobalDataManager.instance.GetDisplayLayoutType()) {
            4 -> {
                // 台注文リストから対象を取得する →　メニューアイテムリストを渡す
                var orderlist = GlobalDataManager.instance.GetKdsOrderData()

                var olist = orderlist.GetKdsOrderTableDataList()

                val count = olist.size - 1

                for (i in 0..count) {
                    // 選択中ステータスを元に戻す
                    var tableMenuList = olist!![i].UpdatePanelSelectItemUp()

                    if (tableMenuList != null) {
                        var retupdatecount = tableMenuList.size - 1
                        for (i in 0..retupdatecount) {
                            // アップロードバッファを作成する
                            updatelist.add(tableMenuList.get(i))
                        }
                    }
                }
                if (updatelist.size > 0) {
                    // 送信形式に変換
                    val json = MakeJson(updatelist)

                    onUpLoadMenuData(json, 2, updatelist.size)
                }

            }
            0, 1 -> {
                // 台注文リストから対象を取得する →　メニューアイテムリストを渡す
                var tableList = GlobalDataManager.instance.GetKdsTableDataList()

                val count = tableList.size - 1

                var retupdatecount = 0

                for (i in 0..count) {
                    // 選択中ステータスを元に戻す
                    var tableMenuList = tableList.get(i).UpdatePanelSelectItemUp()

                    if (tableMenuList != null) {
                        retupdatecount = tableMenuList.size - 1

                        for (i in 0..retupdatecount) {
                            // アップロードバッファを作成する
                            updatelist.add(tableMenuList.get(i))
                        }
                    }
                }
                if (updatelist.size > 0) {
                    // 送信形式に変換
                    val json = MakeJson(updatelist)

                    onUpLoadMenuData(json, 2, updatelist.size)
                }
            }
            3 -> {
                // 対象のメニューアイテムリスト一覧を取得
                var menuItemList = GlobalDataManager.instance.GetKdsMenuTableData()

                // 現在の時間を取得
                var nowDate = GlobalDataManager.instance.nowDate

                val count = menuItemList.size - 1

                for (i in 0..count) {
                    // Menu rows pass nowDate into UpdatePanelSelectItemUp and return true when
                    // selected. Their items are then built here from the row getters, one per
                    // upload key.
                    if (menuItemList!![i].UpdatePanelSelectItemUp(nowDate)) {
                        // メニューアイテムのキーIDのリストを取得
                        var retupdate = menuItemList!![i].GetUpkeydata()
                        val c = retupdate.size - 1

                        //クリックしたメニューすべてのアップデート準備を行う
                        for (j in 0..c) {
                            // アップロードバッファを作成する
                            var additem: CookingItem = CookingItem(retupdate.get(j).upKeyId,
                                    menuItemList.get(i).GetMykdSubMenuID(),
                                    "0" + menuItemList.get(i).GetCookingStatus(),
                                    retupdate.get(j).upgroupId,
                                    menuItemList.get(i).GetMyCourseMenuFlg(),
                                    menuItemList.get(i).GetMyStatusCode(),
                                    menuItemList.get(i).GetPrintMethod(),
                                    retupdate.get(j).uporder_number,
                                    retupdate.get(j).upsuborder_number,
                                    menuItemList.get(i).GetMenuStatu())
                            updatelist.add(additem)
                        }
                    }
                }
                if (updatelist.size > 0) {
                    // 送信形式に変換
                    val json = MakeJson(updatelist)

                    onUpLoadMenuData(json, 4, updatelist.size)
                }
            }
        }
    }

    /**
     * 注文を取得し画面に反映
     */

    fun NewOrderItem() {
        // 現在どの表示状態か タイプ毎にレイアウトを持っているので、どれを表示するのかを判別する
        when (GlobalDataManager.instance.GetDisplayLayoutType()) {
            // Type 1 uses KdsLayoutType02, type 0 uses KdsLayoutType01, type 3 uses
            // KdsLayoutType04 and type 4 uses KdsLayoutType05. Each fragment is created once and
            // only updated on later calls.
            1 -> {

                if (mKdsLayoutType02 == null) {
                    // commitNow attaches the fragment before this method returns, so the footer
                    // and product panel updates that follow run with it in place.
                    val ft = supportFragmentManager.beginTransaction()
                    mKdsLayoutType02 = KdsLayoutType02.newInstance()
                    ft.add(R.id.tableListLayout, mKdsLayoutType02!!)
                    // 即時に反映する
                    ft.commitNow()
                } else {
                    mKdsLayoutType02!!.update()
                }
                // 選択の状態表示を変更
                UpdatePanelSelectItemCounttable()


            }
            0 -> {
                if (mKdsLayoutType01 == null) {
                    val ft = supportFragmentManager.beginTransaction()
                    mKdsLayoutType01 = KdsLayoutType01.newInstance()
                    ft.add(R.id.tableListLayout, mKdsLayoutType01!!)
                    // 即時に反映する
                    ft.commitNow()
                } else {
                    mKdsLayoutType01!!.update()
                }

                // 選択状態の表示状態を変更
                UpdatePanelSelectItemCounttable()
            }
            3 -> {
                if (mKdsLayoutType04 == null) {
                    val ft = supportFragmentManager.beginTransaction()
                    // The sort settings are passed only here. Later calls go through update() and
                    // do not pass the current sort values.
                    mKdsLayoutType04 = KdsLayoutType04.newInstance(mSortNo, mSortUpDown)
                    ft.add(R.id.tableListLayout, mKdsLayoutType04!!)
                    // 即時に反映する
                    ft.commitNow()
                } else {
                    mKdsLayoutType04!!.update()
                }
                // 選択の状態表示を変更
                UpdatePanelSelectItemCountMenu()
            }
            4 -> {
                // Unlike the other types, type 4 does not refresh the selection footer here.
                if (mKdsLayoutType05 == null) {
                    val ft = supportFragmentManager.beginTransaction()
                    mKdsLayoutType05 = KdsLayoutType05.newInstance()
                    ft.add(R.id.tableListLayout, mKdsLayoutType05!!)
                    // 即時に反映する
                    ft.commitNow()
                } else {
                    mKdsLayoutType05!!.update()
                }

            }
        }

        // サイド商品表示
        UpdateProductMenu()

    }

    fun AnimeOrderItem() {

    }

    fun AnimeOrdertableItem() {

    }

    /**
     * Removes every layout fragment in one transaction and sets each field to null, so the next
     * NewOrderItem builds a fresh fragment. Each fragment's DeleteLayout runs before it is removed.
     */
    fun DeleteAllIItem() {
        // フラグメントマネージャの取得と開始
        val ft = supportFragmentManager.beginTransaction()

        if (mKdsLayoutType01 != null) {
            // 登録されている全ての要素を削除
            mKdsLayoutType01!!.DeleteLayout()
            ft.remove(mKdsLayoutType01!!)
            mKdsLayoutType01 = null
        }

        if (mKdsLayoutType02 != null) {
            // 登録されている全ての要素を削除
            mKdsLayoutType02!!.DeleteLayout()
            ft.remove(mKdsLayoutType02!!)
            mKdsLayoutType02 = null
        }

        if (mKdsLayoutType04 != null) {
            // 登録されている全ての要素を削除
            mKdsLayoutType04!!.DeleteLayout()
            ft.remove(mKdsLayoutType04!!)
            mKdsLayoutType04 = null
        }

        if (mKdsLayoutType05 != null) {
            // 登録されている全ての要素を削除
            mKdsLayoutType05!!.DeleteLayout()
            ft.remove(mKdsLayoutType05!!)
            mKdsLayoutType05 = null
        }

        ft.commitNow()

    }

    /**
     * 商品のサイドパネルにアイテムを追加・更新
     */
    fun UpdateProductMenu() {

        //　リストを取得し、すべてのカウントをリセットする
        var updatemylist = GlobalDataManager.instance.GetKdsProductMenuData()

        // All counts are reset first and rebuilt from the whole menu item master list, so each
        // call recomputes the totals instead of adding changes.
        for (i in 0..updatemylist.size - 1) {
            updatemylist[i].resetCount()
        }
        // 商品の一覧リストを追加
        var menulst = GlobalDataManager.instance.GetKdsMenuItemMasterList()

        for (i in 0..menulst.size - 1) {
            val item = menulst[i]

            // With deshapModeFlag set, an item counts while its status is below DeshappedFlag.
            // Otherwise it counts while below AfterCookingFlag. Menucancel items never count.
            if (GlobalDataManager.instance.deshapModeFlag) {
                if (item.kdCookingStatus < Constants.DeshappedFlag && item.kdCookingStatus != Constants.Menucancel) {

                    var prodata = GlobalDataManager.instance.GetKdsProductMenuDataList(item.menuID)

                    if (prodata == null) {
                        var kpm = KdsProductMenuData()
                        kpm.Initialize(item.mProductMenuName, item.menuID)
                        // MenuFire quantities go to the second CountStatus argument and MenuNormal
                        // quantities to the first, so a MenuFire item of 2 adds (0, 2). Any other
                        // status creates the entry but adds nothing.
                        if (item.menuStatus == Constants.MenuFire) {
                            kpm.CountStatus(0, item.menuItemNum)
                        } else if (item.menuStatus == Constants.MenuNormal) {
                            kpm.CountStatus(item.menuItemNum, 0)
                        }
                        // 商品追加
                        GlobalDataManager.instance.AddKdsProductMenuDataList(kpm)
                    } else {
                        // 追加
                        if (item.menuStatus == Constants.MenuFire) {
                            prodata!!.CountStatus(0, item.menuItemNum)
                        } else if (item.menuStatus == Constants.MenuNormal) {
                            prodata!!.CountStatus(item.menuItemNum, 0)
                        }
                    }

                }

            } else {

                // Same counting as the branch above, with AfterCookingFlag as the upper bound.
                if (item.kdCookingStatus < Constants.AfterCookingFlag && item.kdCookingStatus != Constants.Menucancel) {

                    var prodata = GlobalDataManager.instance.GetKdsProductMenuDataList(item.menuID)

                    if (prodata == null) {
                        var kpm = KdsProductMenuData()
                        kpm.Initialize(item.mProductMenuName, item.menuID)
                        if (item.menuStatus == Constants.MenuFire) {
                            kpm.CountStatus(0, item.menuItemNum)
                        } else if (item.menuStatus == Constants.MenuNormal) {
                            kpm.CountStatus(item.menuItemNum, 0)
                        }
                        // 商品追加
                        GlobalDataManager.instance.AddKdsProductMenuDataList(kpm)
                    } else {
                        // 追加
                        if (item.menuStatus == Constants.MenuFire) {
                            prodata!!.CountStatus(0, item.menuItemNum)
                        } else if (item.menuStatus == Constants.MenuNormal) {
                            prodata!!.CountStatus(item.menuItemNum, 0)
                        }
                    }

                }

            }


        }

        // フラグメントマネージャの取得と開始
        var ft = supportFragmentManager.beginTransaction()
        // 追加された商品メニューがあるかの判別フラグ
        var addproductMenu = 0
        var removeproductMenu = 0
        // 商品が追加されているかの判別を組む
        var productList = GlobalDataManager.instance.GetKdsProductMenuData()
        // 個数が0のリストを作成
        var breakmenu = mutableListOf<KdsProductMenuData>()
        // 商品キーが0個以下の場合は、削除する
        for (j in 0..productList.size - 1) {
            // An entry without a fragment gets one added to the productmenu container, and an
            // existing one refreshes in place. Any entry whose tnum is 0 or less then has its
            // fragment removed in the same transaction.
            var pmenu = productList[j]
            if (pmenu.mKdsProductMenu == null) {
                // なければ追加する
                var kpmmenu = pmenu.makeKdsProductMenu()
                if (kpmmenu != null) {
                    ft.add(R.id.productmenu, kpmmenu)
                }
                // 商品が追加された、更新された状態
                addproductMenu = 1
            } else {
                // アップデート処理のみ行う
                pmenu.UpDateKdsProductMenu()
            }
            if (pmenu.tnum <= 0) {
                ft.remove(pmenu.mKdsProductMenu!!)
                breakmenu.add(pmenu)
            }
        }

        // カウントが0だったデータがある場合削除
        for (index in 0..breakmenu.size - 1) {
            // Entries are dropped only after the scan, so productList is not changed while it is
            // being indexed.
            productList.remove(breakmenu[index])
            removeproductMenu = 1
        }

        // The transaction is committed only when something was added or removed. A pass that only
        // refreshed entries leaves it uncommitted.
        if ((addproductMenu == 1) || (removeproductMenu == 1)) {
            ft.commitNow()
        }

    }

    /**
     * 現在のステータスを送信して最新データを取得
     */
    fun OnGetdetailList() {

        // Returns without sending when there is no open info or the kd list is empty.
        // getListconnectFlag then keeps its previous value, so the polling loop goes on to its
        // normal wait.
        val openInfo = GlobalDataManager.instance.responsegetOpenInfData ?: return
        openInfo.kd_list!!.let {
            if (it.size <= 0) {
                return
            }
            // Both flags are raised before sending. getListconnectFlag makes the polling loop wait
            // for this request, and isNetworkConnect blocks the send button and further polling
            // until both flags are cleared.
            getListconnectFlag = true
            GlobalDataManager.instance.isNetworkConnect = true

            // The body is a single-field JSON object holding the connected display's kd_number.
            val data = mapOf("kd_number" to it[GlobalDataManager.instance.mConnectKDNO].kd_number)
            // リクエストデータを変換
            val json = JsonUtil.toJson(data)

            val JSON = "application/json".toMediaType()

            logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                    "[request] :OnGetdetailList http://" + etkdtIp + ":8182/kdt/get_cooking_list　 " +
                    "kds_id :" + etUUID + " kds_version :" + getVersionName() + " kds_address:" +
                    getIPAddress() + "  kds_dishup_flag : " + deshapsettingstatusFlag + " kdno : " + it[GlobalDataManager.instance.mConnectKDNO].kd_number)
            // The same four headers (id, version, address and dish-up flag) are sent with every
            // request in this class. The print request adds print_type.
            val requestBody = json.toByteArray().toRequestBody(JSON)
            // リクエスト作成
            val request = Request.Builder()
                    .url("http://" + etkdtIp + ":8182/kdt/get_cooking_list")
                    .addHeader("kds_id", etUUID)
                    .addHeader("kds_version", getVersionName())
                    .addHeader("kds_address", getIPAddress())
                    .addHeader("kds_dishup_flag", deshapsettingstatusFlag.toString())
                    .post(requestBody)
                    .build()
            // コールバック経由でのリクエスト送信
           client.newCall(request).enqueue(GetDetailListCallback(this))
        }
    }
    /**
     * メニューデータを更新
     */
    fun onMenuDataUpdate(): Job {

        // The loop runs on Dispatchers.Default and calls OnGetdetailList from there. enqueue sends
        // the request on OkHttp's own threads, so the loop only waits for the flag. The first
        // fetch starts after 300 ms.
        return GlobalScope.launch(Dispatchers.Default) {
            delay(300)
            // Runs until the job is cancelled, by OnErrorDialog or onDestroy. Because it lives in
            // GlobalScope, only those calls tie it to the activity's lifecycle.
            while (true) {
                //アップロードもしくはアップデートが走ってる場合は更新しない
                if (GlobalDataManager.instance.onUIupdateFlag || GlobalDataManager.instance.isNetworkConnect) {
                    //UI系更新処理をブロックする
                } else {
                    // skipCount counts single-tap uploads started by onUpLoadMenuData2. While it is
                    // positive, the fetch is put off by one second per count.
                    if (skipCount <= 0) {
                        OnGetdetailList()
                        // 取得完了を待つ
                        while (true) {
                            // Checks every wait_time milliseconds (2 by default) until
                            // getListconnectFlag is cleared. It then sleeps MenuUpDateTime()
                            // seconds, so a value of 5 waits 5000 ms before the next fetch.
                            if (!getListconnectFlag) {
                                //メニュー更新時間毎に自動取得
                                delay(GlobalDataManager.instance.MenuUpDateTime() * 1000L)
                                break
                            } else {
                                delay(wait_time)
                            }
                        }
                    } else {
                        // The backlog is capped at 3, so no more than about three seconds of
                        // fetching is skipped. For example, five quick taps leave skipCount at 5.
                        // It is clamped to 3, and the fetch resumes after three one-second waits
                        // that take it to 2, 1 and 0.
                        if (skipCount >= 3) {
                            skipCount = 3
                        }

                        delay(1000)
                        skipCount--
                    }
                }
            }
        }
    }

//endregion

    //region Main共通連携系処理

    /**
     * 調理ステータスのアップデート（選択リストから）
     */
    fun onUpLoadMenuData(json: String, type: Int, menucount: Int) {
        // Hands the JSON, item count and type code to OnUpLoadMenuDataCoroutine on the IO
        // dispatcher and returns at once. Callers here pass 0 from the status dialog, 2 from table
        // and order layouts, and 4 from the menu layout.
        GlobalScope.launch(Dispatchers.IO) {
            OnUpLoadMenuDataCoroutine(this@MainActivity, menucount, json, type).run()
        }
    }

    /**
     * 調理ステータスのアップデート（各メニューアイテムから）
     */
    fun onUpLoadMenuData2(json: String, mUnNo: String) {

        // menuItemMaster may be null. It is used only in the log line and is passed on to the
        // callback.
        val menuItemMaster = GlobalDataManager.instance.GetKdsMenuItemMasterUN(mUnNo)


        // Unlike onUpLoadMenuData, this path sets isNetworkConnect itself before sending and
        // increments skipCount. Both make the polling loop hold off its next fetch.
        GlobalDataManager.instance.isNetworkConnect = true

        skipCount++

        val JSON = "application/json".toMediaType()

        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                "[request] :UpDateCookingStatusSingle http://" + etkdtIp + ":8182/kdt/update_cooking_status　 " +
                "kds_id :" + etUUID + " kds_version :" + getVersionName() + " kds_address:" +
                getIPAddress() + "  kds_dishup_flag : " + deshapsettingstatusFlag + " json : [" + json + "]")
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                "[information] :UpDateCookingStatusSingle " + "商品名 : ${menuItemMaster?.mainMenuName} " +
                "ステータス : ${menuItemMaster?.kdCookingStatus_old}-> 0${menuItemMaster?.kdCookingStatus}")
        // The request is posted to the update_cooking_status endpoint with the same headers as the
        // cooking list request.
        val requestBody = json.toByteArray().toRequestBody(JSON)
        // リクエスト作成
        val request = Request.Builder()
                .url("http://" + etkdtIp + ":8182/kdt/update_cooking_status")
                .addHeader("kds_id", etUUID)
                .addHeader("kds_version", getVersionName())
                .addHeader("kds_address", getIPAddress())
                .addHeader("kds_dishup_flag", deshapsettingstatusFlag.toString())
                .post(requestBody)
                .build()
        // コールバック経由でのリクエスト送信

        client.newCall(request).enqueue(OnUpLoadMenuData2Callback(this, json, menuItemMaster))

    }

    fun onUpLoadMenuDatahistory(json: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // UploadMenuDatahistory runs on the IO dispatcher, and this call returns at once.
            UploadMenuDatahistory(json)
        }
    }

    /**
     * プリント印刷
     */
    fun onPrintRequest(json: String) {

        // Both callbacks below clear this flag, so it is released whether the print succeeds or
        // fails.
        GlobalDataManager.instance.isNetworkConnect = true

        val JSON = "application/json".toMediaType()

        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                "[request] :onPrintRequest http://" + etkdtIp + ":8182/kdt/print_order　 " +
                "kds_id :" + etUUID + " kds_version :" + getVersionName() + " kds_address:" +
                getIPAddress() + "  kds_dishup_flag : " + deshapsettingstatusFlag +
                " print_type :  " + printerMode + " json : [" + json + "]")
        val requestBody = json.toByteArray().toRequestBody(JSON)
        // リクエスト作成
        val request = Request.Builder()
                .url("http://" + etkdtIp + ":8182/kdt/print_order")
                .addHeader("kds_id", etUUID)
                .addHeader("kds_version", getVersionName())
                .addHeader("kds_address", getIPAddress())
                .addHeader("kds_dishup_flag", deshapsettingstatusFlag.toString())
                .addHeader("print_type", printerMode.toString())
                .post(requestBody)
                .build()

        // コールバック経由でのリクエスト送信
        client.newCall(request).enqueue(object : Callback {
            // A failure is only logged. onErroCount is not changed, and no retry or error dialog
            // starts from here.
            override fun onFailure(call: Call, e: IOException) {
                logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                        "[onFailure] :onPrintRequest error "+e+" Retryerrorcount(${onErroCount})")
                GlobalDataManager.instance.isNetworkConnect = false
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed before the log line. Only its toString is logged, and the
                // body is never read.
                response.close()
                logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}]" +
                        "[response] :onPrintRequest response(" + response + ")")
                GlobalDataManager.instance.isNetworkConnect = false
                // A successful print resets onErroCount.
                onErroCount = 0
            }
        })

    }

    //endregion

    //region Main共通系処理

    /**
     * メニュー経過時間更新
     */
    fun StartUpDate() {

        // 現状動いている時は実行しない
        if (istimar == true) {
            // Once set, istimar stays true here. A call after OnErrorDialog has removed the
            // callbacks therefore also returns early.
            return
        }

        istimar = true

        runnable = object : Runnable {
            override fun run() {
                // While the activity is stopped, the refresh is skipped but the runnable still
                // reposts itself.
                if (!onPause) {
                    // テーブルデータ
                    var tableList = GlobalDataManager.instance.GetKdsTableDataList()
                    for (i in 0..tableList.size - 1) {
                        tableList[i].CookingTimeUpdate()
                    }

                    // メニューデータ
                    var menuList = GlobalDataManager.instance.GetKdsMenuTableData()
                    for (i in 0..menuList.size - 1) {
                        menuList[i].CookingTimeUpdate()
                    }

                    // OrderTableデータ
                    var olist = GlobalDataManager.instance.GetKdsOrderData().GetKdsOrderTableDataList()
                    for (i in 0..olist.size - 1) {
                        olist[i].CookingTimeUpdate()
                    }

                    if (null != mCurrenttimeText) {
                        var cl = Calendar.getInstance()
                        var strNowTime = mSimpleDataFormat!!.format(cl.time)
                        mCurrenttimeText!!.text = strNowTime

                    }

                }

                // Reposts every 1000 ms. Only removeCallbacks in OnErrorDialog or onDestroy stops it.
                handler.postDelayed(this, 1000)
            }
        }

        // The first run is posted with no delay, and each later run comes about 1000 ms after the
        // previous one.
        handler.post(runnable!!)
    }

    /**
     * 送信データ形式に変換
     */
    fun MakeJson(uploaddata: ArrayList<CookingItem>): String {
        // Wraps the items with the kd_number of the kd_list entry at mConnectKDNO. Open info and
        // kd_list must both be present before this is called.
        val openInfo = GlobalDataManager.instance.responsegetOpenInfData
        val kdList = openInfo?.kd_list!!
        val data = toorderdata(kdList[GlobalDataManager.instance.mConnectKDNO].kd_number, uploaddata.toList())

        // リクエストデータを変換
        return JsonUtil.toJson(data)
    }

    /**
     * エラーの場合は通信を止める
     */
    fun OnErrorDialog(messeg: String) {
        // While the activity is stopped, the error is ignored and polling and the timer keep
        // running.
        if (onPause) {
            return
        }
        if (runnable != null) {
            // 経過時間の更新を止める
            handler.removeCallbacks(runnable!!)
        }
        if (mMenuUpdateJob != null) {
            mMenuUpdateJob!!.cancel()
        }
        // Setting the field to null after cancel makes onDestroy's safe call skip it.
        mMenuUpdateJob = null

        // runOnUiThread lets OnErrorDialog be called from any thread, while ErrorDialogRunnable
        // always runs on the UI thread.
        runOnUiThread (ErrorDialogRunnable(this,messeg))



    }
//endregion

    //region デバッグ出力
    /**
     * 調理ステータス毎の件数をログ出力
     */

    fun PrintDebugData(Caller: String) {

        var menuItemList = GlobalDataManager.instance.GetKdsMenuItemMasterList()

        var bcount = 0

        var ccount = 0

        var acount = 0

        var dcount = 0

        var dsocount = 0

        // Separate if checks compare each item against the five status constants. A status
        // matching none of them is not counted anywhere.
        for (i in 0..menuItemList.size - 1) {
            // ステータス毎に数える
            if (menuItemList[i].kdCookingStatus == Constants.BeforeCookingFlag) {
                bcount++
            }
            if (menuItemList[i].kdCookingStatus == Constants.CookingCookingFlag) {
                ccount++
            }
            if (menuItemList[i].kdCookingStatus == Constants.AfterCookingFlag) {
                acount++
            }
            if (menuItemList[i].kdCookingStatus == Constants.DeshappedFlag) {
                dcount++
            }
            if (menuItemList[i].kdCookingStatus == Constants.Menucancel) {
                dsocount++
            }
        }
        // b, c, a, d and mc hold the BeforeCookingFlag, CookingCookingFlag, AfterCookingFlag,
        // DeshappedFlag and Menucancel counts, for example "b(3) c(1) a(0) d(2) mc(0)". Caller is
        // the tag that identifies where the counts were taken.
        logger.info("[メニュー画面][${GlobalDataManager.instance.GetDisplayLayoutTypeName()}][" + Caller + "] b(" + bcount + ") c(" + ccount + ") a(" +
                acount + ") d(" + dcount + ") mc(" + dsocount + ")")
    }

    //endregion

}
