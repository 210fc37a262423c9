/*
 * Shows the kitchen display terminal's settings information. onViewCreated copies values held by
 * the GlobalDataManager singleton (open-info response, IP fields, device id) into the layout's
 * TextViews, and getNowDate reformats the business date on the way. The connected kitchen label
 * comes from the kd_list entry at index mConnectKDNO, and UpDate later rebuilds only that label
 * through the stored mkdsNum. Pressing the select button plays a scale animation; when it ends,
 * the host activity is asked to show the kitchen selection dialog. onAttach requires the host to
 * implement OnDialogFragmentInteractionListener.
 */
package com.drasara.kds_android.UI.FragmentUI.Setting

import android.animation.Animator
import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drasara.kds_android.DataTable.response.Kd
import com.drasara.kds_android.DataTable.response.ResponseGetOpenInfo
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R
import java.text.SimpleDateFormat

class KdsSettingInfomation : Fragment() {
    /**
     * Set in onAttach from the host context, and this class never sets it back to null.
     */
    protected var listener: OnDialogFragmentInteractionListener? = null
    /**
     * Kept so UpDate can refresh the label later; it stays null until onViewCreated runs, so an
     * earlier UpDate does nothing.
     */
    var mkdsNum : TextView ?= null
    //所属キッチン選択
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        mkdsNum = view.findViewById<TextView>(R.id.kdsNum)

        if(mkdsNum != null){
            if(GlobalDataManager.instance.responsegetOpenInfData != null ){
                val data: ResponseGetOpenInfo? = GlobalDataManager.instance.responsegetOpenInfData
                val mlist : List<Kd> ?= data?.kd_list

                if(mlist != null && mkdsNum != null) {
                    // The label reads "(kd_number)name", so kd_number 2 with name Grill gives
                    // "(2)Grill". mConnectKDNO is used as a list index and must lie in 0 until
                    // kd_list.size, or get throws.
                    mkdsNum!!.text = "(" + mlist.get(GlobalDataManager.instance.mConnectKDNO).kd_number + ")" + mlist.get(GlobalDataManager.instance.mConnectKDNO).name
                }
            }
        }
        val ipAddress = GlobalDataManager.instance.myIpaddress
        val ipAddressView = view.findViewById<TextView>(R.id.ipAddress)
        ipAddressView.text = ipAddress

        val deviceNum = GlobalDataManager.instance.kdtUUid
        val deviceNumView = view.findViewById<TextView>(R.id.deviceNum)
        deviceNumView.text= deviceNum

        val terminalNum = GlobalDataManager.instance.kdtIpP
        val terminalNumView = view.findViewById<TextView>(R.id.terminalNum)
        terminalNumView.text= terminalNum

        val terminalNum2 = GlobalDataManager.instance.printIp
        val terminalNum2View = view.findViewById<TextView>(R.id.terminalNum2)
        terminalNum2View.text= terminalNum2

        // With no stored open-info response, these safe calls yield null and the TextView shows
        // empty text.
        val companyname = GlobalDataManager.instance.responsegetOpenInfData?.company_name
        val companyNameView = view.findViewById<TextView>(R.id.companyName)
        companyNameView.text= companyname

        val storeName = GlobalDataManager.instance.responsegetOpenInfData?.store_name
        val storeNameView = view.findViewById<TextView>(R.id.storeNum)
        storeNameView.text= storeName

        val date = GlobalDataManager.instance.responsegetOpenInfData?.business_date
        val dateView = view.findViewById<TextView>(R.id.salesDate)
        // Eight digits of year, month and day become the same digits split by slashes; null or
        // empty input shows as empty text.
        dateView.text= getNowDate(date)


        val posVersion = GlobalDataManager.instance.responsegetOpenInfData?.pos_version
        val posVersionView = view.findViewById<TextView>(R.id.varNum)
        posVersionView.text= posVersion

        val posipaddress = GlobalDataManager.instance.responsegetOpenInfData?.pos_ip_address
        val posIpAddressView = view.findViewById<TextView>(R.id.address)
        posIpAddressView.text= posipaddress

        // The click only starts the animation; the dialog request waits for the animation's end
        // callback.
        view.findViewById<Button>(R.id.SelectKDSButton).setSafeClickListener {
            kmButtonAnim(view.findViewById<Button>(R.id.SelectKDSButton))
        }
    }
     /**
      * Repeats the label lookup and format from onViewCreated so the text follows a changed
      * mConnectKDNO. It returns without change if the view is not yet created or no open-info data
      * or kd_list is stored.
      */
     fun UpDate(){
        if(mkdsNum != null){
            if(GlobalDataManager.instance.responsegetOpenInfData != null ){
                val data: ResponseGetOpenInfo? = GlobalDataManager.instance.responsegetOpenInfData
                val mlist : List<Kd> ?= data?.kd_list

                if(mlist != null && mkdsNum != null) {
                    mkdsNum!!.text = "(" + mlist.get(GlobalDataManager.instance.mConnectKDNO).kd_number + ")" + mlist.get(GlobalDataManager.instance.mConnectKDNO).name
                }
            }
        }
    }
    //レイアウト生成
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_setting_infomation, container, false)
    }
    //アタッチ
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here with a RuntimeException instead of failing later
        // when the button is pressed.
        if (context is OnDialogFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnDialogFragmentInteractionListener")
        }
    }
    //押されたとアニメ
    private fun kmButtonAnim(button: View) {
        //ボタンの拡大縮小の為に
        val animator =
            AnimatorInflater.loadAnimator(context, R.animator.touch_button)
        animator.setTarget(button)
        animator.start()

        // アニメーション終了時の処理
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            // Asking for the dialog here lets the press animation finish before the dialog covers
            // the button.
            override fun onAnimationEnd(animator: Animator) {
                //所属キッチン選択ダイアログを表示
                if (listener != null) {
                    listener!!.onShowDialogSelectKdNo()
                }
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }
    /**
     * 日付変換（yyyyMMdd → yyyy/MM/dd）
     */
    @SuppressLint("SimpleDateFormat")
    fun getNowDate( time : String?): String {
        var ttime = ""
        // Null or empty input returns "" without parsing; other text must begin with a parsable
        // yyyyMMdd value, or parse throws ParseException.
        if(time != null && time != ""){
            val df1 = SimpleDateFormat("yyyyMMdd")
            val date = df1.parse(time)
            val df2 = SimpleDateFormat("yyyy/MM/dd")
            ttime = df2.format(date)
        }
        return ttime
    }
    //フラグメントクリック時のリスナー
    fun interface OnDialogFragmentInteractionListener {
        //所属キッチン選択ダイアログ表示
        fun onShowDialogSelectKdNo()
    }
    /**
     * newInstance sets no arguments, since this fragment reads everything from GlobalDataManager.
     */
    companion object {
        @JvmStatic
        fun newInstance(): KdsSettingInfomation {
            return KdsSettingInfomation()
        }
    }
}
