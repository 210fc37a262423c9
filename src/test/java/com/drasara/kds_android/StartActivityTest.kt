/*
 * Drives StartActivity through AppTest. It checks what launch shows and stores, the wait for
 * location permission, opening the main screen with a chosen KD, the dialog for each start error,
 * the settings entry, the KD picker after recreation, and the dialog helper. Terminal settings go
 * into prefs and must be committed before launch so the activity reads them. The startError helper
 * launches a fresh activity for each case and returns the message of the dialog that the start
 * button produces.
 */
package com.drasara.kds_android

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.drasara.kds_android.Activity.SettingActivity
import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.Dialog.CommonDialogFragment
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.KdsLayoutSelectKdNo
import com.drasara.kds_android.UI.FragmentUI.SelectKdNo.kdsKdNoButton
import com.drasara.kds_android.UI.FragmentUI.Setting.KdsSettingConnectKdt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class StartActivityTest : AppTest() {

    @Test
    fun launchShowsTodayVersionSsidAndKeepsTheUuid() {
        val activity = launch()

        val c = Calendar.getInstance()
        // Calendar.DATE gives the same field as DAY_OF_MONTH, and the month gets +1 because
        // Calendar months start at 0.
        val today = "${c.get(Calendar.YEAR)}/${c.get(Calendar.MONTH) + 1}/${c.get(Calendar.DATE)}"
        assertEquals(today, activity.findViewById<TextView>(R.id.kdsnowtime).text.toString())
        assertEquals("ver: 1.6.0", activity.findViewById<TextView>(R.id.appversion).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.ssid).text.startsWith("(SSID:"))
        // A UUID is created and saved on the first launch; the second launch must keep the same
        // value rather than make a new one.
        val uuid = prefs.getString("etUUID", "")!!
        assertNotEquals("", uuid)

        launch()
        assertEquals(uuid, prefs.getString("etUUID", ""))
    }

    @Test
    fun setupWaitsForTheLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = launch()
        // With the permission denied, setup has not run, so the version label is still empty.
        assertEquals("", activity.findViewById<TextView>(R.id.appversion).text.toString())
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The result is delivered by hand once the permission is granted, and setup then fills in
        // the version.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("ver: 1.6.0", activity.findViewById<TextView>(R.id.appversion).text.toString())
    }

    @Test
    fun startPicksAKdAndOpensTheMainScreen() {
        // openMain(1) picks the second KD, the drinks one, and the terminal address is copied into
        // the manager.
        val main = openMain(1)
        assertEquals("(2)ドリンク", main.findViewById<TextView>(R.id.beforecookinglabel).text.toString())
        assertEquals("127.0.0.1", GlobalDataManager.getInstance().kdtIpP)
    }

    @Test
    fun startErrorsShowTheirDialogs() {
        // commit() writes the preference before the next launch reads it.
        prefs.edit().putString("etkdtIp", "").commit()
        assertEquals("ターミナルのIPが設定されていません", startError())

        prefs.edit().putString("etkdtIp", "127.0.0.256").commit()
        // A last part over 255 and a trailing dot are both rejected by the address check.
        assertEquals("ターミナルのIPアドレスを\nご確認ください。", startError())
        prefs.edit().putString("etkdtIp", "127.0.0.").commit()
        assertEquals("ターミナルのIPアドレスを\nご確認ください。", startError())

        prefs.edit().putString("etkdtIp", "127.0.0.1").commit()
        terminal.storeOpen = false
        assertEquals("開店処理が行われていません", startError())
        // An HTML reply is not a valid result, and it yields a dialog with an empty message.
        answering("/kdt/get_open_info", "<html></html>") { assertEquals("", startError()) }

        terminal.stop()
        try {
            // The stopped-terminal message here ends with 。, and the terminal is restarted even if
            // the assert fails.
            assertEquals("ターミナルとの接続に失敗しました。", startError())
        } finally {
            terminal.start()
        }
    }

    @Test
    fun settingsButtonOpensTheTerminalPanel() {
        val activity = launch()
        click(activity.findViewById<Button>(R.id.connectButton))

        val settings = next<SettingActivity>(activity)
        assertNotNull(settings.supportFragmentManager.fragments.filterIsInstance<KdsSettingConnectKdt>().singleOrNull())
    }

    private fun startError(): String {
        val activity = launch()
        click(activity.findViewById<Button>(R.id.startButton))
        // Each case waits for a dialog, so every start error must produce one.
        idleUntil { dialogMessage(activity) != null }
        return dialogMessage(activity)!!
    }

    @Test
    fun theKdPickerComesBackOnceAfterRecreation() {
        val start = launch()
        click(start.findViewById<Button>(R.id.startButton))
        idleUntil { fragments(start).any { it is KdsLayoutSelectKdNo } }
        val again = recreate(start)
        // After recreation there are exactly three KD buttons, so the picker was restored once and
        // not duplicated.
        assertEquals(listOf("(1)\nキッチン", "(2)\nドリンク", "(3)\nデザート"),
            fragments(again).filterIsInstance<kdsKdNoButton>().map { it.requireView().findViewById<Button>(R.id.buttonKd01).text.toString() })
    }

    @Test
    fun theDialogHelperShowsTheWarningButtonAndOnlyPopsADialogItNeverShowed() {
        val start = launch()
        val dialogs = start.dialogUtil!!
        // The warning variant shows the given label on the OK button.
        dialogs.showAlternativeWarningDialogImmed(start.supportFragmentManager, "注意", "削除しますか", "削除する", null, null)
        idleUntil { dialogMessage(start) != null }
        val ok = start.supportFragmentManager.fragments.filterIsInstance<CommonDialogFragment>().single().dialog!!
            .findViewById<Button>(R.id.kds_common_dialog_btn_ok)
        assertEquals("削除する", ok.text.toString())
        // The OK button's text is drawn in the warning colour.
        assertEquals(Color.parseColor("#D9534F"), ok.currentTextColor)

        // Two dismissImmed calls follow one show, and the test passes once no CommonDialogFragment
        // is left attached.
        dialogs.showDialogImmed(CommonDialogFragment.newInstance_Single("注意", "表示されない"), null)
        dialogs.dismissImmed()
        dialogs.dismissImmed()
        idleUntil { start.supportFragmentManager.fragments.none { it is CommonDialogFragment } }
    }
}
