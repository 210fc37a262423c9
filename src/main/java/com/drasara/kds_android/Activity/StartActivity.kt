/*
 * Runs the start screen. onCreate hides one of the two logos by build flavor, then gates
 * Initializa behind the fine-location permission, so the date label, the buttons, the version and
 * SSID labels and the UUID setup wait until the permission is granted (or the device is below M).
 * The start button calls OnGetOpenInfo. It checks the terminal address, fetches open info over
 * HTTP on port 8182 and stores the parsed response in GlobalDataManager. On success, makeDialogInf
 * shows a KD selection dialog, and choosing a KD copies settings into GlobalDataManager, runs
 * LogUploadTask and, in its callback, moves to MainActivity.
 */
package com.drasara.kds_android.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.drasara.kds_android.Activity.base.baseActivity
import com.drasara.kds_android.BuildConfig
import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.response.ResponseGetOpenInfo
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.R
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.KdsLayoutSelectKdNo
import com.drasara.kds_android.logging.LogUploadTask
import com.drasara.kds_android.logging.Logger
import com.drasara.kds_android.logging.LoggerFactory

import java.io.IOException
import java.util.Calendar
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class StartActivity : baseActivity() {
    private var logoimage: ImageView? = null
    private var logotext: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        logoimage = findViewById(R.id.apptile);
        logotext = findViewById(R.id.usenlogo);

        // loadInput is called before doCheckPermission, so it has run by the time Initializa reads
        // and may assign etUUID.
        loadInput()
        // Flavor "KdsPos" keeps the image logo and hides the text logo; every other flavor hides
        // the image instead.
        if(BuildConfig.FLAVOR == "KdsPos"){
            if (logotext != null) {
                logotext!!.setVisibility(View.GONE);
            }
        }else{
            if (logoimage != null) {
                logoimage!!.setVisibility(View.GONE);
            }
        }
        doCheckPermission();

        setHideNavigationBar()
    }

    /**
     * SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking a second
     * one, and finish removes the start screen so Back does not return to it.
     */
    internal fun NextActivity(){
        // Create an Intent to transition to the next activity
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Close the current activity
        finish()
    }

    /**
     * Can be reached from doCheckPermission or from onRequestPermissionsResult, and in a given
     * launch it runs only on the path where the permission is (or already was) granted; until then
     * none of the click listeners below exist.
     */
    fun Initializa() {
        initDialogUtil()

        //--日付取得
        val ca = Calendar.getInstance();
        val nowYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January's 0 becomes 1.
        val nowMonth = ca.get(Calendar.MONTH) + 1;
        val nowDate = ca.get(Calendar.DATE);
        // Parts are not zero-padded, so the fifth of March shows its month as 3 and its day as 5.
        var st = "" + nowYear + "/" + nowMonth + "/" + nowDate
        val sview = findViewById<TextView>(R.id.kdsnowtime)
        sview.setText(st)
        // Passing false makes a successful fetch open the KD selection dialog in makeDialogInf
        // rather than only hiding the progress bar.
        findViewById<Button>(R.id.startButton).setSafeClickListener {
            OnGetOpenInfo(false);
        }

        findViewById<Button>(R.id.connectButton).setSafeClickListener {
            logger.info("[TOP][NextActivity] :　TOP→設定画面")
            val intent1: Intent = Intent(
                applicationContext,
                SettingActivity::class.java
            )
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent1.putExtra("isback", 0)
            startActivity(intent1)
            // The start screen is closed after launching settings, the same way NextActivity
            // closes it.
            finish()
        }

        //サイドメニュー描画
        findViewById<TextView>(R.id.appversion).setText("ver: "+getVersionName());
        findViewById<TextView>(R.id.ssid).setText("(SSID:"+GetSSID()+")");

        // An empty etUUID is treated as a first launch: a random UUID is created and saveInput is
        // called with the new value in place; otherwise the existing value is only logged.
        if (etUUID == "") {
            // 最初の起動時に UUID を生成して保存
            etUUID = UUID.randomUUID().toString()
            logger.info("[TOP][launch] First launch to UUID : "+etUUID)
            saveInput();
        }else{
            logger.info("[TOP][launch] launch to UUID : "+etUUID)
        }
        logger.info("[TOP][launch] kds_version : "+getVersionName())
        logger.info("[TOP][launch] kds_address : "+getIPAddress())
    }

    /**ターミナルから開店情報を取得する*/
    fun OnGetOpenInfo(isdialog:Boolean) {
        // An address with fewer than four parts, such as "10.0.0", takes the outer else branch and
        // shows the "not set" message even though the text is not empty.
        val arry = etkdtIp.split(".");
        // The address must split into at least four dot-separated parts. Only the fourth part is
        // compared with 255 below (a part that is not a number fails too); the other parts are not
        // looked at here.
        if(etkdtIp != "" && arry.size>=4){
            if((arry.get(3).toIntOrNull() ?: Int.MAX_VALUE) <=255) {
                // The progress bar is shown before the request, and each callback path below hides
                // it again.
                OnProgressBar(true);
                logger.info(
                    "[TOP][request] :OnGetOpenInfo " +
                            "http://"+etkdtIp+":8182/kdt/get_open_info" +
                            "　 kds_id :"+etUUID+
                            " kds_version :"+getVersionName()+
                            " kds_address:"+getIPAddress()+
                            " kds_dishup_flag : kds_dishup_flag : "+deshapsettingstatusFlag)

                // The URL is built directly from etkdtIp, and the dishup flag is sent as its
                // toString text.
                val request = Request.Builder()
                    .url("http://"+etkdtIp+":8182/kdt/get_open_info")
                    .addHeader("kds_id", etUUID)
                    .addHeader("kds_version",  getVersionName())
                    .addHeader("kds_address",  getIPAddress())
                    .addHeader("kds_dishup_flag",  deshapsettingstatusFlag.toString())
                    .build()

                // enqueue runs both callbacks on an OkHttp worker thread, so both paths post their
                // progress bar and dialog work through runOnUiThread.
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        logger.info("[TOP][onFailure] :エラー")
                        logger.error("[TOP][onFailure] " + "OnGetOpenInfo error　"+e);
                        runOnUiThread {
                            OnProgressBar(false);
                            showConfirmDialog(
                                "注意", "ターミナルとの接続に失敗しました。",
                                { dialog, whichButton -> dismissDialog() })
                        }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        // A missing body is parsed as blank text, and a body that fails to parse
                        // gives null. The result replaces whatever was stored in GlobalDataManager
                        // before.
                        GlobalDataManager.getInstance().responsegetOpenInfData = runCatching { JsonUtil.fromJson(
                            response.body?.string() ?:"",
                            ResponseGetOpenInfo::class.java
                        ) }.getOrNull()
                        // Failure covers both a body that did not parse (null) and a parsed
                        // response whose result_status is anything but 0.
                        if (GlobalDataManager.getInstance().responsegetOpenInfData == null || GlobalDataManager.getInstance().responsegetOpenInfData?.result_status != 0) {
                            logger.info("[TOP][response] :OnGetOpenInfo error")
                            logger.error("[TOP][response] " + "OnGetOpenInfo error　"+GlobalDataManager.getInstance().responsegetOpenInfData?.result_status+" to "+GlobalDataManager.getInstance().responsegetOpenInfData?.message);
                            // The message is read into a local before the stored response is
                            // cleared at the end of this branch, because the runOnUiThread block
                            // may run only after that clearing; a null response gives an empty
                            // message.
                            val message = GlobalDataManager.getInstance().responsegetOpenInfData?.message.orEmpty()
                            runOnUiThread {
                                OnProgressBar(false);
                                showConfirmDialog(
                                    "注意",
                                    message,
                                    { dialog, whichButton -> dismissDialog() })
                            }
                            // Clearing keeps a failed response out of GlobalDataManager, where
                            // makeDialogInf's selection callback would otherwise read it.
                            GlobalDataManager.getInstance().responsegetOpenInfData = null
                        } else {
                            runOnUiThread {
                                makeDialogInf(isdialog);
                            }
                        }
                    }
                })
            }else{
                // These two warning paths run on the calling thread right away, and no progress
                // bar was shown for them.
                showConfirmDialog(
                    "注意",
                    "ターミナルのIPアドレスを\nご確認ください。",
                    { dialog, whichButton -> dismissDialog() })
            }
        }else{
            showConfirmDialog(
                "注意",
                "ターミナルのIPが設定されていません",
                { dialog, whichButton -> dismissDialog() })
        }
    }

    /**
     * With isdialog true, only the progress bar is hidden and the stored response stays in
     * GlobalDataManager. With false, the KD selection dialog is built and shown, and the progress
     * bar is hidden after showDialog.
     */
    internal fun makeDialogInf(isdialog:Boolean){
        if(isdialog){
            OnProgressBar(false);
        }else{
            val  message: String = this@StartActivity.getString(R.string.KDS_CONNECT_TILE)
            val dialog: KdsLayoutSelectKdNo =
                KdsLayoutSelectKdNo.newInstance(message)

            dialog.listener = object : KdsLayoutSelectKdNo.LayoutSelectKdNoCallback {
                override fun onCloseCallback() {
                    this@StartActivity.dismissDialog()
                }

                override fun onSelectKdNo(kd: Int) {
                    // The chosen kd is kept as mConnectKDNO and is later used as a list index into
                    // kd_list when logging the selection.
                    GlobalDataManager.getInstance().mConnectKDNO = kd
                    GlobalDataManager.getInstance().kdtIpP = etkdtIp
                    GlobalDataManager.getInstance().kdtUUid = etUUID
                    GlobalDataManager.getInstance().printIp = etPrintIp;
                    GlobalDataManager.getInstance().kdiv  = getVersionName();
                    GlobalDataManager.getInstance().myIpaddress = getIPAddress();

                    GlobalDataManager.getInstance().printFlag = printerFlag
                    GlobalDataManager.getInstance().cookingstatusFlag = cookingstatusFlag
                    GlobalDataManager.getInstance().singletapmode = singletapmode
                    // The terminal version text is turned into a number by Checkkdtversion before
                    // it is stored.
                    GlobalDataManager.getInstance().KDTversion = Checkkdtversion(GlobalDataManager.getInstance().responsegetOpenInfData?.kdt_version!!);
                    GlobalDataManager.getInstance().deshapModeFlag = deshapsettingstatusFlag;
                    // The whole response is handed to SetOpenInf after the individual settings
                    // above have been copied.
                    GlobalDataManager.getInstance().SetOpenInf(GlobalDataManager.getInstance().responsegetOpenInfData)

                    // The upload task gets the HQ address, company, store and business date from
                    // the response together with etUUID, and runs on the thread-pool executor.
                    // Whatever value success carries, the trailing lambda logs the configuration
                    // and calls NextActivity.
                    LogUploadTask(
                        this@StartActivity,
                        GlobalDataManager.getInstance().responsegetOpenInfData?.hq_ip_address!!,
                        GlobalDataManager.getInstance().responsegetOpenInfData?.company_code!!,
                        GlobalDataManager.getInstance().responsegetOpenInfData?.store_code!!,
                        GlobalDataManager.getInstance().responsegetOpenInfData?.business_date!!,
                        etUUID,
                        true)
                    { success ->
                        logger.info("[TOP][response]" + GlobalDataManager.getInstance().responsegetOpenInfData)
                        if (GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list != null)
                            // The selected entry is looked up by position, so kd must be a valid
                            // index into kd_list for this log line.
                            logger.info("[TOP][information] select KdNo : (" + GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list!!.get(GlobalDataManager.getInstance().mConnectKDNO).kd_number + ")" + GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list!!.get(GlobalDataManager.getInstance().mConnectKDNO).name)
                        logger.info("[TOP][information] SC version (" + GlobalDataManager.getInstance().responsegetOpenInfData?.kdt_version + ')')
                        logger.info("[TOP][information] 調理ステータス　　　(" + getFlagsText(cookingstatusFlag) + ")")
                        logger.info("[TOP][information] シングルタップ設定(" + getFlagsText(singletapmode) + ")")
                        logger.info("[TOP][information] プリンター印字設定(" + getFlagsText(printerFlag) + ")")
                        logger.info("[TOP][information] ディシャップ設定　　　(" + getFlagsText(deshapsettingstatusFlag) + ")")
                        logger.info("[TOP][information] プリンター設定　　　(" + getprinterText(printerMode) + ")")

                        logger.info("[TOP][NextActivity] : メニュー表示画面")
                        NextActivity()
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            this@StartActivity.showDialog(dialog)
            OnProgressBar(false);
        }
    }

    /**
     * Printer mode 0 maps to one label, and any other value maps to the EPSON label; the result is
     * only used in the log line above.
     */
    fun getprinterText(pri: Int):String{
        if(pri == 0){
            return this@StartActivity.getString(R.string.BEFORE_PRINTER_STAR)
        }else{
            return this@StartActivity.getString(R.string.BUTTON_PRINTER_EPSON)
        }
    }

    //-----------Permission------------
    //-----------Permission------------
    private fun doCheckPermission() {
        //ParmissionCheck セルフパーミッション
        // M 以前
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //セットアップ
            Initializa()
            return
        }
        //権限が許可済みかどうかを判定
        if (checkPermission()) {
            // Already granted: set up immediately. Otherwise request code 1 is used and setup
            // waits for onRequestPermissionsResult; if the user denies, Initializa never runs for
            // this launch.
            Initializa()
        } else {
            //パーミッションの許可を求める
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }
    }

    /**
     * Dots are removed and the rest parsed as one integer: "1.2.3" gives 123, and "1.10" and
     * "11.0" both give 110. Text that still fails to parse, such as "1.2a", gives 100.
     */
    internal fun Checkkdtversion(v:String):Int {
        try {
            return Integer.parseInt(v.replace(".", ""));
        }catch (e:Exception){
            return 100
        }
    }
    /**
     * 位置情報の権限が許可されているか確認する
     */
    private fun checkPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Only request code 1, the one sent by doCheckPermission, is handled. The loop finds the
     * fine-location entry by name, and only a grant calls Initializa.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        //結果の確認
        if (requestCode == 1) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Initializa()
                    }
                }
            }
        }
    }

    /**
     * Turns a setting flag into the Japanese "use" or "do not use" text for the startup log lines.
     */
    fun getFlagsText(bl: Boolean): String {
        if (bl) {
            return "使用する"
        }
        return "使用しない"
    }

    companion object {
        /**
         * The companion holds one client shared by every instance of this screen. At BODY level,
         * the interceptor logs the headers and body of each request and response, including the
         * kds_id header.
         */
        private val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
            .build()
        /**
         * The logger is shared across instances and is used from both the UI thread and the OkHttp
         * callback thread.
         */
        internal val logger: Logger = LoggerFactory.getLogger(StartActivity::class.java)
    }

}
