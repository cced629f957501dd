/*
 * Tests the AR tutorial screen under Robolectric: opening it from the More screen's list, paging
 * with Next or a swipe, the accent-coloured button, and skip and back. Screens built through open
 * are kept so that close can pause, stop and destroy them after each test.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import android.os.Looper
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.rd.PageIndicatorView
import com.vallero.homeserviceswebkittemplate.shared.more.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import util.ColorUtils

@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {
    private val controllers = mutableListOf<ActivityController<TutorialActivity>>()

    /**
     * Builds and fully sets up a TutorialActivity and records its controller for close.
     */
    private fun open() = Robolectric.buildActivity(TutorialActivity::class.java).setup().also { controllers += it }.get()

    /** Pausing takes each screen's permission receiver off the broadcast manager that outlives the test. */
    @After
    fun close() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * Reads a TextView's current text as a plain String, so it can be compared with literals.
     */
    private fun TutorialActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun viewTutorialInMoreOpensTheTutorial() {
        val more = Robolectric.buildActivity(MoreActivity::class.java).setup()
        val list = more.get().findViewById<RecyclerView>(R.id.moreNavigationRecyclerView)
        // Laying out the list by hand creates its rows as children, so the View Tutorial row can
        // be found and clicked.
        list.measure(1080, 4000); list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            row.findViewById<TextView>(R.id.tutTitle)?.text == "View Tutorial" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click starts TutorialActivity from the More screen. That screen is torn down here
        // because it is not in controllers.
        assertEquals(TutorialActivity::class.java.name, shadowOf(more.get()).nextStartedActivity.component?.className)
        more.pause().stop().destroy()
    }

    @Test
    fun nextAdvancesThePagesThenGetStartedFinishes() {
        val activity = open()
        val accent = ConfigurationsManager.factory.instance.accentColor
        val card = activity.findViewById<CardView>(R.id.next_button)
        // The Next card takes the configured accent colour, and its label takes the matching
        // contrast colour from ColorUtils.
        assertEquals(accent, card.cardBackgroundColor.defaultColor)
        assertEquals(ColorUtils.contrastColor(accent), activity.findViewById<TextView>(R.id.tutorialCTA).currentTextColor)
        assertEquals("Next", activity.text(R.id.tutorialCTA))

        // Two clicks move from page 0 to page 2, the last one. The idle lets the pager and
        // indicator settle before they are read.
        card.performClick(); card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.tutorialPager).currentItem)
        assertEquals(2, activity.findViewById<PageIndicatorView>(R.id.pageIndicator).selection)
        // The last page shows its own header and title, and the button reads Get started.
        assertEquals(listOf("Place", "Tap to place", "Get started"), listOf(R.id.header, R.id.tutTitle, R.id.tutorialCTA).map { activity.text(it) })
        assertFalse(activity.isFinishing)

        // A click on the last page finishes the screen instead of paging further.
        card.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSwipeShowsTheNextPagesTexts() {
        val activity = open()
        val pager = activity.findViewById<ViewPager2>(R.id.tutorialPager)
        // A fake drag of 60% of the width to the left is past halfway, so the pager settles on the
        // next page.
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        // One second of looper time lets the settle animation end before the page and texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(1, pager.currentItem)
        assertEquals(listOf("Scan", "Find the floor"), listOf(R.id.header, R.id.tutTitle).map { activity.text(it) })
    }

    @Test
    fun skipAndBackCloseTheScreen() {
        // Skip and back are each checked on a fresh screen, since each one finishes its screen.
        val skipped = open()
        skipped.findViewById<TextView>(R.id.skip).performClick()
        assertTrue(skipped.isFinishing)

        val backed = open()
        backed.onBackPressed()
        assertTrue(backed.isFinishing)
    }
}
