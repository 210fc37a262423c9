package com.drasara.kds_android

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.drasara.kds_android.Activity.MainActivity
import com.drasara.kds_android.Activity.SettingActivity
import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.Sound.SoundSE
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType01
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType02
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType04
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType05
import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenu
import com.drasara.kds_android.UI.FragmentUI.SelectLayout.KdsSelectLayoutDialog
import com.drasara.kds_android.UI.FragmentUI.Setting.KdsSettingInfomation
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.reflect.KClass

class MainActivityTest : AppTest() {

    @Test
    fun pollsShowsTheOpenItemsAndTicks() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }

        val c = Calendar.getInstance()
        assertEquals("${c.get(Calendar.YEAR)}/${c.get(Calendar.MONTH) + 1}/${c.get(Calendar.DAY_OF_MONTH)}",
            main.findViewById<TextView>(R.id.businesstoday).text.toString())
        assertEquals(SimpleDateFormat("HH:mm").format(Date()), main.findViewById<TextView>(R.id.currenttime).text.toString())
        val pool = SoundSE.INSTANCE!!.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundSE.INSTANCE)
        assertTrue(shadowOf(pool as SoundPool).wasResourcePlayed(R.raw.decision17))

        // 12 minutes is past the warning time (10), 2 minutes within the on-time (5).
        fun colour(keyId: String) = (panel(main, keyId).requireView().findViewById<ImageView>(R.id.ksCategoryColor).background as ColorDrawable).color
        assertEquals(Color.parseColor("#D9534F"), colour("K0001"))
        assertEquals(Color.parseColor("#8298B2"), colour("K0007"))
        val elapsed = item("K0001").elapsedTime
        idleUntil { item("K0001").elapsedTime >= elapsed + 2 }

        // Another KDS marks the salad cooked: it leaves the table at the next poll.
        val body = """{"kd_number":"1","cooking_items":[{"key_id":"K0002","sub_menu_key_id":"","kd_cooking_status":"02",
            "group_id":"G0002","course_menu_flg":false,"status_code":"0_01","print_method":"1","order_number":1,
            "sub_order_number":-1,"cooking_status_temp":"0"}]}"""
        OkHttpClient().newCall(Request.Builder().url("${terminal.baseUrl}/kdt/update_cooking_status").header("kds_id", "other")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().close()
        idleUntil { "シーザーサラダ" !in shown(main) }
    }

    @Test
    fun theLayoutButtonSwitchesBetweenTheFourLayouts() {
        terminal.changeSettings { it.copy(sort_order_type = 4) }
        val main = openMain()
        idleUntil { fragments(main).any { it is KdsLayoutType05 } && shown(main).containsAll(kitchen) }

        val layouts = listOf<Pair<Int, KClass<*>>>(R.id.layoutbutton1 to KdsLayoutType01::class,
            R.id.layoutbutton2 to KdsLayoutType02::class, R.id.layoutbutton4 to KdsLayoutType04::class)
        for ((button, layout) in layouts) {
            click(main.findViewById<Button>(R.id.ChangeViewButton))
            val picker = fragments(main).filterIsInstance<KdsSelectLayoutDialog>().single()
            click(picker.requireView().findViewById<Button>(button))
            idleUntil { fragments(main).any { layout.isInstance(it) } && shown(main).containsAll(kitchen) }
        }
    }

    @Test
    fun theProductPanelCountsHighlightsAndFolds() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }

        val products = fragments(main).filterIsInstance<KdsProductMenu>().associateBy {
            it.requireView().findViewById<TextView>(R.id.productname).text.toString()
        }
        fun counts(name: String) = listOf(R.id.nnum, R.id.fnum, R.id.tnum).map { products.getValue(name).requireView().findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("1", "-", "1"), counts("鶏の唐揚げ"))
        assertEquals(listOf("-", "1", "1"), counts("ハンバーグ"))

        val emphasis = panel(main, "K0001").requireView().findViewById<View>(R.id.kdEmphasis)
        assertEquals(View.INVISIBLE, emphasis.visibility)
        click(products.getValue("鶏の唐揚げ").requireView().findViewById<CheckBox>(R.id.nnum_checkBox))
        assertEquals(View.VISIBLE, emphasis.visibility)

        val panel = main.findViewById<View>(R.id.productpanel)
        val opener = main.findViewById<Button>(R.id.opener)
        fun tap() {
            val t = SystemClock.uptimeMillis()
            opener.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            opener.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
            idleUntil { true }
        }
        val width = panel.width
        tap()
        idleUntil { panel.layoutParams.width == 0 }
        assertEquals("◀", opener.text.toString())
        tap()
        idleUntil { panel.layoutParams.width == width }
        assertEquals("▶", opener.text.toString())
    }

    @Test
    fun theSettingsButtonOpensTheInformationPanel() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        click(main.findViewById<Button>(R.id.SettingButton))
        idleUntil { main.isFinishing }

        assertNull(main.mMenuUpdateJob)
        val settings = next<SettingActivity>(main)
        assertNotNull(fragments(settings).filterIsInstance<KdsSettingInfomation>().singleOrNull())
    }

    @Test
    fun anErrorStatusStopsPollingAndOkGoesBackToTheStart() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        terminal.storeOpen = false
        idleUntil { dialogMessage(main) != null }

        assertEquals("開店処理が行われていません", dialogMessage(main))
        assertNull(main.mMenuUpdateJob)
        confirmDialog(main)
        assertTrue(GlobalDataManager.getInstance().GetKdsMenuItemMasterList().isEmpty())
        next<StartActivity>(main)
    }

    @Test
    fun anErrorWithoutAMessageStillShowsTheDialog() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        answering("/kdt/get_cooking_list", """{"result_status":5}""") { idleUntil { dialogMessage(main) != null } }
        assertEquals("", dialogMessage(main))
    }

    @Test
    fun closingTheScreenEndsItsPollingAndClock() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        val polling = main.mMenuUpdateJob!!
        main.finish()
        mains.single().pause().stop().destroy()
        assertTrue(polling.isCancelled)
        assertFalse(main.handler.hasCallbacks(main.runnable!!))
    }

    @Test
    fun theMenuLayoutKeepsItsSelectionCountAcrossPolls() {
        terminal.changeSettings { it.copy(sort_order_type = 3) }
        val main = openMain()
        idleUntil { fragments(main).any { it is KdsLayoutType04 } && shown(main).containsAll(kitchen) }
        click(panel(main, "K0001").requireView().findViewById<View>(R.id.ItemSelectButton))
        val footer = main.findViewById<TextView>(R.id.MenuChecktextView)
        val count = footer.text.toString()
        assertTrue(count.startsWith("1/"))

        fun polls() = terminal.requests.count { it.path == "/kdt/get_cooking_list" }
        val before = polls()
        idleUntil { polls() > before + 1 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ItemSelectLayout).visibility)
        assertEquals(count, footer.text.toString())
    }

    @Test
    fun aSilentTerminalGivesTheErrorAfterTheRetries() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        terminal.stop()
        try {
            idleUntil(20_000) { dialogMessage(main) != null }
            assertEquals("ターミナルとの接続に失敗しました。", dialogMessage(main))
            assertFalse(main.onErroCount < MainActivity.errorretrycount)
        } finally {
            terminal.start()
        }
    }
}
