/*
 * Tests the tab bar item view: the badge text and visibility for different counts, and that the
 * tab action runs with the bound item when the tab is selected but not when it is deselected.
 * Release configurations are loaded into ConfigurationsManager before the view is built, and one
 * view instance serves each test.
 */
package com.velrevio.mxt_ecomm_shared_android.views

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tabbar.TabBarItem

@RunWith(RobolectricTestRunner::class)
class TabBarItemViewTest {
    /**
     * Properties initialize in declaration order, so the configurations are loaded before the view
     * below is constructed.
     */
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        .also { ConfigurationsManager.loadReleaseConfigurations(it) }
    private val view = TabBarItemView(context)
    private val badge = view.findViewById<TextView>(R.id.badge)

    @Test
    fun badgeShowsTheCountUpToNineThenNinePlus() {
        assertEquals(View.GONE, badge.visibility)
        view.badgeCount = 9
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("9", badge.text.toString())
        view.badgeCount = 12
        assertEquals("9+", badge.text.toString())
        view.badgeCount = 0
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun selectingTheTabRunsItsActionWithTheItemAndDeselectingDoesNot() {
        val item = TabBarItem(3, R.drawable.ic_share, R.drawable.ic_share, "Share", "Share")
        val actions = mutableListOf<TabBarItem>()
        view.tabBarItem = item
        // The action is set after the item is bound, and the title text already comes from the
        // item.
        view.tabAction = { actions.add(it) }
        assertEquals("Share", view.findViewById<TextView>(R.id.title).text.toString())
        view.selectTab = true
        // The recorded list holds the item exactly once, so selecting fires the action and
        // deselecting does not.
        view.selectTab = false
        assertEquals(listOf(item), actions)
    }
}
