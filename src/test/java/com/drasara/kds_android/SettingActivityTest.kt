/*
 * Drives SettingActivity against AppTest's fake terminal, either from the start screen's terminal
 * panel or from the main screen's information panel. The helpers open the screen, read a
 * TextView's text, click a button and then read and confirm the dialog that follows, or type
 * digits through the number-pad dialog. The tests cover stored addresses, switches and printer
 * mode, the connect and printer checks, disconnect, changing KD, log upload and the state kept
 * across recreation. Some checks depend on the terminal info that a successful connect stores, so
 * the order of clicks inside a test matters.
 */
package com.drasara.kds_android

import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.drasara.kds_android.Activity.MainActivity
import com.drasara.kds_android.Activity.SettingActivity
import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.Counter.CommonCounterDialogFragment
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.kdsKdNoButton
import com.drasara.kds_android.UI.FragmentUI.SelectPrinterMode.KdsSelectPrinterModeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SettingActivityTest : AppTest() {

    /** The settings screen opened from the start screen (its terminal panel). */
    private fun fromTop(): SettingActivity {
        val start = launch()
        click(start.findViewById<Button>(R.id.connectButton))
        // next returns the activity started by start, here the settings screen.
        return next(start)
    }

    private fun text(settings: SettingActivity, id: Int) = settings.findViewById<TextView>(id).text.toString()

    private fun dialogAfter(settings: SettingActivity, button: Int): String {
        click(settings.findViewById<Button>(button))
        idleUntil { dialogMessage(settings) != null }
        // The message is read before confirmDialog runs, because also() runs after the value is
        // taken, so the dialog is gone when the next step starts.
        return dialogMessage(settings)!!.also { confirmDialog(settings) }
    }

    private fun type(settings: SettingActivity, field: Int, vararg keys: Int) {
        click(settings.findViewById<TextView>(field))
        // single() fails if the pad was not opened, or if an earlier pad is still attached.
        val pad = fragments(settings).filterIsInstance<CommonCounterDialogFragment>().single()
        keys.forEach { click(pad.requireView().findViewById<TextView>(it)) }
        click(pad.requireView().findViewById<Button>(R.id.sr_common_counter_btn_confirm))
    }

    @Test
    fun theNumberPadStoresTheLastPartAfterTheDevicePrefix() {
        val settings = fromTop()
        val prefix = settings.getrootIp()
        type(settings, R.id.kdtipinput, R.id.sr_number_inputter_btn2, R.id.sr_number_inputter_btn5)
        // The stored address is the device prefix from getrootIp with the typed digits appended,
        // while the field shows only the typed part.
        assertEquals(prefix + "25", settings.etkdtIp)
        assertEquals("25", text(settings, R.id.kdtipinput))

        type(settings, R.id.printeripinput, R.id.sr_number_inputter_btn7)
        assertEquals(prefix + "7", settings.etPrintIp)
        // Entering a lone 0 clears both the stored address and the field to "".
        type(settings, R.id.printeripinput, R.id.sr_number_inputter_btn0)
        assertEquals("", settings.etPrintIp)
        assertEquals("", text(settings, R.id.printeripinput))
    }

    @Test
    fun switchesAndPrinterModeAreSavedOnTheWayBack() {
        val settings = fromTop()
        // Each of the three switches is flipped once from its starting value.
        for (id in listOf(R.id.switch_cooking_status, R.id.switch_singletap_status, R.id.switch_deshap_setting_status)) {
            click(settings.findViewById<Switch>(id))
        }
        click(settings.findViewById<Button>(R.id.selectprinterButton))
        val modes = fragments(settings).filterIsInstance<KdsSelectPrinterModeDialog>().single()
        click(modes.requireView().findViewById<Button>(R.id.cookingbutton2))
        // The button label changes to the name of the chosen printer.
        assertEquals("Epson", text(settings, R.id.selectprinterButton))

        // Home goes back to the start screen it came from, saving as Back to top does.
        click(settings.findViewById<Button>(R.id.Homebutton))
        val start = next<StartActivity>(settings)
        // The start screen reads back the saved switches and printer mode; printerMode 1 comes
        // from the second printer button.
        assertEquals(listOf(false, true, false, true, 1),
            listOf(start.cookingstatusFlag, start.singletapmode, start.printerFlag, start.deshapsettingstatusFlag, start.printerMode))
    }

    @Test
    fun theConnectCheckShowsTheTerminalOrItsError() {
        val settings = fromTop()
        // A successful connect fills the terminal panel with the company, store, version and
        // address from the terminal.
        assertEquals("ターミナルに接続しました。", dialogAfter(settings, R.id.connectButton))
        assertEquals(listOf("ドラサラ食堂株式会社", "ドラサラ食堂 本店", "3.2.0", "127.0.0.1"),
            listOf(R.id.companyName, R.id.storeNum, R.id.varNum, R.id.address).map { text(settings, it) })
        // The sales date is shown zero-padded as year/month/day.
        assertTrue(text(settings, R.id.salesDate).matches(Regex("""\d{4}/\d\d/\d\d""")))

        terminal.storeOpen = false
        // Then come, in turn: the store is not open, the terminal is stopped, and status 5 with an
        // empty message.
        assertEquals("開店処理が行われていません", dialogAfter(settings, R.id.connectButton))
        terminal.stop()
        try {
            assertEquals("ターミナルとの接続に失敗しました", dialogAfter(settings, R.id.connectButton))
        } finally {
            terminal.start()
        }
        answering("/kdt/get_open_info", """{"result_status":5}""") { assertEquals("", dialogAfter(settings, R.id.connectButton)) }
        // A last part of 256 and a trailing dot both fail the address check before any request is
        // made.
        settings.etkdtIp = "127.0.0.256"
        assertEquals("ターミナルのIPアドレスを\nご確認ください。", dialogAfter(settings, R.id.connectButton))
        settings.etkdtIp = "127.0.0."
        assertEquals("ターミナルのIPアドレスを\nご確認ください。", dialogAfter(settings, R.id.connectButton))
        settings.etkdtIp = ""
        // An empty address has its own message.
        assertEquals("ターミナルのIPが設定されていません", dialogAfter(settings, R.id.connectButton))
    }

    @Test
    fun thePrinterTestChecksThenPostsToTheTerminal() {
        val settings = fromTop()
        // The printer test checks, in order, the printer address, then the terminal info, and only
        // then posts to the terminal.
        assertEquals("プリンターIPが設定されていません", dialogAfter(settings, R.id.printerconnectButton))
        settings.etPrintIp = "127.0.0.1"
        assertEquals("ターミナルの情報を取得していません", dialogAfter(settings, R.id.printerconnectButton))
        // A successful connect stores the terminal info that the printer test needs.
        dialogAfter(settings, R.id.connectButton)

        click(settings.findViewById<Button>(R.id.printerconnectButton))
        idleUntil { terminal.printJobs.isNotEmpty() }
        val job = terminal.printJobs.single()
        // The job carries the print_test route, the printer address and one key, printTest.
        assertEquals(listOf("print_test", "127.0.0.1", "printTest"), listOf(job.route, job.printerIp, job.keys.single()))
        answering("/kdt/print_test", """{"result_status":5}""") { assertEquals("", dialogAfter(settings, R.id.printerconnectButton)) }
        // With the terminal address cleared, the test stops at the address check even though the
        // terminal info is still held.
        settings.etkdtIp = ""
        assertEquals("ターミナルのIPが設定されていません", dialogAfter(settings, R.id.printerconnectButton))
    }

    @Test
    fun disconnectClearsTheTerminalInfo() {
        val settings = fromTop()
        dialogAfter(settings, R.id.connectButton)
        assertEquals("ターミナルとの接続を解除しました。", dialogAfter(settings, R.id.disconnectbutton))

        // The disconnect request carries this device's UUID as its kds id.
        assertEquals(listOf(settings.etUUID), terminal.disconnects.map { it.kdsId })
        assertNull(GlobalDataManager.getInstance().responsegetOpenInfData)
        assertEquals("", text(settings, R.id.companyName))
    }

    @Test
    fun theInformationPanelChangesTheKdAndHomeGoesBack() {
        val main = openMain()
        // Waits until no request or UI update is running, so the settings button is not clicked
        // mid-poll.
        idleUntil { !GlobalDataManager.getInstance().isNetworkConnect && !GlobalDataManager.getInstance().onUIupdateFlag }
        click(main.findViewById<Button>(R.id.SettingButton))
        idleUntil { main.isFinishing }
        val settings = next<SettingActivity>(main)
        assertEquals(listOf("(1)キッチン", "127.0.0.1", settings.etUUID, "ドラサラ食堂 本店"),
            listOf(R.id.kdsNum, R.id.terminalNum, R.id.deviceNum, R.id.storeNum).map { text(settings, it) })

        click(settings.findViewById<Button>(R.id.SelectKDSButton))
        // Index 1 is the second KD button, the drinks one.
        val drinks = fragments(settings).filterIsInstance<kdsKdNoButton>()[1]
        click(drinks.requireView().findViewById<Button>(R.id.buttonKd01))
        assertEquals("(2)ドリンク", text(settings, R.id.kdsNum))

        click(settings.findViewById<Button>(R.id.Homebutton))
        val back = next<MainActivity>(settings)
        assertEquals("(2)ドリンク", back.findViewById<TextView>(R.id.beforecookinglabel).text.toString())
    }

    @Test
    fun logUploadSendsTheZippedLogs() {
        // Upload is refused before the terminal info has been fetched by a connect or by the main
        // screen.
        assertEquals("ターミナルの情報を取得していません", dialogAfter(fromTop(), R.id.logTrancebutton))

        val main = openMain()
        idleUntil { !GlobalDataManager.getInstance().isNetworkConnect && !GlobalDataManager.getInstance().onUIupdateFlag }
        click(main.findViewById<Button>(R.id.SettingButton))
        idleUntil { main.isFinishing }
        val settings = next<SettingActivity>(main)
        // Both log files are written before the upload, and each is expected to reach the terminal
        // as its own zip.
        File(app.filesDir, "logs").mkdirs()
        File(app.filesDir, "logs/kds_all.log").writeText("all\n")
        File(app.filesDir, "logs/kds_error.log").writeText("error\n")

        click(settings.findViewById<Button>(R.id.logTrancebutton))
        idleUntil { dialogMessage(settings) != null }
        assertEquals("アップロード成功", dialogMessage(settings))
        val names = terminal.uploads.map { it.fileName }
        assertTrue(names.any { it.contains("kds_all.log") && it.endsWith(".zip") })
        assertTrue(names.any { it.contains("kds_error.log") && it.endsWith(".zip") })
    }

    @Test
    fun theTerminalPanelAndItsNumberPadComeBackAfterRecreation() {
        val settings = fromTop()
        click(settings.findViewById<TextView>(R.id.kdtipinput))
        // Recreation must bring back the number pad that was open, still able to take input.
        val again = recreate(settings)
        val pad = fragments(again).filterIsInstance<CommonCounterDialogFragment>().single()
        click(pad.requireView().findViewById<TextView>(R.id.sr_number_inputter_btn7))
        assertEquals("7", pad.requireView().findViewById<TextView>(R.id.sr_common_counter_tv_count).text.toString())
    }
}
