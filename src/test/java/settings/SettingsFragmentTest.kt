/*
 * Tests the More screen. Each activity is built after starting the app process, and the navigation
 * RecyclerView is forced through layout so the row titles can be read. One test checks the rows
 * the shipped configuration produces and how profile rows and their header drop out when their
 * URLs are blank or missing. The configuration is edited in place and restored afterwards. The
 * tablet test checks that tapping a row fills the detail pane instead of starting an activity, and
 * that the tapped row is highlighted.
 */
package settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.fasterxml.jackson.databind.node.ObjectNode
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.more.MoreActivity
import com.vallero.homeserviceswebkittemplate.shared.more.NotificationPreferencesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * The cast requires the test application to be a WebkitApplication.
     */
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    /**
     * Every call starts the app process and builds a new activity, so each call to rows() reads
     * the configuration as it stands at that moment.
     */
    private fun more(): MoreActivity {
        AppProcess.start(app)
        return Robolectric.buildActivity(MoreActivity::class.java).setup().get()
    }

    private fun rowViews(activity: MoreActivity): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.moreNavigationRecyclerView)
        // Laying the list out this tall makes it create a child view for every row.
        list.measure(1080, 10000); list.layout(0, 0, 1080, 10000)
        // Children without a tutTitle view are skipped, so only rows carrying that title are
        // listed.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tutTitle) }
    }

    private fun rows(activity: MoreActivity = more()) = rowViews(activity).map { it.text.toString() }

    // The shipped config has all three profile URLs; res bools turn messaging and geofencing on.
    @Test
    fun showsEachSectionWithTheRowsItsConfigAndFlagsAllow() {
        val more = more()
        assertEquals(listOf("Profile Settings", "Account Info", "Change Password", "Track Order",
            "Device Settings", "Notification Preferences", "Location Preferences",
            "Additional Information", "View Tutorial", "Terms and Conditions", "Privacy Policy", "About the App"), rows(more))
        assertEquals("Version ${app.packageManager.getPackageInfo(app.packageName, 0).versionName}",
            more.findViewById<TextView>(R.id.versionNumber).text.toString())

        // A config without some profile URLs drops their rows, and without any, the section's header.
        val config = ConfigurationsManager.instance.configurations as ObjectNode
        // The configuration object is shared through ConfigurationsManager.instance, so a deep
        // copy is taken and restored in finally so that later tests see the shipped values.
        val saved = config.deepCopy()
        try {
            // A blank URL counts as absent, so Change Password disappears while the other two
            // profile rows remain.
            config.put("change_password", "")
            assertEquals(listOf("Profile Settings", "Account Info", "Track Order", "Device Settings"), rows().take(4))
            // With change_password still blank, account_info removed and track_order blank, no
            // profile URL remains, so the "Profile Settings" header goes too.
            config.remove("account_info"); config.put("track_order", "")
            assertEquals(listOf("Device Settings", "Notification Preferences"), rows().take(2))
        } finally {
            // setAll copies every saved field back, including the removed account_info.
            config.setAll<ObjectNode>(saved)
        }
    }

    @Test
    @Config(qualifiers = "large")
    fun tabletShowsTheTappedItemInTheDetailPaneAndHighlightsItsRow() {
        val more = more()
        assertEquals("About the App", more.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer)?.tag)
        val accent = ConfigurationsManager.instance.accentColor

        // The click goes to the title's parent, the row view itself.
        rowViews(more).first { it.text == "Notification Preferences" }.let { (it.parent as android.view.View).performClick() }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(more.supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) is NotificationPreferencesFragment)
        // No activity is started, because the preferences open in the detail pane.
        assertNull(shadowOf(more).nextStartedActivity)
        val rows = rowViews(more)
        val selected = rows.first { it.text == "Notification Preferences" }
        // The tapped row's background takes the accent color, while other rows stay white with
        // black text.
        assertEquals(accent, ((selected.parent as android.view.View).background as ColorDrawable).color)
        val about = rows.first { it.text == "About the App" }
        assertEquals(Color.WHITE, ((about.parent as android.view.View).background as ColorDrawable).color)
        assertEquals(Color.BLACK, about.currentTextColor)
    }
}
