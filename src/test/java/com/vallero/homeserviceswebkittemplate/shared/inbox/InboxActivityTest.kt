/*
 * Exercises InboxActivity and the main screen's Inbox tab against InboxStandIn and
 * ServicesStandIn. inbox() starts the servers and app, enrolls the device, and opens the activity.
 * It waits until InboxManager reports a fetch and the swipe refresher stops, then asserts exactly
 * one getmessages request. rows() forces a large layout so the RecyclerView binds every row, and
 * row() picks one out by its title. The tests cover sections, badge and relative dates, tap and
 * long-press actions, and the tab badge as messages are marked read.
 */
package com.vallero.homeserviceswebkittemplate.shared.inbox

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.models.Inbox.InboxMessage
import app.settings.DeviceManager
import data.messaging.MessageDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.InboxStandIn
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class InboxActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    /** Opens the inbox; its first resume fetches the device's messages from the stand-in. */
    private fun inbox(): InboxActivity {
        StandInServers.start(InboxStandIn(), ServicesStandIn())
        AppProcess.start(app)
        // The device enrolls (the application's own start ran before the stand-in served).
        DeviceManager.enqueueRequest()
        waitFor { DeviceManager.deviceToken != null }
        val fetches = { StandInServers.requests.count { it.path == "/Messaging.svc/getmessages" } }
        // The baseline is taken just before the activity is built, so the assertion below shows
        // that its first resume made exactly one fetch.
        val before = fetches()
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        val refresh = inbox.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshInbox)
        // Waits on both flags so rows are read only after the fetch has landed and the refresher
        // has stopped.
        waitFor { InboxManager.isFetched && !refresh.isRefreshing }
        assertEquals(before + 1, fetches())
        assertTrue(InboxManager.isFetched && !refresh.isRefreshing)
        return inbox
    }

    private fun rows(inbox: InboxActivity): List<View> {
        val list = inbox.findViewById<RecyclerView>(R.id.recyclerViewInbox)
        // A 20000 px tall layout lets the RecyclerView lay out every row at once, so childCount
        // covers the whole list and not just one screenful.
        list.measure(1080, 20000); list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns null when the view has no such id, so section headers and message rows can be
     * queried with the same helper.
     */
    private fun View.text(id: Int) = findViewById<TextView?>(id)?.text?.toString()

    /**
     * first throws when no row has that title, which fails the test.
     */
    private fun row(inbox: InboxActivity, subject: String) = rows(inbox).first { it.text(R.id.tutTitle) == subject }

    @Test
    fun listsUnreadMessagesWithACappedBadgeAndRelativeDates() {
        // Eight older messages already on the device, with the three the backend sends: eleven unread.
        val day = 24 * 60 * 60 * 1000L
        // Eight stored messages, created 3 to 10 days ago with batch ids 203 to 210. All expire a
        // day from now, so they are still current when the inbox opens.
        MessageDatabase(app).saveMessages((3..10).map { days ->
            InboxMessage().apply {
                batchId = 200L + days
                subject = "Kept $days"
                setCreateDate(System.currentTimeMillis() - days * day)
                setExpirationDate(System.currentTimeMillis() + day)
            }
        })
        // The phone's clock shows the date (Robolectric's starts at an earlier time).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val rows = rows(inbox())

        // Row 0 is the section header. Eleven unread messages exceed nine, so the badge shows 9+.
        assertEquals("New Messages", rows[0].text(R.id.tutTitle))
        assertEquals("9+", rows[0].text(R.id.badge))
        // Newest first. The kept messages aged 3 to 7 days read N Days Ago, and those aged 8, 9
        // and 10 days read 1 Week Ago. That places the switch from days to weeks after 7 days. The
        // other dates belong to the three fetched messages.
        assertEquals(listOf("Today", "Yesterday", "3 Days Ago", "4 Days Ago", "5 Days Ago", "6 Days Ago", "7 Days Ago",
            "1 Week Ago", "1 Week Ago", "1 Week Ago", "2 Weeks Ago"), rows.drop(1).map { it.text(R.id.timestamp) })
        assertEquals("20% off all sofas until Sunday.", rows[1].text(R.id.body))
        // Unread rows get a bold title. A null typeface counts as normal here, so it would fail
        // this check.
        assertEquals(Typeface.BOLD, rows[1].findViewById<TextView>(R.id.tutTitle).typeface?.style ?: Typeface.NORMAL)
        // No read messages: no second section.
        assertEquals(12, rows.size)
    }

    @Test
    fun tapReturnsTheActionAndMarksItReadLongPressDeletesAfterConfirming() {
        val first = inbox()
        // Tapping a message finishes the inbox with result code 49. The result intent carries the
        // message's action URL and the Message launch type.
        row(first, "Your design consultation").performClick()
        assertTrue(first.isFinishing)
        assertEquals(49, shadowOf(first).resultCode)
        assertEquals("https://www.shop.example/design", shadowOf(first).resultIntent.getStringExtra("action"))
        assertEquals(ARLaunchType.Message, shadowOf(first).resultIntent.getSerializableExtra("launchType"))

        // A fresh inbox shows the read state outlived the first activity. The badge drops to 2, so
        // rows 1 and 2 are unread, the Earlier Messages header sits at row 3, and the tapped
        // message is at row 4.
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        val sections = rows(inbox).map { it.text(R.id.tutTitle) }
        assertEquals("2", rows(inbox)[0].text(R.id.badge))
        assertEquals("Earlier Messages", sections[3])
        assertEquals("Your design consultation", sections[4])
        assertEquals(Typeface.NORMAL, row(inbox, "Your design consultation").findViewById<TextView>(R.id.tutTitle).typeface?.style ?: Typeface.NORMAL)

        // A long press only opens a confirmation dialog and does not finish the screen. The
        // positive button confirms the delete, and idling lets the list update.
        row(inbox, "New in: outdoor chairs").performLongClick()
        assertTrue(!inbox.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, rows(inbox).any { it.text(R.id.tutTitle) == "New in: outdoor chairs" })
        // Of the three fetched messages, only batch ids 101 and 103 remain in InboxManager.
        assertEquals(listOf(101L, 103L), InboxManager.messages.map { it.batchId })
    }

    @Test
    fun theMainScreensInboxTabCountsTheUnreadMessages() {
        // fetched before the main screen opens, as the start fetches while the splash shows
        inbox().finish()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Finds the tab whose custom view title reads Inbox and returns its badge text, or an
        // empty string when the badge is not visible.
        val badge = { main.findViewById<TabLayout>(R.id.tabLayout).let { tabs ->
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!! }.first { it.text(R.id.title) == "Inbox" }
        }.findViewById<TextView>(R.id.badge).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" } }
        assertEquals("3", badge())

        // A message read elsewhere, then the next fetch.
        InboxManager.markRead(InboxManager.messages[0])
        InboxManager.fetchMessages()
        waitFor { badge() == "2" }
        assertEquals("2", badge())

        // A message read in the inbox, which returns to the main screen.
        InboxManager.markRead(InboxManager.messages[2])
        // Simulates the inbox returning under request code 48 with a cancelled result. The badge
        // drops to 1 without another fetch.
        shadowOf(main).callOnActivityResult(48, Activity.RESULT_CANCELED, null)
        assertEquals("1", badge())
        // Tears the activity down so it does not outlive the test.
        controller.pause().stop().destroy()
    }
}
