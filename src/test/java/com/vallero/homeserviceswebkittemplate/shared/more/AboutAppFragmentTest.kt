/*
 * Checks the About screen shown by MoreDetailActivity. The test enrolls the device with
 * ServicesStandIn, opens the About item, and compares the header, subtext, version, push token and
 * device id. It then long-presses the device id container and expects the id on the clipboard.
 * Finally it taps the logo: nine taps open no dialog, and the tenth opens one asking for a key.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class AboutAppFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Test
    fun showsTheAppAndDeviceCopiesTheDeviceIdAndTenLogoTapsAskForTheDebugKey() {
        StandInServers.start(ServicesStandIn())
        AppProcess.start(app)
        // Set before the screen opens, so push-1 is what the pushToken view shows.
        DeviceManager.setPushToken("push-1")
        // The device enrolls (the application's own start ran before the stand-in served).
        DeviceManager.enqueueRequest()
        // Polls for up to 10 seconds, idling the main looper each pass, until enrollment yields a
        // token. The !! below fails the test if none ever arrives.
        val until = System.currentTimeMillis() + 10_000
        while (DeviceManager.deviceToken == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val device = DeviceManager.deviceToken!!
        val detail = Robolectric.buildActivity(MoreDetailActivity::class.java,
            Intent().putExtra("MoreNavigationItem", MoreNavigationItem.AboutTheApp)).setup().get()
        val text = { id: Int -> detail.findViewById<TextView>(id).text.toString() }

        assertEquals("Retail", text(R.id.aboutAppHeader))
        assertEquals("See our furniture in your own room.", text(R.id.aboutAppSubtext))
        // The expected text is built from the package's own versionName, so it tracks whatever
        // version the build sets.
        assertEquals("Version ${app.packageManager.getPackageInfo(app.packageName, 0).versionName}", text(R.id.versionNumber))
        assertEquals("push-1", text(R.id.pushToken))
        assertEquals(device, text(R.id.deviceId))

        detail.findViewById<View>(R.id.deviceIdContainer).performLongClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Reads the first clip item's text. If that text is null, Kotlin's toString gives the word
        // null, which does not match the device id.
        assertEquals(device, clipboard.primaryClip?.getItemAt(0)?.text.toString())

        val logo = detail.findViewById<View>(R.id.magneticLogo)
        // Nine taps stay below the threshold, so no dialog has appeared yet.
        repeat(9) { logo.performClick() }
        assertNull(ShadowDialog.getLatestDialog())
        logo.performClick()
        // The tenth tap reaches the threshold and opens a dialog asking for a key.
        assertEquals("Enter key:", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
