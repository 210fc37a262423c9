/*
 * Drives a settings screen that swaps two fragments in one container, passes their callbacks into
 * stored address and flag fields, and talks to a terminal over HTTP on port 8182. onCreate reads
 * the "isback" extra to choose which fragment, panels and buttons to show, and SetSelectButton
 * then builds and fills the chosen fragment. onConnectOpenInf stores the terminal's reply in
 * GlobalDataManager. The print test, log upload and disconnect each refuse to run until that reply
 * is present, and disconnect clears it again. Network callbacks arrive off the main thread, so
 * each UI change inside them is posted with runOnUiThread.
 */
package com.drasara.kds_android.Activity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasara.kds_android.R
import com.drasara.kds_android.Activity.base.baseActivity
import com.drasara.kds_android.DataTable.JsonUtil
import com.drasara.kds_android.DataTable.json.print_ids
import com.drasara.kds_android.DataTable.json.print_test_order
import com.drasara.kds_android.DataTable.response.Kd
import com.drasara.kds_android.DataTable.response.ResponseGetOpenInfo
import com.drasara.kds_android.GlobalData.Constants
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.GlobalData.setSafeClickListener
import com.drasara.kds_android.GlobalData.setSafeShortClickListener
import com.drasara.kds_android.UI.FragmentUI.Counter.CommonCounterDialogFragment
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.KdsLayoutSelectKdNo
import com.drasara.kds_android.UI.FragmentUI.SelectPrinterMode.KdsLayoutSelectPrinterMode
import com.drasara.kds_android.UI.FragmentUI.Setting.KdsSettingConnectKdt
import com.drasara.kds_android.UI.FragmentUI.Setting.KdsSettingInfomation
import com.drasara.kds_android.logging.LogUploadTask
import com.drasara.kds_android.logging.Logger
import com.drasara.kds_android.logging.LoggerFactory

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Implements the listener interfaces of both setting fragments, so the fragments hand their button
 * presses and edited values back here. The address and flag fields those handlers read and write
 * (etkdtIp, etPrintIp, printerMode and the status flags) are not declared in this class.
 */
class SettingActivity : baseActivity(), KdsSettingConnectKdt.OnKdsSettingConnectKdtListener,KdsSettingInfomation.OnDialogFragmentInteractionListener {

    var mHomebutton: Button? = null
    var mBackTopbutton: Button? = null
    var mInformationbutton: Button? = null
    var mKdtSettingbutton: Button? = null
    var mLogTrancebutton: Button? = null
    var mdisconnectbutton: Button? = null



    var information: ConstraintLayout?=null
    var kdtseting: ConstraintLayout? = null
    var backtop: ConstraintLayout?=null

    var mKdsSettingInfomation: KdsSettingInfomation? = null
    var mKdsSettingConnectKdt: KdsSettingConnectKdt? = null


    /**
     * Order matters: SetSelectButton highlights the button whose index in this list equals the
     * selected setting constant. The information button is added first and the terminal button
     * second, so the constants must follow that order.
     */
    var mButtons : ArrayList<Button> = arrayListOf()

    /**
     * The device's own IP address, read once in onCreate. getrootIp takes its first three parts as
     * the prefix for every terminal and printer address built on this screen.
     */
    var Ipheader : String =""
    /**
     * Holds the setting constant of the fragment on screen. onCreate sets it to -1 so the first
     * SetSelectButton call is not skipped and finds nothing to remove.
     */
    var mInputNowButton:Int = 0

