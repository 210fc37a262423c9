/*
 * Shows the cooking history panel inside a shared dialog layout and turns the user's selected
 * history rows into CookingItem records for the host. onCreateDialog builds a borderless,
 * immersive window, and onCreateView wires the buttons, empties updata and hosts KdsHistoryDialog
 * as a child fragment. The history list held by GlobalDataManager is the shared state.
 * UpdateSelectItem_Dialog counts its selected entries to swap between the single and double button
 * rows, and Canceldialog clears those selections. On confirm, each selected entry's master item is
 * reset to the before-cooking state and expanded into updata, which goes to listener before it is
 * asked to close.
 */
package com.drasara.kds_android.UI.FragmentUI.History

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.drasara.kds_android.DataTable.json.CookingItem
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.Dialog.BaseDialogFragment

class KdsLayoutHistory : BaseDialogFragment() {
    private var bodyLayout: ConstraintLayout? = null
    private var tvMessage: TextView? = null
    private var mSelectCountText: TextView? = null
    private var confimButton: Button? = null
    private var closeButton: Button? = null
    private var closesingleButton: Button? = null
    private var mButtonsingleLayout: ConstraintLayout? = null
    private var mButtondoubleLayout: ConstraintLayout? = null
    /**
     * Filled only by the confirm button, emptied each time the view is created, and handed to the
     * listener as this same list instance.
     */
    var updata: ArrayList<CookingItem> =  ArrayList()

    /**
     * The dialog never dismisses itself, so every button relies on onCloseCallback to close it;
     * with no listener set, the buttons only change local state.
     */
    var listener: LayoutHistoryCallback? = null

    interface LayoutHistoryCallback {
        fun onCloseCallback()
        fun onHistoryUpdateItemListCallback(updata: ArrayList<CookingItem>)
    }

