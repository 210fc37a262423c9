/*
 * Drives MainActivity against the fake terminal that AppTest provides, and reads the results off
 * views and fragments. It covers polling, the clock, colours and sound, layout switching, the
 * product panel, error dialogs, teardown and the order-matrix layout. Tests that need a particular
 * layout set sort_order_type on the terminal before openMain, and they wait on the
 * GlobalDataManager master list to know when a poll has arrived. Other devices are imitated by
 * posting status changes straight to the terminal over HTTP, so the screen only sees them at its
 * next poll.
 */
package com.drasara.kds_android

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import com.drasara.kds_android.Activity.MainActivity
import com.drasara.kds_android.Activity.SettingActivity
import com.drasara.kds_android.Activity.StartActivity
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.Sound.SoundSE
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType01
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType02
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType04
import com.drasara.kds_android.UI.FragmentLayout.KdsLayoutType05
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType03
import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenu
import com.drasara.kds_android.UI.FragmentUI.Product.KdsProductMenuType01
import com.drasara.kds_android.UI.FragmentUI.SelectLayout.KdsSelectLayoutDialog
import com.drasara.kds_android.UI.FragmentUI.Setting.KdsSettingInfomation
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType02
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
        // Every test first waits until all the kitchen items are on screen, so later reads do not
        // race the first poll.
        idleUntil { shown(main).containsAll(kitchen) }

        val c = Calendar.getInstance()
        // Calendar months start at 0, hence the +1; month and day are expected without zero
        // padding.
        assertEquals("${c.get(Calendar.YEAR)}/${c.get(Calendar.MONTH) + 1}/${c.get(Calendar.DAY_OF_MONTH)}",
            main.findViewById<TextView>(R.id.businesstoday).text.toString())
        assertEquals(SimpleDateFormat("HH:mm").format(Date()), main.findViewById<TextView>(R.id.currenttime).text.toString())
        // soundPool is private, so it is read by reflection; the Robolectric shadow records which
        // resources were played when the items arrived.
        val pool = SoundSE.INSTANCE!!.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundSE.INSTANCE)
        assertTrue(shadowOf(pool as SoundPool).wasResourcePlayed(R.raw.decision17))

        // 12 minutes is past the warning time (10), 2 minutes within the on-time (5).
        fun colour(keyId: String) = (panel(main, keyId).requireView().findViewById<ImageView>(R.id.ksCategoryColor).background as ColorDrawable).color
        // K0001 is twelve minutes old, so it gets the warning colour; K0007 is two minutes old, so
        // it gets the on-time colour.
        assertEquals(Color.parseColor("#D9534F"), colour("K0001"))
        assertEquals(Color.parseColor("#8298B2"), colour("K0007"))
        // The elapsed time has to grow by at least two while the screen runs, which shows the
        // clock keeps ticking after the first poll.
        val elapsed = item("K0001").elapsedTime
        idleUntil { item("K0001").elapsedTime >= elapsed + 2 }

        // Another KDS marks the salad cooked: it leaves the table at the next poll.
        otherKds("02", "K0002")
        idleUntil { "シーザーサラダ" !in shown(main) }
    }

    @Test
    fun theLayoutButtonSwitchesBetweenTheFourLayouts() {
        val main = openMatrix()

        // Each pair is a picker button and the layout fragment expected after it; the screen
        // starts as KdsLayoutType05, so each step is a real change.
        val layouts = listOf<Pair<Int, KClass<*>>>(R.id.layoutbutton1 to KdsLayoutType01::class,
            R.id.layoutbutton2 to KdsLayoutType02::class, R.id.layoutbutton4 to KdsLayoutType04::class)
        for ((button, layout) in layouts) {
            click(main.findViewById<Button>(R.id.ChangeViewButton))
            // single() fails if a second picker is left open from the previous step.
            val picker = fragments(main).filterIsInstance<KdsSelectLayoutDialog>().single()
            click(picker.requireView().findViewById<Button>(button))
            idleUntil { fragments(main).any { layout.isInstance(it) } && shown(main).containsAll(kitchen) }
        }
    }

    @Test
    fun theProductPanelCountsHighlightsAndFolds() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }

        // Panels are keyed by their displayed product name, so two panels with the same name would
        // collapse into one entry.
        val products = fragments(main).filterIsInstance<KdsProductMenu>().associateBy {
            it.requireView().findViewById<TextView>(R.id.productname).text.toString()
        }
        // The three counts are read in the order nnum, fnum, tnum; the expected lists show "-" in
        // place of a count.
        fun counts(name: String) = listOf(R.id.nnum, R.id.fnum, R.id.tnum).map { products.getValue(name).requireView().findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("1", "-", "1"), counts("鶏の唐揚げ"))
        assertEquals(listOf("-", "1", "1"), counts("ハンバーグ"))

        // The K0001 panel is the 唐揚げ one, so ticking that product's box should bring up this
        // panel's emphasis view.
        val emphasis = panel(main, "K0001").requireView().findViewById<View>(R.id.kdEmphasis)
        assertEquals(View.INVISIBLE, emphasis.visibility)
        click(products.getValue("鶏の唐揚げ").requireView().findViewById<CheckBox>(R.id.nnum_checkBox))
        assertEquals(View.VISIBLE, emphasis.visibility)

        val panel = main.findViewById<View>(R.id.productpanel)
        val opener = main.findViewById<Button>(R.id.opener)
        // A down and an up at the same point and time make one tap on the opener.
        fun tap() {
            val t = SystemClock.uptimeMillis()
            opener.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            opener.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
            idleUntil { true }
        }
        // The width is kept before folding so that unfolding can be checked against it.
        val width = panel.width
        tap()
        idleUntil { panel.layoutParams.width == 0 }
        // The arrow text shows which way the next tap will move the panel.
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
        // The settings button finishes the main screen, so the test waits for that before looking
        // for the next activity.
        idleUntil { main.isFinishing }

        // The polling job has to be cleared once the screen leaves, or it would keep polling
        // behind the settings screen.
        assertNull(main.mMenuUpdateJob)
        val settings = next<SettingActivity>(main)
        assertNotNull(fragments(settings).filterIsInstance<KdsSettingInfomation>().singleOrNull())
    }

    @Test
    fun anErrorStatusStopsPollingAndOkGoesBackToTheStart() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        // The terminal now reports the store as not open, which the next poll turns into an error
        // dialog.
        terminal.storeOpen = false
        idleUntil { dialogMessage(main) != null }

        assertEquals("開店処理が行われていません", dialogMessage(main))
        // The error stops polling, and confirming the dialog empties the master list before going
        // back to StartActivity.
        assertNull(main.mMenuUpdateJob)
        confirmDialog(main)
        assertTrue(GlobalDataManager.getInstance().GetKdsMenuItemMasterList().isEmpty())
        next<StartActivity>(main)
    }

    @Test
    fun anErrorWithoutAMessageStillShowsTheDialog() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        // answering replaces the terminal's reply for this path only inside the block; status 5
        // with no message still opens a dialog, and its message is empty.
        answering("/kdt/get_cooking_list", """{"result_status":5}""") { idleUntil { dialogMessage(main) != null } }
        assertEquals("", dialogMessage(main))
    }

    @Test
    fun closingTheScreenEndsItsPollingAndClock() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        // The job is kept before teardown because teardown may clear the field.
        val polling = main.mMenuUpdateJob!!
        main.finish()
        // The controller drives the rest of the lifecycle, so the job's cancellation and the
        // removal of the clock runnable are checked after destroy.
        controllers.getValue(main).pause().stop().destroy()
        assertTrue(polling.isCancelled)
        assertFalse(main.handler.hasCallbacks(main.runnable!!))
    }

    @Test
    fun theMenuLayoutKeepsItsSelectionCountAcrossPolls() {
        // sort_order_type 3 gives KdsLayoutType04, as the wait below confirms.
        terminal.changeSettings { it.copy(sort_order_type = 3) }
        val main = openMain()
        idleUntil { fragments(main).any { it is KdsLayoutType04 } && shown(main).containsAll(kitchen) }
        click(panel(main, "K0001").requireView().findViewById<View>(R.id.ItemSelectButton))
        val footer = main.findViewById<TextView>(R.id.MenuChecktextView)
        val count = footer.text.toString()
        assertTrue(count.startsWith("1/"))

        // Polls are counted from the terminal's request log; waiting for two more makes sure at
        // least one full refresh happened after the click.
        fun polls() = terminal.requests.count { it.path == "/kdt/get_cooking_list" }
        val before = polls()
        idleUntil { polls() > before + 1 }
        // The selection bar is still visible and its count text is unchanged, so a refresh does
        // not reset the selection.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ItemSelectLayout).visibility)
        assertEquals(count, footer.text.toString())
    }

    @Test
    fun aSilentTerminalGivesTheErrorAfterTheRetries() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        // Stopping the terminal makes every poll fail. The longer 20-second wait leaves time for
        // the retries, and the dialog appears only after onErroCount reaches errorretrycount.
        terminal.stop()
        try {
            idleUntil(20_000) { dialogMessage(main) != null }
            assertEquals("ターミナルとの接続に失敗しました。", dialogMessage(main))
            assertFalse(main.onErroCount < MainActivity.errorretrycount)
        } finally {
            // The terminal is restarted even if the asserts fail.
            terminal.start()
        }
    }

    /** Another KDS sets the status of [keyIds] on the terminal, e.g. "03" for dished up. */
    private fun otherKds(status: String, vararg keyIds: String) {
        // Builds one JSON object per key id, joined by commas into the cooking_items array.
        val items = keyIds.joinToString(",") { "{\"key_id\":\"$it\",\"kd_cooking_status\":\"$status\"}" }
        // The kds_id header is "other" so the change comes from a different device than the screen
        // under test; the response is closed without being read.
        OkHttpClient().newCall(Request.Builder().url("${terminal.baseUrl}/kdt/update_cooking_status").header("kds_id", "other")
            .post("{\"kd_number\":\"1\",\"cooking_items\":[$items]}".toRequestBody("application/json".toMediaType())).build()).execute().close()
    }

    private fun inMaster(keyId: String) = GlobalDataManager.getInstance().GetKdsMenuItemMasterList().any { it.mKeyID == keyId }

    private fun openMatrix(): MainActivity {
        // sort_order_type 4 gives the matrix layout, KdsLayoutType05.
        terminal.changeSettings { it.copy(sort_order_type = 4) }
        return openMain().also { main -> idleUntil { fragments(main).any { it is KdsLayoutType05 } && shown(main).containsAll(kitchen) } }
    }

    @Test
    fun theOrderMatrixKeepsOneCellPerMenuUnderItsOrder() {
        val main = openMatrix()
        fun cells() = fragments(main).filterIsInstance<KdsChildTableMenuType02>()

        // A second 唐揚げ of the same order joins the cell of the first.
        val count = cells().size
        quiet()
        // A copy of K0001 under a new key belongs to the same order and menu, so it should raise
        // the count of the existing cell rather than add a cell.
        terminal.addItem(terminal.item("K0001")!!.copy(key_id = "K0011"))
        idleUntil { inMaster("K0011") }
        assertEquals(count, cells().size)
        // Cells are matched to items through GetUnNo, which equals the item's mUniqueID.
        val karaage = cells().single { it.GetUnNo() == item("K0001").mUniqueID }
        assertEquals("2", karaage.requireView().findViewById<TextView>(R.id.kmNumLabel).text.toString())

        // A ハンバーグ dished up elsewhere (past cooked) leaves its order.
        otherKds("03", "K0005")
        idleUntil { cells().none { it.GetUnNo() == item("K0005").mUniqueID } }

        // An older order is cooked as a new one comes in: each cell stays in its order's column.
        fun aligned() = fragments(main).filterIsInstance<KdsOrderTableType03>().forEach { order ->
            val column = GridLayout.spec((order.requireView().parent as ViewGroup).indexOfChild(order.requireView()))
            order.mKdsChildTableMenutype02.forEach { assertEquals(column, (it.requireView().layoutParams as GridLayout.LayoutParams).columnSpec) }
        }
        quiet()
        otherKds("02", "K0001", "K0002", "K0011")
        // A null order_date with ordered_minutes_ago 0 makes K0012 a brand-new order, arriving in
        // the same poll that cooks the older order.
        terminal.addItem(terminal.item("K0004")!!.copy(key_id = "K0012", order_date = null, ordered_minutes_ago = 0))
        // aligned() asserts inside the wait condition, so the columns must line up at every check
        // while the screen updates, not only at the end.
        idleUntil { aligned(); inMaster("K0012") && item("K0001").kdCookingStatus == 2 }
    }

    @Test
    fun productPanelsShowTheLatestCountsWhenTheirViewIsRebuilt() {
        val main = openMatrix()
        quiet()
        terminal.addItem(terminal.item("K0007")!!.copy(key_id = "K0011"))
        idleUntil { inMaster("K0011") }

        // side is the product panel on the side and head is the panel headed by the same product;
        // each must be found exactly once.
        val side = fragments(main).filterIsInstance<KdsProductMenu>().single { it.requireView().findViewById<TextView>(R.id.productname).text == "フライドポテト" }
        val head = fragments(main).filterIsInstance<KdsProductMenuType01>().single { it.requireView().findViewById<TextView>(R.id.ordermenuname).text == "フライドポテト" }
        for (panel in listOf(side, head)) {
            // Detaching and then attaching with commitNow tears down and rebuilds each panel's
            // view right away.
            panel.parentFragmentManager.beginTransaction().detach(panel).commitNow()
            panel.parentFragmentManager.beginTransaction().attach(panel).commitNow()
        }
        // Both panels show 2 after the rebuild, which counts the K0011 copy added above.
        assertEquals(listOf("2", "2"), listOf(R.id.nnum, R.id.tnum).map { side.requireView().findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("フライドポテト", "2"), listOf(R.id.ordermenuname, R.id.totalnum).map { head.requireView().findViewById<TextView>(it).text.toString() })
    }
}
