/*
 * Tests the data rules without any screens. A terminal Cooking line is turned into a
 * KdsMenuItemMaster by MakeDataJson, and GlobalDataManager turns elapsed seconds into a colour
 * using minute limits from the open info. Each item starts from the line fixture, and copy()
 * changes one field per case.
 */
package com.drasara.kds_android

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.DataTable.response.Cooking
import com.drasara.kds_android.DataTable.response.ResponseGetOpenInfo
import com.drasara.kds_android.DataTable.response.SubMenu
import com.drasara.kds_android.GlobalData.GlobalDataManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the screens rest on, on plain data: how a terminal line becomes an item, and time colours. */
class RulesTest {

    /**
     * Fixture line: the named fields changed below are print_method, order_status and
     * sub_menu_list, and the line's order status is "10".
     */
    private val line = Cooking("1001", "鶏の唐揚げ", "0", false, true, false, "G1", "01", "K1", "20261217120000",
        90, 3, "1", "揚げ物", 0, emptyList(), "A-1", 2, "20261217", "202612170001", "1", "10", "1F", "1",
        "20261217120500", null, "#3A7BD5", "blue", null, null, null)

    /**
     * Builds a sub menu line; only the key, name, quantity and status vary between cases.
     */
    private fun sub(key: String, name: String, qty: Int = 1, status: String = "00") =
        SubMenu("0", false, status, false, "1", 0, qty, "c", name, key, 1, null)

    private fun item(c: Cooking) = KdsMenuItemMaster().apply { MakeDataJson(c) }

    @Test
    fun aTerminalLineBecomesAnItem() {
        val i = item(line)
        // The unique id joins the key, the table code, the order status and a trailing 0; the
        // cancelled case below shows the status in the third place.
        assertEquals(listOf("K1_A-1_10_0", "1_A-1", "0001", "12:00", "#3A7BD5", "", "0"),
            listOf(i.mUniqueID, i.mTableID, i.voucherNo, i.mStartTableTime, i.mHeaderColorFlag, i.mHeaderTextColorFlag, i.printToFlag))
        assertEquals(listOf(1, 90, 0), listOf(i.kdCookingStatus, i.elapsedTime, i.menuStatus))

        // Unknown print methods fall back to "1"; the others add the order number to the keys.
        assertEquals("1", item(line.copy(print_method = "9")).print_method)
        // With print method 2, the order number 3 from the fixture is inserted before the trailing
        // 0.
        assertEquals("K1_A-1_10_3_0", item(line.copy(print_method = "2")).mUniqueID)

        // A cancelled line (order status 30) keeps its keys and shows as -1.
        val cancelled = item(line.copy(order_status = "30"))
        assertEquals(-1, cancelled.kdCookingStatus)
        assertEquals("K1_A-1_30_0", cancelled.mUniqueID)
    }

    @Test
    fun subMenusMergeAndASingleOneCanStandForTheItem() {
        // Two S1 entries with quantities 1 and 2 end up as one レモン row showing 2, kept in
        // first-seen order ahead of 塩.
        val merged = item(line.copy(sub_menu_list = listOf(sub("S1", "レモン"), sub("S2", "塩"), sub("S1", "レモン", qty = 2))))
        assertEquals(listOf("レモン" to 2, "塩" to 1), merged.mKdsSubMenuTable.map { it.sub_menu_commodity_name to it.qty })
        // The group id lists every sub menu as it arrived, including the repeat, so it differs
        // from the merged table above.
        assertEquals("1001_S1_1_0_S2_1_0_S1_2_0_0_0", merged.mOrderMenuGroupID)

        // With print method 3 and a single sub menu, the item takes the sub menu's name, its
        // quantity of 2 and its status of "02".
        val split = item(line.copy(print_method = "3", sub_menu_list = listOf(sub("S1", "ハイボール", qty = 2, status = "02"))))
        assertEquals(listOf("ハイボール", "2", "2"), listOf(split.mainMenuName, split.menuItemNum.toString(), split.kdCookingStatus.toString()))
    }

    @Test
    fun elapsedTimeColoursByTheTerminalsMinutes() {
        val manager = GlobalDataManager.getInstance()
        // The ninth argument (5) and the last one (10) are the minute limits, and the thirteenth
        // (2) is what MenuUpDateTime returns.
        manager.responsegetOpenInfData = ResponseGetOpenInfo(null, null, null, null, null, null, null, null, 5,
            null, null, null, 2, 0, 0, null, null, null, 10)
        // Limits are in minutes and the input in seconds: 299 is under 5 × 60 = 300, 300 to 599
        // fall in the middle band, and 600 (10 × 60) or more gets the last colour.
        assertEquals(listOf("#8298B2", "#F0AD4E", "#F0AD4E", "#D9534F", "#D9534F"),
            listOf(299, 300, 599, 600, 5000).map { manager.GetNowTimeColor(it) })
        assertEquals(2, manager.MenuUpDateTime())
    }
}
