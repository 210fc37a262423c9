/*
 * A settings screen that shows two stored IP addresses, four on/off switches and the store details
 * held in GlobalDataManager, and forwards every user action to the hosting Activity. The host must
 * implement OnKdsSettingConnectKdtListener or attaching throws. The public fields are read once in
 * onViewCreated, so they must be assigned before the view is created. After that, only
 * setprinterModeButtonText, SetOpenInf and resetSetOpenInf change what is shown. Each switch
 * updates its own field and reports it through onSetFlags using a fixed index: 0 cooking, 1 single
 * tap, 2 printer, 3 deshap.
 */
package com.drasara.kds_android.UI.FragmentUI.Setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.drasara.kds_android.R
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener

import java.text.SimpleDateFormat

class KdsSettingConnectKdt : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so callbacks that fire while detached reach no host
     * because every call goes through ?.
     */
    protected var listener: OnKdsSettingConnectKdtListener? = null
    var cookingstatus = false
    var singletapmode = false
    var printerstatus = false
    var deshapsettingstatus = false
    var mCompanyName: TextView? = null
    var mAddressName: TextView? = null
    var mSalesDate: TextView? = null
    var mStoreName: TextView? = null
    var mVarName: TextView? = null
    var mSelectPrinterButton:Button? = null
    var mUseSwitchcookingstatus: Switch? = null
    var textcookingstatus: TextView? = null
    var mUseSwitchprinter: Switch? = null
    var textprinter: TextView? = null
    var mUseSwitchsingletap: Switch? = null
    var textsingletap: TextView? = null
    var mUseSwitchdeshapsettingstatus: Switch? = null
    var textprinterdeshapsettingstatus: TextView? = null
    var mConnectCheckButton: Button? = null
    var mConnectprinterCheckButton: Button? = null
    lateinit  var stPosIp1Root: TextView
    lateinit  var stPosIp1: TextView
    lateinit  var stPosIp2Root: TextView
    lateinit  var stPosIp2: TextView
    /**
     * Dotted address text, split on "." in onViewCreated; "none" or fewer than three parts hides
     * the input and the matching connect button.
     */
    var kdtip: String = ""
    var printerip: String = ""
    /**
     * 0 picks the BEFORE_PRINTER_STAR label and any other value picks BUTTON_PRINTER_EPSON, both
     * here and in setprinterModeButtonText.
     */
    var printerMode: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kds_setting_connect_kdt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCompanyName = view.findViewById(R.id.companyName)
        mSalesDate = view.findViewById(R.id.salesDate)
        mStoreName = view.findViewById(R.id.storeNum)
        mVarName = view.findViewById(R.id.varNum)
        mAddressName = view.findViewById(R.id.address)

        mUseSwitchcookingstatus = view.findViewById(R.id.switch_cooking_status)
        textcookingstatus = view.findViewById(R.id.tv_cooking_status)
        mUseSwitchsingletap = view.findViewById(R.id.switch_singletap_status)
        textsingletap = view.findViewById(R.id.tv_singletap_status)
        mUseSwitchprinter = view.findViewById(R.id.switch_printer_status)
        textprinter = view.findViewById(R.id.tv_printer_status)
        mUseSwitchdeshapsettingstatus = view.findViewById(R.id.switch_deshap_setting_status)
        textprinterdeshapsettingstatus = view.findViewById(R.id.tv_deshap_setting_status)

        stPosIp1Root = view.findViewById(R.id.setkdtip)
        stPosIp1     = view.findViewById(R.id.kdtipinput)
        stPosIp2Root = view.findViewById(R.id.setprinterip)
        stPosIp2     = view.findViewById(R.id.printeripinput)

        mConnectCheckButton     = view.findViewById(R.id.connectButton)
        mConnectprinterCheckButton = view.findViewById(R.id.printerconnectButton)
        mSelectPrinterButton        = view.findViewById(R.id.selectprinterButton)

        mConnectCheckButton?.let {
            it.setSafeClickListener {
                listener?.onConnectOpenInf()
            }
        }
        mConnectprinterCheckButton?.let {
            it.setSafeClickListener {
                listener?.onPrinterInf()
            }
        }

        mSelectPrinterButton?.let {
            // Reads printerMode only once, when the view is built; later mode changes need
            // setprinterModeButtonText.
            if (printerMode == 0){
                it.text = getString(R.string.BEFORE_PRINTER_STAR)
            }else{
                it.text = getString(R.string.BUTTON_PRINTER_EPSON)
            }

            it.setSafeClickListener {
                listener?.onSelectPrinter()
            }
        }


        val kdtIpParts = kdtip.split(".")
        val printerIpParts = printerip.split(".")

        // An address with fewer than three parts (kdtip is empty until set) shows as "none".
        if (kdtip != "none" && kdtIpParts.size > 2) {

            var sip1 = kdtIpParts[0] + "." + kdtIpParts[1] + "." + kdtIpParts[2] + "."
            stPosIp1Root.text = sip1

            if (kdtIpParts.size > 3){
                sip1 = kdtIpParts[3]
                // A last part of 0 or below shows as blank. A non-numeric last part makes toInt
                // throw NumberFormatException, and an empty one is shown as is.
                if (sip1 != "" && kdtIpParts[3].toInt() <= 0) stPosIp1.text = ""
                else stPosIp1.text = kdtIpParts[3]
            }

            stPosIp1.setSafeClickListener {
                // Index 0 tells the host that the first address was tapped; the printer address
                // uses 1.
                listener?.onCounter(0)
            }

        } else {
            stPosIp1Root.text = "--.--.--.--"
            stPosIp1.visibility = View.GONE

            mConnectCheckButton?.visibility = View.GONE
        }

        // Same parsing as the first address, with index 1 for onCounter and the printer connect
        // button hidden when the address can't be shown.
        if (printerip != "none" && printerIpParts.size > 2) {

            var sip2 = printerIpParts[0] + "." + printerIpParts[1] + "." + printerIpParts[2] + "."
            stPosIp2Root.text = sip2

            if (printerIpParts.size > 3) {
                sip2 = printerIpParts[3]
                if (sip2 != "" && printerIpParts[3].toInt() <= 0) stPosIp2.text = ""
                else stPosIp2.text = printerIpParts[3]
            }

            stPosIp2.setSafeClickListener {
                listener?.onCounter(1)
            }
        } else {
            stPosIp2Root.text = "--.--.--.--"
            stPosIp2.visibility = View.GONE

            mConnectprinterCheckButton?.visibility = View.GONE
        }

        mUseSwitchcookingstatus?.let{
            // The initial state is applied before the listener is attached, so building the screen
            // sends no onSetFlags calls.
            it.isChecked = cookingstatus
            setTextView(textcookingstatus, cookingstatus)

            it.setOnCheckedChangeListener { _, isChecked ->
                cookingstatus = isChecked
                listener?.onSetFlags(0, cookingstatus)
                setTextView(textcookingstatus, cookingstatus)
            }
        }

        mUseSwitchsingletap?.let{
            it.isChecked = singletapmode
            setTextView(textsingletap,singletapmode)
            it.setOnCheckedChangeListener{_, isChecked ->
                singletapmode = isChecked

                listener?.onSetFlags(1, singletapmode)
                setTextView(textsingletap,singletapmode)
            }
        }

        mUseSwitchprinter?.let{
            it.isChecked = printerstatus
            setTextView(textprinter, printerstatus)
            it.setOnCheckedChangeListener{_, isChecked ->
                printerstatus = isChecked

                listener?.onSetFlags(2, printerstatus)
                setTextView(textprinter, printerstatus)

            }

            // Only disables the switch; it doesn't change printerstatus. The deshap listener below
            // turns printing off when the switch is toggled on.
            if (deshapsettingstatus){
                // デシャップ設定が有効な場合、プリンター設定を選択不可にしておく。
                it.isEnabled = false
            }
        }

        mUseSwitchdeshapsettingstatus?.let{
            it.isChecked = deshapsettingstatus
            setTextView(textprinterdeshapsettingstatus, deshapsettingstatus)
            it.setOnCheckedChangeListener{_, isChecked ->
                deshapsettingstatus = isChecked

                // デシャップ設定が有効な場合、プリンター設定を選択不可にしておく。
                mUseSwitchprinter?.let{
                    it.isEnabled = !deshapsettingstatus
                }

                if (deshapsettingstatus){
                    // デシャップ設定が有効な場合、プリンター設定をオフにする
                    printerstatus = false
                    mUseSwitchprinter?.let{
                        // Setting isChecked on a Switch fires its change listener when the state
                        // actually changes. If printing was on, the printer listener above also
                        // sends onSetFlags(2, false), so the host can receive that flag twice.
                        it.isChecked = printerstatus
                    }

                    listener?.onSetFlags(2, printerstatus)
                    setTextView(textprinter, printerstatus)

                }

                // Index 3 is reported after any printer change, so the host learns of the printer
                // flag first.
                listener?.onSetFlags(3, deshapsettingstatus)
                setTextView(textprinterdeshapsettingstatus, deshapsettingstatus)
            }
        }

        // Runs last so the store fields are bound before they are filled.
        SetOpenInf()

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requiring the host Context to implement the interface lets every button and switch talk
        // to it without a cast.
        if (context is OnKdsSettingConnectKdtListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    public interface OnKdsSettingConnectKdtListener {
        fun onConnectOpenInf()
        fun onCounter(no: Int)
        fun onSetFlags(no: Int, bl: Boolean)
        fun onPrinterInf()
        fun onSelectPrinter()

    }

    companion object {
        fun newInstance() = KdsSettingConnectKdt()
    }


    fun SetOpenInf(){
        // With no stored response the views keep whatever they already show; resetSetOpenInf is
        // the way to blank them.
        if(GlobalDataManager.instance.responsegetOpenInfData  == null) return

        mCompanyName?.let{
            it.text = GlobalDataManager.instance.responsegetOpenInfData?.company_name

        }

        mStoreName?.let{
            it.text = GlobalDataManager.instance.responsegetOpenInfData?.store_name
        }

        mSalesDate?.let{
            // business_date is converted from yyyyMMdd to yyyy/MM/dd for display.
            it.text = getNowDate(GlobalDataManager.instance.responsegetOpenInfData?.business_date)
        }

        mVarName?.let{
            it.text = GlobalDataManager.instance.responsegetOpenInfData?.pos_version
        }

        mAddressName?.let{
            it.text = GlobalDataManager.instance.responsegetOpenInfData?.pos_ip_address
        }
    }

    /**
     * Clears the same five views that SetOpenInf fills, without touching the stored response.
     */
    fun resetSetOpenInf(){
        mCompanyName?.let{
            it.text = ""

        }

        mStoreName?.let{
            it.text = ""
        }

        mSalesDate?.let{
            it.text = ""
        }

        mVarName?.let{
            it.text = ""
        }

        mAddressName?.let{
            it.text = ""
        }
    }

    /**
     * Turns a flag into one of two fixed labels, with the first for true; a null view is skipped.
     */
    private fun setTextView(tv: TextView? , bl: Boolean){
        if (bl)
            tv?.setText("使用する　")
        else
            tv?.setText("使用しない")
    }


    fun getNowDate(time: String?): String {
        // Null or empty input returns an empty string instead of reaching the parser.
        if (time == null || time == "") return ""
        val format1 = SimpleDateFormat("yyyyMMdd")
        val format2 = SimpleDateFormat("yyyy/MM/dd")
        // parse throws ParseException when the text doesn't start with a yyyyMMdd value.
        val date1 = format1.parse(time)
        return format2.format(date1!!)
    }

    /**
     * Updates only the button text; printerMode is not changed, so a later rebuild of the view
     * uses the field's old value.
     */
    fun setprinterModeButtonText(mode: Int){
        if (mode == 0){
            mSelectPrinterButton?.text = getString(R.string.BEFORE_PRINTER_STAR)
        }else{
           mSelectPrinterButton?.text = getString(R.string.BUTTON_PRINTER_EPSON)
        }
    }
}
