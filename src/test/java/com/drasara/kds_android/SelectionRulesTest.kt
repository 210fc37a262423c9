/*
 * Tests how UpdatePanelSelectItemUp moves a selected item's cooking status on, under each
 * combination of the dish-up and cooking-step flags. The send helper resets the shared
 * GlobalDataManager, stores one item with id "U", builds a KdsChildTableMenuType01 panel on it,
 * marks the panel selected or not, and returns the item. Every case therefore starts from an empty
 * manager.
 */
package com.drasara.kds_android

import com.drasara.kds_android.DataTable.KdsMenuItemMaster
import com.drasara.kds_android.GlobalData.GlobalDataManager
import com.drasara.kds_android.UI.FragmentUI.TableMenu.KdsChildTableMenuType01
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a selected panel moves its item on when the cook sends it (KdsMenuBase.UpdatePanelSelectItemUp). */
@RunWith(RobolectricTestRunner::class)
class SelectionRulesTest {

    private fun send(status: Int, dishUp: Boolean, cookingStep: Boolean, selected: Boolean = true): KdsMenuItemMaster {
        val manager = GlobalDataManager.getInstance()
        // DeleteAll comes first because the manager is a shared singleton, and earlier cases would
        // otherwise leave their items in it.
        manager.DeleteAll()
        manager.deshapModeFlag = dishUp
        manager.cookingstatusFlag = cookingStep
        val item = KdsMenuItemMaster().apply { mUniqueID = "U"; kdCookingStatus = status }
        manager.addKdsMenuItemMaster(item)
        val panel = KdsChildTableMenuType01.newInstance("U")
        panel.reMakeLayoutView("U")
        panel.mOnSelectStatus = if (selected) 1 else 0
        // The call returns true only for a selected panel, and the timestamp passed in is what a
        // cooked item is stamped with.
        assertEquals(selected, panel.UpdatePanelSelectItemUp("20261217120000"))
        return item
    }

    @Test
    fun aSelectedItemMovesOneStatusOn() {
        // With the cooking step and no dish-up: 0 goes to 1, 1 to 2, and 2 stays at 2.
        assertEquals(listOf(1, 2, 2), listOf(0, 1, 2).map { send(it, dishUp = false, cookingStep = true).kdCookingStatus })
        // Without either flag, every starting status, including -1, jumps straight to 2.
        assertEquals(listOf(2, 2, 2), listOf(0, 1, -1).map { send(it, dishUp = false, cookingStep = false).kdCookingStatus })
        // With both flags on, each status moves up one until it stops at 3.
        assertEquals(listOf(1, 2, 3, 3), listOf(0, 1, 2, 3).map { send(it, dishUp = true, cookingStep = true).kdCookingStatus })
        // With dish-up but no cooking step, 0 and 1 go to 2, and 2 goes to 3.
        assertEquals(listOf(2, 2, 3), listOf(0, 1, 2).map { send(it, dishUp = true, cookingStep = false).kdCookingStatus })
    }

    @Test
    fun cookedItemsAreStampedAndUnselectedOnesStay() {
        val cooked = send(1, dishUp = false, cookingStep = true)
        // Cooking records the send time and the previous status as two digits, "01".
        assertEquals(listOf("20261217120000", "01"), listOf(cooked.cooked_time, cooked.kdCookingStatus_old))
        val untouched = send(0, dishUp = false, cookingStep = true, selected = false)
        assertEquals(0, untouched.kdCookingStatus)
        // An unselected panel leaves both the status and the empty cooked time alone.
        assertFalse(untouched.cooked_time.isNotEmpty())
    }
}
