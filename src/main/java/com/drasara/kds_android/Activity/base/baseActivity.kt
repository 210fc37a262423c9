/*
 * Base Activity that holds the terminal settings its subclasses share, keeps the screen in
 * immersive mode, and wraps dialog handling. saveInput and loadInput persist these settings to and
 * restore them from the default SharedPreferences. The lateinit strings etkdtIp, etPrintIp and
 * etUUID must be assigned before they are read, as loadInput does, or Kotlin throws. Each dialog
 * method creates a DialogUtil on first use, so callers need no setup step. getIPAddress and
 * getVersionName supply values that the upload code sends as request headers.
 */
package com.drasara.kds_android.Activity.base

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.drasara.kds_android.UI.FragmentUI.Dialog.CommonDialogFragment
import com.drasara.kds_android.UI.FragmentUI.Dialog.DialogUtil
import com.drasara.kds_android.UI.FragmentUI.Dialog.kdsProgressBar
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Declared open so that screen activities can extend it and use its settings and helpers directly.
 */
open class baseActivity: AppCompatActivity()  {


    /**
     * Null until the first dialog method runs, which then creates it.
     */
    var dialogUtil: DialogUtil? = null

    //----------------------------------------------------------------------------------------------
    // アプリの設定項目
    //----------------------------------------------------------------------------------------------
    // TERMINAL IP
    lateinit var etkdtIp: String
    lateinit var etPrintIp: String
    /**
     * Sent as the kds_id header, and an empty string after loadInput if it was never saved.
     */
    lateinit var etUUID: String

    // どの画面を表示するか?
    var singletapmode: Boolean = false

    // 制御フラグ
    var printerMode: Int = 0

    var cookingstatusFlag: Boolean = true
    var printerFlag: Boolean = true
    var printerkdprintFlag: Boolean = false
    /**
     * Sent as the kds_dishup_flag header on cooking-status uploads.
     */
    var deshapsettingstatusFlag: Boolean = false

    var mkdsProgressBar: kdsProgressBar? = null

    //----------------------------------------------------------------------------------------------


    protected fun setHideNavigationBar() {
        //ナビゲーションバーを消す処理
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    // With IMMERSIVE_STICKY a swipe reveals the navigation bar only briefly, and
                    // it then hides again on its own.
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }


    override fun onStart() {
        super.onStart()


    }

    override fun onResume() {
        super.onResume()
        // off screen navigation bar
        setHideNavigationBar()


    }

    /**
     * The window regains focus after dialogs or system overlays, which can bring the navigation
     * bar back, so it is hidden here as well as in onResume.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // off screen navigation bar
            setHideNavigationBar()
        }
    }

    protected fun initDialogUtil() {
        // A Handler built with no argument binds to the calling thread's looper, so this must run
        // on a thread that has one, normally the main thread.
        dialogUtil = DialogUtil(Handler())
    }


    /**
     * alignment defaults to Left, and confirmListener may be null.
     */
    fun showConfirmDialog(titleCode: String, message: String, confirmListener: DialogInterface.OnClickListener?,
                                         alignment: CommonDialogFragment.TextAlignment = CommonDialogFragment.TextAlignment.Left) {
        if (dialogUtil == null) {
            initDialogUtil()
        }
        dialogUtil?.showConfirmDialogImmed(supportFragmentManager, titleCode, message, confirmListener, alignment);

    }

    /**
     * true shows the progress dialog, and false dismisses it at once through DialogUtil.
     */
    fun OnProgressBar( isOnOff : Boolean) {
        if(isOnOff)
            createProgressDialogImmed()
        else
            dismissDialogImmed()
    }

    protected fun createProgressDialogImmed() {
        if (dialogUtil == null) {
            initDialogUtil()
        }
        dialogUtil?.createProgressDialogImmed(supportFragmentManager);
    }

    protected fun dismissDialogImmed() {
        if (dialogUtil == null) {
            initDialogUtil()
        }
        dialogUtil?.dismissImmed()
    }
    fun showDialog(dialog: DialogFragment) {
        if(dialogUtil == null ) {
            initDialogUtil()
        }
        dialogUtil?.showDialog(dialog, supportFragmentManager)
    }
    fun dismissDialog() {
        if(dialogUtil == null ) {
            initDialogUtil()
        }
        dialogUtil?.dismiss()
    }

    fun GetSSID(): String {

        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Check if wifi is enabled.
        if (!wifiManager.isWifiEnabled) return ""
        // WifiManager usually returns the SSID wrapped in double quotes, and an empty result here
        // means Wi-Fi is off.
        return wifiManager.connectionInfo.ssid
    }

    fun getIPAddress(): String {
        var ipaddress = ""
        var address = ""
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if (interfaces == null) {
                return "IPアドレス取得できませんでした。" + System.lineSeparator()
            }
            while (interfaces.hasMoreElements()) {
                val network = interfaces.nextElement()
                val addresses = network.getInetAddresses()
                while (addresses.hasMoreElements()) {
                    address += addresses.nextElement().getHostAddress() + System.lineSeparator()
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        val IPs = address.split("\n")
        if (IPs.size > 0)
            for (i in 0..IPs.size - 1) {
                val ip = IPs[i].split(".")
                if (ip.size > 3) {
                    if (!ip[0].equals("127"))
                        ipaddress = ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3]
                }

            }

        return ipaddress
    }

    /**
     * Clears every stored preference first, so any key not written below is lost, and apply then
     * saves the new values asynchronously.
     */
    protected fun saveInput() {

        val spf: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        spf.edit().clear().commit()

        spf.edit()

            .putString("etkdtIp", this.etkdtIp)
            .putString("etPrintIp", this.etPrintIp)
            .putString("etUUID", this.etUUID)
            .putBoolean("cookingstatusFlag", this.cookingstatusFlag)
            .putBoolean("singletapmode", this.singletapmode)
            .putBoolean("printerFlag", this.printerFlag)
            .putBoolean("printerkdprintFlag", this.printerkdprintFlag)
            .putBoolean("deshapsettingstatusFlag", this.deshapsettingstatusFlag)
            .putInt("printerMode", this.printerMode)

            .apply()
        spf.edit().commit()
    }

    protected fun loadInput()
    {
        val spf: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Missing keys default to empty strings, so after this call the lateinit fields are always
        // initialised and the non-null default keeps the !! from throwing.
        this.etkdtIp = spf.getString("etkdtIp", "")!!
        this.etPrintIp = spf.getString("etPrintIp", "")!!

        this.etUUID = spf.getString("etUUID", "")!!

        // These defaults match the field initialisers, so an install with nothing saved behaves
        // like a fresh instance.
        this.cookingstatusFlag = spf.getBoolean("cookingstatusFlag", true)
        this.singletapmode = spf.getBoolean("singletapmode", false)
        this.printerFlag = spf.getBoolean("printerFlag", true)
        this.printerkdprintFlag = spf.getBoolean("printerkdprintFlag", false)
        this.deshapsettingstatusFlag = spf.getBoolean("deshapsettingstatusFlag", false)
        this.printerMode = spf.getInt("printerMode", 0)
    }
    fun getVersionName(): String {
        var versionName: String
        try {
            // Falls back to an empty string if the package lookup fails, and the result is sent as
            // the kds_version header.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }

        return versionName
    }


}