    companion object {
        const val TITLE_KEY = "title"

        /**
         * The title travels in the arguments Bundle so it is restored when the fragment is
         * recreated.
         */
        fun newInstance(title: String): KdsLayoutHistory {
            val fragment = KdsLayoutHistory()
            val args = Bundle()
            args.putString(TITLE_KEY, title)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle has to run before super.onCreateDialog, because the dialog picks up its theme
        // when it is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)

        val dialog = super.onCreateDialog(savedInstanceState)

        // requestFeature only works before content is attached, and the view is attached later in
        // onCreateView.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        // A transparent window background leaves only the inflated layout visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(dialog.context, R.color.transparent)))

        // フォーカスが変化したときにナビゲーションを非表示にする
        dialog.window?.decorView?.setOnFocusChangeListener { v, _ ->
            v?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base class result is discarded, and the layout inflated below is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.dialog_common, container, false)

        // 本体
        bodyLayout = v.findViewById(R.id.kds_common_dialog_body_layout)
        bodyLayout?.visibility = View.VISIBLE
        // メッセージ
        tvMessage = v.findViewById(R.id.kds_common_dilaog_tv_message)
        tvMessage?.visibility = View.GONE
        //選択中
        mSelectCountText = v.findViewById(R.id.selectCount_tv)
        mSelectCountText?.text = ""
        //単一ボタン
        mButtonsingleLayout = v.findViewById(R.id.kds_common_dialog_single_button)
        mButtonsingleLayout?.visibility = View.VISIBLE
        //ダブルボタン
        mButtondoubleLayout = v.findViewById(R.id.kds_common_dialog_double_button)
        // INVISIBLE rather than GONE keeps this row's space, so swapping the two rows does not
        // shift the layout.
        mButtondoubleLayout?.visibility = View.INVISIBLE

        // A fragment built without newInstance has no arguments and keeps the layout's default
        // title.
        val title = arguments
        if (title != null) {
            val titleText = v.findViewById<TextView>(R.id.kds_common_dialog_tv_title)
            titleText.text = title.getString(TITLE_KEY)
        }

        // 閉じる
        closesingleButton = v.findViewById(R.id.kds_common_dialog_btn_confirm)
        // Closes without clearing selections, unlike the cancel button.
        closesingleButton?.setOnClickListener {
            listener?.onCloseCallback()
        }
        //キャンセル
        closeButton = v.findViewById(R.id.kds_common_dialog_btn_cancel)
        closeButton?.setOnClickListener {
            // Selections are cleared before the host is told to close, so the panel is unselected
            // the next time it opens.
            Canceldialog()
            listener?.onCloseCallback()
        }

        updata.removeAll(updata)

        //確認/変更完了
        confimButton = v.findViewById(R.id.kds_common_dialog_btn_ok)
        confimButton?.setOnClickListener {
            // Only entries that have a child menu with select status 1 are turned into updates.
            val kdsHistoryDataList = GlobalDataManager.getInstance().GetKdsHistoryDataList()
            kdsHistoryDataList.forEachIndexed { index, kdsHistoryItem ->
                if( kdsHistoryItem.mKdsHistoryChildMenu != null)
                {
                    if( kdsHistoryItem.mKdsHistoryChildMenu!!.GetSelectStatus() == 1 )
                    {
                        // Entries whose unID has no master item are skipped silently.
                        val masterItem = GlobalDataManager.getInstance().GetKdsMenuItemMasterUN(kdsHistoryItem.unID)
                        if( masterItem != null )
                        {

                            // The status is changed before the CookingItem is built, so its
                            // after-state field is this new status prefixed with "0".
                            masterItem!!.kdCookingStatus = Constants.BeforeCookingFlag  //厨房状態を戻す
                            masterItem!!.mReturnFlag = 1  //戻しフラグを立てる
                            var subMenuInfo = ""
                            // Joins the sub menu key ids with commas, so keys A, B and C give
                            // "A,B,C", and an empty table leaves "".
                            if( masterItem.mKdsSubMenuTable.size > 0)
                            {
                                masterItem.mKdsSubMenuTable.forEachIndexed { i, kdsSubMenuTable ->
                                    if( i == 0 )
                                    {
                                        subMenuInfo = kdsSubMenuTable.sub_menu_key_id
                                    }
                                    else
                                    {
                                        subMenuInfo = subMenuInfo + "," + kdsSubMenuTable.sub_menu_key_id
                                    }
                                }
                            }
                            // Adds one CookingItem per upload key, so a master with three keys
                            // adds three entries. They share subMenuInfo and status, and their
                            // before-state is menuStatus, "_", kdCookingStatus_old.
                            masterItem.keyidlist.forEachIndexed { i, kdsUploadKey ->
                                //保存用corece_id,
                                //保存用sub_menu_info,
                                //変更後厨房状態,
                                //大票連番,
                                //コースメニュー識別,
                                //変更前厨房状態,
                                //個別話フラグ,
                                //番号,
                                //補助番号,
                                //状態flag,
                                val cookingItem = CookingItem( kdsUploadKey.upKeyId, subMenuInfo, "0" + masterItem.kdCookingStatus, kdsUploadKey.upgroupId, masterItem.mCourseMenuFlg,
                                    masterItem.menuStatus.toString() + "_" + masterItem.kdCookingStatus_old, masterItem.print_method, kdsUploadKey.uporder_number, kdsUploadKey.upsuborder_number, "" + masterItem.menuStatus )


                                updata.add(cookingItem)
                                // This runs inside the key loop after each item is built, so
                                // anything it changes on the master is seen by the item built for
                                // the next key.
                                masterItem.Updatekd_cooking_status()
                            }

                        }
                    }
                }
            }


            // The list is delivered before the close request, so the host receives it while the
            // dialog is still shown.
            listener?.onHistoryUpdateItemListCallback(updata)
            listener?.onCloseCallback()
        }

        // 子 Fragment をホスト
        val transaction = childFragmentManager.beginTransaction()
        // commitNow adds the child panel synchronously, so it exists before the view is returned.
        transaction.add(R.id.kds_common_dialog_body_layout, KdsHistoryDialog.newInstance())
        transaction.commitNow()

        return v
    }

    /**
    選択中の数を取り込む
     */
    fun UpdateSelectItem_Dialog(){
        // Counts selected entries the same way confirm does. For example, 2 selected out of 5
        // shows "2/5 選択中" and the double button row.
        val kdsHistoryDataList = GlobalDataManager.getInstance().GetKdsHistoryDataList()
        var count = 0
        kdsHistoryDataList.forEachIndexed { index, kdsHistoryItem ->
            if( kdsHistoryItem.mKdsHistoryChildMenu != null)
            {
                if( kdsHistoryItem.mKdsHistoryChildMenu!!.GetSelectStatus() == 1 )count++
            }
        }
        if(count > 0)
        {
            mSelectCountText?.text = "" + count + "/" + kdsHistoryDataList.size + " 選択中"
            mButtonsingleLayout?.visibility = View.INVISIBLE
            mButtondoubleLayout?.visibility = View.VISIBLE
        }
        else
        {
            // With no selection the single close row returns, and the count text keeps whatever it
            // last showed.
            mButtonsingleLayout?.visibility = View.VISIBLE
            mButtondoubleLayout?.visibility = View.INVISIBLE
        }

    }

    /**
     * Resets only the selection of selected entries; master items and updata are not touched.
     */
    fun Canceldialog(){
        val kdsHistoryDataList = GlobalDataManager.getInstance().GetKdsHistoryDataList()
        kdsHistoryDataList.forEachIndexed { index, kdsHistoryItem ->
            if( kdsHistoryItem.mKdsHistoryChildMenu != null)
            {
                if( kdsHistoryItem.mKdsHistoryChildMenu!!.GetSelectStatus() == 1 )
                {
                    //選択状態キャンセル
                    kdsHistoryItem.mKdsHistoryChildMenu!!.UpdatePanelSelectItemCancel()
                }
            }
        }
    }

}