    /**
     * Prefix for every log line from this screen, recording which screen led here.
     */
    var screenname:String=""
    companion object {

            /**
             * One client in the companion object, shared by every instance of this activity. The
             * interceptor logs full request and response bodies, headers included.
             */
            private val client = OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                .build()

        //ロガー
        internal val logger: Logger = LoggerFactory.getLogger(SettingActivity::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        loadInput()
        initDialogUtil()



        // Must run before any SetSelectButton call, because the address shown in the terminal
        // fragment is built from this prefix.
        Ipheader = getIPAddress()

        mHomebutton = findViewById(R.id.Homebutton)
        mBackTopbutton = findViewById(R.id.backTopbutton)
        mLogTrancebutton = findViewById(R.id.logTrancebutton)
        mdisconnectbutton = findViewById(R.id.disconnectbutton)

        mInformationbutton = findViewById(R.id.informationbutton)
        mKdtSettingbutton = findViewById(R.id.kdtSettingbutton)

        information = findViewById(R.id.information)
        kdtseting = findViewById(R.id.kdtseting)
        backtop = findViewById(R.id.backtop)


        //前画面
        val mIsBack = intent.getSerializableExtra("isback") as Int?
        if(mIsBack==0) {
            screenname = "[TOP→設定画面]"
        }
        else{
            screenname = "[メニュー→設定画面]"
        }
        logger.info(screenname+"[information] : 開始")

        //Homeは遷移する
        mHomebutton?.setSafeClickListener {
            // The animation end calls NextActivity with the same value, so Home returns to the
            // screen that opened this one: 0 goes to the start screen and 1 to the main screen.
            startAnim(mHomebutton!!,mIsBack!!)
        }
        //BacktopはStart画面へ遷移する
        mBackTopbutton?.setSafeClickListener {
            startAnim(mBackTopbutton!!,0)
        }
        //informationは選択画面を変えるだけ
        mInformationbutton?.setSafeShortClickListener {
            SetSelectButton(Constants.SETTING_INFORMATION)
        }
        //kdtSettingは選択画面を変えるだけ
        mKdtSettingbutton?.setSafeShortClickListener {
            SetSelectButton(Constants.SETTING_KDT_SETTING)
        }
        //ログアップロード
        mLogTrancebutton?.setSafeShortClickListener {

            UpLoadLog()
        }


        // Only buttons found in the layout are added, which keeps the indices in mButtons lined up
        // with the setting constants.
        if(mInformationbutton!=null) mButtons.add(mInformationbutton!!)
        if(mKdtSettingbutton!=null) mButtons.add(mKdtSettingbutton!!)

        mInputNowButton = -1

        //TOPから来た場合はKDT設定を表示
        if(mIsBack==0)
        {
            // From the top screen only the terminal settings are offered. The information panel
            // and the back-to-top panel are hidden, and the disconnect button gets its handler
            // only on this path.
            SetSelectButton(Constants.SETTING_KDT_SETTING)
            information?.visibility = View.GONE
            backtop?.visibility = View.GONE

            //切断ボタン
            mdisconnectbutton?.setSafeShortClickListener {
                disconnect()
            }

        }else{
            // From the menu, the terminal panel is hidden and the disconnect button is hidden and
            // given no click handler.
            SetSelectButton(Constants.SETTING_INFORMATION)
            kdtseting?.visibility = View.GONE
            mdisconnectbutton?.visibility = View.GONE

        }

        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // for a moment and then hide them again.
        val decorView: View = getWindow().getDecorView()
        // バーを隠す
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    override fun onRestart() {
        super.onRestart()
        // The same flags are set again when the activity comes back from being stopped, so the
        // bars stay hidden after a return.
        val decorView: View = getWindow().getDecorView()
        // バーを隠す
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    public fun startAnim(button:Button,acno:Int){

        //遷移する
        var animator : Animator = AnimatorInflater.loadAnimator(this,R.animator.wait_ripple)
        animator.setTarget(button)
        // The listener is added after start(). Navigation happens only when the animation ends,
        // and a cancelled animation does nothing.
        animator.start()

        animator.addListener(object:Animator.AnimatorListener{

            override fun onAnimationEnd(animation: Animator) {

                NextActivity(acno)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {



            }
        })
    }

    /**
     * 1 opens the main screen. 0 saves the inputs and then opens the start screen. Any other value
     * only finishes this activity. SINGLE_TOP reuses the target screen if it is already on top of
     * the back stack.
     */
    private fun NextActivity(i:Int){
        if(i==1) {
            //遷移する。
            val mainintent = Intent(this, MainActivity::class.java)
            mainintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(mainintent)
        }
        else if(i==0) {

            // The save happens only on the way back to the start screen; leaving for the main
            // screen does not save.
            saveInput()
            val mainintent = Intent(this, StartActivity::class.java)
            mainintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(mainintent)
        }
        finish()
    }



    /**
     * Replaces the fragment in R.id.menuDisplayLayout with the one for buttonNO. The remove and
     * the add go into one transaction, which is committed at the end.
     */
    fun SetSelectButton(buttonNO:Int){
        //選択済みのボタンと同じ場合は処理しない
        if(buttonNO==mInputNowButton) return



        //選択ボタンの切り替え
        val trn = this.supportFragmentManager.beginTransaction()
        // Removes the fragment that is on screen now and drops its reference, so the branch below
        // always builds a new instance instead of adding back the old one.
        when (mInputNowButton) {

            Constants.SETTING_INFORMATION -> {
                if(mKdsSettingInfomation!=null) {
                    trn.remove(mKdsSettingInfomation!!)
                }
                mKdsSettingInfomation = null
            }
            Constants.SETTING_KDT_SETTING -> {
                if(mKdsSettingConnectKdt!=null){
                    trn.remove(mKdsSettingConnectKdt!!)
                }
                mKdsSettingConnectKdt= null
            }
            else -> {

            }
        }

        mInputNowButton = buttonNO

        // The chosen button is disabled and tinted, and every other button is enabled with a white
        // background. Example: with mButtons = [information, terminal] and mInputNowButton equal
        // to 1, the terminal button is disabled and the information button is enabled.
        for(i in 0..( mButtons.size-1)){
            if(mInputNowButton!=i) {
                //有効に
                mButtons[i].isEnabled = true
                mButtons[i].setBackgroundColor(Color.parseColor("#FFFFFF"))
            }else{
                //無効に
                mButtons[i].isEnabled = false
                mButtons[i].setBackgroundColor(Color.parseColor("#FCEEB5"))
            }
        }


        when (mInputNowButton) {

            Constants.SETTING_INFORMATION -> {
                if(mKdsSettingInfomation==null){
                    mKdsSettingInfomation = KdsSettingInfomation.newInstance()
                }
                if(mKdsSettingInfomation!=null){
                    trn.add(R.id.menuDisplayLayout,mKdsSettingInfomation!!)
                }
            }

            Constants.SETTING_KDT_SETTING -> {
                if(mKdsSettingConnectKdt==null){
                    mKdsSettingConnectKdt = KdsSettingConnectKdt.newInstance()
                }
                if(mKdsSettingConnectKdt!=null) {
                    val inputIP:String=getrootIp()
                    if (etkdtIp=="" || inputIP=="none")
                    {
                        mKdsSettingConnectKdt!!.kdtip = inputIP//ここに入力した情報を与える。
                    }
                    else
                    {
                        var atstr :List<String> = etkdtIp.split(".")
                        mKdsSettingConnectKdt!!.kdtip = inputIP+atstr[3]//ここに入力した情報を与える。

                    }

                    if (etPrintIp=="" || inputIP=="none"){
                        mKdsSettingConnectKdt!!.printerip = inputIP//ここに入力した情報を与える。
                    }
                    else
                    {
                        var atstr :List<String> = etPrintIp.split(".")
                        mKdsSettingConnectKdt!!.printerip = inputIP+atstr[3]//ここに入力した情報を与える。
                    }
                    // These flags are copied into the fragment before it is added, so its first
                    // layout shows the current values.
                    mKdsSettingConnectKdt!!.cookingstatus = cookingstatusFlag
                    mKdsSettingConnectKdt!!.singletapmode = singletapmode

                    mKdsSettingConnectKdt!!.printerstatus = printerFlag
                    mKdsSettingConnectKdt!!.deshapsettingstatus = deshapsettingstatusFlag
                    mKdsSettingConnectKdt!!.printerMode = printerMode

                    // Only the fragment's copy is turned off. printerFlag in this activity keeps
                    // its value until onSetFlags changes it.
                    if(mKdsSettingConnectKdt!!.deshapsettingstatus){
                        //食器毎設定ONの場合は印刷チェックをOFFにする
                        mKdsSettingConnectKdt!!.printerstatus = false
                    }
                    trn.add(R.id.menuDisplayLayout, mKdsSettingConnectKdt!!)

                }


            }



            else -> {

            }
        }
        // commitNow runs the transaction straight away, so the new fragment is attached by the
        // time this method returns.
        trn.commitNow()
    }
    fun getrootIp():String{
        if(Ipheader=="")
        {
            return "none"
        }
        if(Ipheader.length>3) {
            var atstr: List<String> = Ipheader.split(".")

            return atstr[0] + "." + atstr[1] + "." + atstr[2] +"."
        }
        return "none"
    }

    /**
     * The request needs a stored terminal address with at least four dot-separated parts, and a
     * last part that is a number no greater than 255. Otherwise it is stopped with a dialog before
     * any network call.
     */
    override fun onConnectOpenInf() {
        var atstr :List<String> = etkdtIp.split(".")
        if(etkdtIp==""||atstr.size<4){
            showConfirmDialog("注意","ターミナルのIPが設定されていません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})

            return
        }
        // A last part that is not a number becomes Int.MAX_VALUE and fails this test. Example:
        // 192.168.1.ab is refused, and so is 192.168.1.300.
        if((atstr[3].toIntOrNull() ?: Int.MAX_VALUE)>255)
        {
            showConfirmDialog("注意","ターミナルのIPアドレスを\nご確認ください。",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }
        logger.info(screenname+"[request] onConnectOpenInf http://${etkdtIp}:8182/kdt/get_open_info　 kds_id :${etUUID} kds_version :${getVersionName()} kds_address:${getIPAddress()} kds_dishup_flag : kds_dishup_flag : ${deshapsettingstatusFlag}"  )
        // The progress bar is shown here and hidden in both callbacks, on success and on failure.
        OnProgressBar(true)
        var request = Request.Builder()
            .url("http://${etkdtIp}:8182/kdt/get_open_info")
            .addHeader("kds_id",etUUID)
            .addHeader("kds_version",getVersionName())
            .addHeader("kds_address",getIPAddress())
            .addHeader("kds_dishup_flag",""+deshapsettingstatusFlag)
            .build()

        // enqueue runs the call off the main thread, and OkHttp runs these callbacks on its own
        // thread, not the UI thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val responseDataString = response.body?.string() ?: ""
                // A reply that fails to parse gives null.
                var Responseopeninf= runCatching { JsonUtil.fromJson(responseDataString, ResponseGetOpenInfo::class.java) }.getOrNull()
                // The parsed reply is stored before it is checked. A null reply or a non-zero
                // result_status shows the server message and clears the stored value again, so
                // only a reply with result_status 0 stays stored.
                GlobalDataManager.getInstance().responsegetOpenInfData =Responseopeninf

                runOnUiThread { OnProgressBar(false) }
                if(GlobalDataManager.getInstance().responsegetOpenInfData?.result_status==null
                    ||GlobalDataManager.getInstance().responsegetOpenInfData?.result_status!=0) {

                    logger.info(screenname+"[response] onConnectOpenInf error")
                    logger.error(screenname+"[response] onConnectOpenInf error　${GlobalDataManager.getInstance().responsegetOpenInfData?.result_status} to ${GlobalDataManager.getInstance().responsegetOpenInfData?.message}")
                    val message = GlobalDataManager.getInstance().responsegetOpenInfData?.message.orEmpty()
                    runOnUiThread {
                        showConfirmDialog(
                            "注意",
                            message,
                            DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                    }

                    GlobalDataManager.getInstance().responsegetOpenInfData = null
                }else {
                    runOnUiThread {

                        // Lets the terminal fragment show the newly stored terminal data. This
                        // runs on the UI thread because it touches views.
                        mKdsSettingConnectKdt?.SetOpenInf()
                        logger.info(screenname+"[response]" + GlobalDataManager.getInstance().responsegetOpenInfData )
                        showConfirmDialog(
                            "確認",
                            "ターミナルに接続しました。",
                            DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                    }

                }

            }

            // Covers transport failures only. An HTTP error status still arrives in onResponse and
            // is judged by result_status.
            override fun onFailure(call: Call, e: IOException) {
                logger.info(screenname+"[onFailure] :エラー")
                logger.error(screenname+"[onFailure] onConnectOpenInf error　$e")

                runOnUiThread {
                    OnProgressBar(false)
                    showConfirmDialog(
                        "注意",
                        "ターミナルとの接続に失敗しました",
                        DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                }
            }
        })

    }

    /**
     * Checks run in this order: terminal address, printer address, then terminal info fetched by
     * onConnectOpenInf. Only when all pass is the progress bar shown.
     */
    override fun onPrinterInf() {

        // All three checks run before the progress bar appears, so a refused request leaves the
        // screen usable without a spinner.
        if(etkdtIp==""){
            showConfirmDialog("注意","ターミナルのIPが設定されていません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }
        if(etPrintIp==""){
            showConfirmDialog("注意","プリンターIPが設定されていません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }
        if(GlobalDataManager.getInstance().responsegetOpenInfData==null)
        {
            showConfirmDialog("注意","ターミナルの情報を取得していません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }
        OnProgressBar(true)



        // The body holds the printer address and a single print_ids entry, labelled "printTest"
        // and tagged with this device's id.
        var printids :MutableList<print_ids> = mutableListOf()

        printids.add(print_ids("printTest",etUUID))
        var printtestorder =  print_test_order(etPrintIp,printids.toList())

        var jsonstr =JsonUtil.toJson(printtestorder)
        logger.info(screenname+"[request] :onPrinterInf http://${etkdtIp}:8182/kdt/print_test　 kds_id :${etUUID} kds_version :${getVersionName()} kds_address:${getIPAddress()} kds_dishup_flag : kds_dishup_flag : ${deshapsettingstatusFlag} print_type :  ${printerMode}" )
        var JSON = "application/json".toMediaType()
        var request = Request.Builder()
            .url("http://${etkdtIp}:8182/kdt/print_test")
            .addHeader("kds_id",etUUID)
            .addHeader("kds_version",getVersionName())
            .addHeader("kds_address",getIPAddress())
            .addHeader("kds_dishup_flag",""+deshapsettingstatusFlag)
            .addHeader("print_type",""+printerMode)
            .post("$jsonstr".toByteArray().toRequestBody(JSON))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val responseDataString = response.body?.string() ?: ""
                // The print test reply is read with the same response type only for result_status
                // and message. It is not stored globally. A reply that fails to parse gives null.
                var Responseopeninf= runCatching { JsonUtil.fromJson(responseDataString, ResponseGetOpenInfo::class.java) }.getOrNull()

                // The progress bar is hidden before the result is judged. A success only logs the
                // raw reply and shows no dialog.
                runOnUiThread { OnProgressBar(false) }
                if(Responseopeninf?.result_status==null
                    ||Responseopeninf.result_status!=0) {

                    logger.info(screenname+"[response] :onPrinterInf error")
                    logger.error(screenname+"[response] onPrinterInf error　${Responseopeninf?.message}")
                    runOnUiThread {
                        showConfirmDialog(
                            "注意",
                            Responseopeninf?.message.orEmpty(),
                            DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                    }

                }else {

                    logger.info(screenname+"[response] ${responseDataString}" )


                }

            }

            // Transport failure leads to the same terminal connection dialog used by
            // onConnectOpenInf.
            override fun onFailure(call: Call, e: IOException) {
                logger.info(screenname+"[onFailure] :エラー")
                logger.error(screenname+"[onFailure] onPrinterInf error　$e")

                runOnUiThread {
                    OnProgressBar(false)
                    showConfirmDialog(
                        "注意",
                        "ターミナルとの接続に失敗しました",
                        DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                }
            }
        })


    }

    /**
     * Maps a fragment toggle index to a field: 0 for cookingstatusFlag, 1 for singletapmode, 2 for
     * printerFlag and 3 for deshapsettingstatusFlag. Any other index is ignored.
     */
    override fun onSetFlags(no:Int,bl: Boolean) {
        when (no) {
            0->{
                cookingstatusFlag = bl

            }
            1->{
                singletapmode = bl
            }
            2->{
                printerFlag = bl
            }
            3->{
                deshapsettingstatusFlag = bl
            }
            else ->{}
        }

    }

    override fun onCounter(no:Int) {




        var title =""
        // 0 edits the terminal address; any other value edits the printer address.
        title = if(no==0)
        {
            "ターミナル　IP入力"

        }
        else{
            "プリンター IP入力"
        }

        var dialog = CommonCounterDialogFragment.newInstance( title, 0)
        // Only the last part of the address is typed in, limited to three digits. The first three
        // parts always come from getrootIp.
        dialog.maxLength = 3
        dialog.listener = object: CommonCounterDialogFragment.EditCountCallback{
            override fun onEditedCount(count: Long) {



                if(no==0)
                {
                    //ここに入力した情報を与える。
                    etkdtIp = getrootIp()+count.toString()
                    if(mKdsSettingConnectKdt!=null){
                        if(count<=0) {
                            mKdsSettingConnectKdt?.stPosIp1?.text = ""
                        }else{
                            mKdsSettingConnectKdt?.stPosIp1?.text = count.toString()
                        }
                    }
                }else{
                    // For the printer, a count of 0 or less clears the stored address, so
                    // onPrinterInf will refuse to run until a new value is entered. Example: count
                    // 7 with prefix 192.168.1. stores 192.168.1.7.
                    if(count<=0){
                        mKdsSettingConnectKdt?.stPosIp2?.text = ""
                        etPrintIp = ""
                    }else{
                    //ここに入力した情報を与える。
                    etPrintIp = getrootIp()+count.toString()
                    if(mKdsSettingConnectKdt!=null) {
                        mKdsSettingConnectKdt?.stPosIp2?.text = count.toString()
                    }
                    }
                }

                dismissDialog()
            }
        }
        showDialog(dialog)
    }

    override fun onShowDialogSelectKdNo() {

        var title =getString(com.drasara.kds_android.R.string.KDS_CONNECT_TILE)
        var dialog = KdsLayoutSelectKdNo.newInstance( title)
        dialog.listener = object : KdsLayoutSelectKdNo.LayoutSelectKdNoCallback{
            override fun onCloseCallback() {
                dismissDialog()
            }

            override fun onSelectKdNo(kd: Int) {
                // The chosen number is kept in GlobalDataManager, and the information fragment
                // refreshes to show it.
                GlobalDataManager.getInstance().mConnectKDNO =kd
                if(mKdsSettingInfomation!=null){
                    mKdsSettingInfomation?.UpDate()

                }

                var kds_list:List<Kd>? =GlobalDataManager.getInstance().responsegetOpenInfData?.kd_list
                if(kds_list!=null){

                    // The selected number is used as an index into kd_list, so it must be a valid
                    // position in that list. This logging step runs only when open info has been
                    // fetched.
                    var selectkdname:String = "("+kds_list[GlobalDataManager.getInstance().mConnectKDNO].kd_number.toString()+")" +kds_list[GlobalDataManager.getInstance().mConnectKDNO].name
                    logger.info(screenname+"[information] select KdNo : $selectkdname")

                }

                dismissDialog()
            }
        }

        showDialog(dialog)
    }

    override fun onSelectPrinter() {
        var title =getString(com.drasara.kds_android.R.string.TOP_PRINTER_NODE_TITLE)
        var dialog = KdsLayoutSelectPrinterMode.newInstance( title,printerMode)
        dialog.listener = object : KdsLayoutSelectPrinterMode.LayoutSelectPrinterModeCallback{
            override fun onCloseCallback() {
                dismissDialog()
            }

            // The mode is stored and shown on the fragment's button, but the dialog stays open
            // until its close callback fires.
            override fun onSelectPrinterMode(mod: Int) {

                printerMode = mod
                mKdsSettingConnectKdt?.setprinterModeButtonText(printerMode)
            }


        }

        showDialog(dialog)
    }

    /**
     * Needs the stored terminal reply, because the upload target and the company, store and
     * business date values all come from it.
     */
    fun UpLoadLog() {
        if (GlobalDataManager.getInstance().responsegetOpenInfData == null) {
            showConfirmDialog(
                "注意",
                "ターミナルの情報を取得していません",
                DialogInterface.OnClickListener { _, _ -> dismissDialog() })
            return
        }

        OnProgressBar(true)
        // The task runs on the shared thread pool executor, so it can run alongside other
        // AsyncTasks. Its result callback posts back to the UI thread before it touches the
        // progress bar or shows a dialog.
        LogUploadTask(
            this,
            GlobalDataManager.getInstance().responsegetOpenInfData?.hq_ip_address!!,
            GlobalDataManager.getInstance().responsegetOpenInfData?.company_code!!,
            GlobalDataManager.getInstance().responsegetOpenInfData?.store_code!!,
            GlobalDataManager.getInstance().responsegetOpenInfData?.business_date!!,
            etUUID,
            false
        ) { result ->
            runOnUiThread {
                OnProgressBar(false)
                if (result) {
                    showConfirmDialog(
                        "確認",
                        "アップロード成功",
                        DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                } else {
                    showConfirmDialog(
                        "注意",
                        "アップロード失敗",
                        DialogInterface.OnClickListener { _, _ -> dismissDialog() })
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    /**
     * Reachable only when the screen was opened from the top screen, because the disconnect button
     * gets its click handler only on that path.
     */
    fun disconnect(){

        if(etkdtIp==""){
            showConfirmDialog("注意","ターミナルのIPが設定されていません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }


        if(GlobalDataManager.getInstance().responsegetOpenInfData==null)
        {
            showConfirmDialog("注意","ターミナルの情報を取得していません",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
            return
        }
        OnProgressBar(true)

        logger.info(screenname+"[request] : disconnect_kds http://${etkdtIp}:8182/kdt/disconnect_kds　 kds_id :${etUUID} kds_version :${getVersionName()} " )
        var JSON = "application/json".toMediaType()
        var request = Request.Builder()
            .url("http://${etkdtIp}:8182/kdt/disconnect_kds")
            .addHeader("kds_id",etUUID)
            .addHeader("kds_version",getVersionName())
            .post("disconnect_kds".toByteArray(Charsets.UTF_8).toRequestBody(JSON))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val responseDataString = response.body?.string() ?: ""

                // Any HTTP response counts as disconnected, whatever its status or body, and the
                // stored reply is dropped. This makes the print test and log upload refuse to run
                // until a new connect.
                GlobalDataManager.getInstance().responsegetOpenInfData = null
                runOnUiThread {

                    // Clears the terminal data the fragment showed after SetOpenInf.
                    mKdsSettingConnectKdt?.resetSetOpenInf()
                    logger.info(screenname+"[Response] : ${responseDataString}")
                    OnProgressBar(false)
                    showConfirmDialog("確認","ターミナルとの接続を解除しました。",DialogInterface.OnClickListener { _, _ -> dismissDialog()})

                }

            }

            // After a transport failure the stored terminal reply is kept, so the screen still
            // counts as connected.
            override fun onFailure(call: Call, e: IOException) {
                logger.info(screenname+"[onFailure] :エラー")
                logger.error(screenname+"[onFailure] disconnect_kds error　$e" )

                runOnUiThread {
                    OnProgressBar(false)
                    showConfirmDialog("注意","ターミナルとの接続に失敗しました。",DialogInterface.OnClickListener { _, _ -> dismissDialog()})
                }
            }
        })

    }
}
