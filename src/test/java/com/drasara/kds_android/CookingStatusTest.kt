package com.drasara.kds_android

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drasara.kds_android.UI.FragmentUI.FreeMemo.KdsChildFreeMemo
import com.drasara.kds_android.UI.FragmentUI.FreeMemo.KdsLayoutFreeMemo
import com.drasara.kds_android.UI.FragmentUI.History.KdsHistoryChildMenu
import com.drasara.kds_android.UI.FragmentUI.History.KdsLayoutHistory
import com.drasara.kds_android.UI.FragmentUI.OrderTable.KdsOrderTableType01
import com.drasara.kds_android.UI.FragmentUI.SelectCookingStatus.KdsSelectCookingStatusDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CookingStatusTest : AppTest() {

    private fun itemButton(main: com.drasara.kds_android.Activity.MainActivity, keyId: String) =
        panel(main, keyId).requireView().findViewById<View>(R.id.ItemSelectButton)

    private fun footer(main: com.drasara.kds_android.Activity.MainActivity) = main.findViewById<TextView>(R.id.MenuChecktextView)

    @Test
    fun aLongPressPicksAStatus() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        itemButton(main, "K0001").performLongClick()
        idleUntil { fragments(main).any { it is KdsSelectCookingStatusDialog } }
        val picker = fragments(main).filterIsInstance<KdsSelectCookingStatusDialog>().single()
        click(picker.requireView().findViewById<Button>(R.id.cookingbutton3))

        idleUntil { bookStatus("K0001") == "02" }
        idleUntil { "鶏の唐揚げ" !in shown(main) }
    }

    @Test
    fun singleTapMovesOnAndPrintsWhenCooked() {
        prefs.edit().putBoolean("singletapmode", true).putString("etPrintIp", "127.0.0.1").commit()
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        quiet()
        click(itemButton(main, "K0001"))
        idleUntil { bookStatus("K0001") == "01" }
        assertTrue(terminal.printJobs.isEmpty())

        quiet()
        click(itemButton(main, "K0002"))
        idleUntil { terminal.printJobs.isNotEmpty() }
        assertEquals("02", bookStatus("K0002"))
        val job = terminal.printJobs.single()
        assertEquals("print_order", job.route)
        assertEquals("127.0.0.1", job.printerIp)
        assertEquals(listOf("K0002"), job.keys)
    }

    @Test
    fun tapsSelectAndYesSendsThemAll() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        click(itemButton(main, "K0001"))
        click(itemButton(main, "K0004"))
        assertEquals("2/6 選択中", footer(main).text.toString())

        click(main.findViewById<Button>(R.id.menuCheckButtonNo))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ItemSelectLayout).visibility)
        assertEquals(0, panel(main, "K0001").GetSelectStatus())

        // The header of K0001's table selects its two items.
        val table = fragments(main).filterIsInstance<KdsOrderTableType01>().first { it.GetMyTableMenu(item("K0001").mUniqueID) >= 0 }
        click(table.requireView().findViewById<Button>(R.id.TableStatusbutton))
        click(itemButton(main, "K0004"))
        assertEquals("3/6 選択中", footer(main).text.toString())
        quiet()
        click(main.findViewById<Button>(R.id.menuCheckButtonYes))
        idleUntil { listOf("K0001", "K0002", "K0004").map { bookStatus(it) } == listOf("01", "02", "01") }
    }

    @Test
    fun historySendsCookedItemsBackToTheKitchen() {
        val main = openMain(1)
        idleUntil { "ウーロン茶" in shown(main) }
        click(main.findViewById<Button>(R.id.HistoryButton))
        val history = fragments(main).filterIsInstance<KdsLayoutHistory>().single()
        val cooked = fragments(main).filterIsInstance<KdsHistoryChildMenu>()
        assertEquals(listOf(item("K0003").mUniqueID), cooked.map { it.GetUnNo() })
        assertTrue("生ビール" in texts(history.requireView()))

        val beer = cooked.single().requireView().findViewById<View>(R.id.ItemSelectButton)
        click(beer)
        assertEquals("1/1 選択中", history.requireView().findViewById<TextView>(R.id.selectCount_tv).text.toString())
        click(history.requireView().findViewById<Button>(R.id.kds_common_dialog_btn_cancel))
        assertEquals(0, cooked.single().GetSelectStatus())

        click(main.findViewById<Button>(R.id.HistoryButton))
        val again = fragments(main).filterIsInstance<KdsLayoutHistory>().last()
        click(fragments(main).filterIsInstance<KdsHistoryChildMenu>().last().requireView().findViewById<View>(R.id.ItemSelectButton))
        quiet()
        click(again.requireView().findViewById<Button>(R.id.kds_common_dialog_btn_ok))
        idleUntil { bookStatus("K0003") == "00" }
        idleUntil { "生ビール" in shown(main) }
    }

    @Test
    fun aHistoryErrorWithoutAMessageStillShowsTheDialog() {
        val main = openMain(1)
        idleUntil { "ウーロン茶" in shown(main) }
        click(main.findViewById<Button>(R.id.HistoryButton))
        val history = fragments(main).filterIsInstance<KdsLayoutHistory>().single()
        click(fragments(main).filterIsInstance<KdsHistoryChildMenu>().single().requireView().findViewById<View>(R.id.ItemSelectButton))
        quiet()
        answering("/kdt/update_cooking_status", """{"result_status":5}""") {
            click(history.requireView().findViewById<Button>(R.id.kds_common_dialog_btn_ok))
            idleUntil { dialogMessage(main) != null }
        }
        assertEquals("", dialogMessage(main))
    }

    @Test
    fun theMemoButtonShowsEachMemoImage() {
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        click(panel(main, "K0004").requireView().findViewById<View>(R.id.kmFreeTextButton))
        idleUntil { fragments(main).any { it is KdsLayoutFreeMemo } }

        val rows = fragments(main).filterIsInstance<KdsChildFreeMemo>()
        assertEquals(listOf("マルゲリータ", "クリスピー", "バジル追加"), rows.map { it.requireView().findViewById<TextView>(R.id.menuname).text.toString() })
        idleUntil { rows[0].requireView().findViewById<ImageView>(R.id.memoImage).drawable != null }
        assertEquals(1, terminal.requests.count { it.path == "/kdt/get_comment" })
    }

    @Test
    fun reprintPostsThePrintOrder() {
        prefs.edit().putString("etPrintIp", "127.0.0.1").commit()
        val main = openMain()
        idleUntil { shown(main).containsAll(kitchen) }
        click(panel(main, "K0004").requireView().findViewById<Button>(R.id.reprintbutton))

        idleUntil { terminal.printJobs.isNotEmpty() }
        assertEquals(listOf("K0004"), terminal.printJobs.single().keys)
    }
}
