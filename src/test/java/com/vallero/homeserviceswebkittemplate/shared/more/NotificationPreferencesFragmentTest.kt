/*
 * Checks the push switch on the Notification Preferences screen. Once the device has enrolled and
 * ServicesStandIn holds its record, the switch starts on. A touch opens a confirmation dialog and
 * changes nothing until the positive button is pressed. After that the switch is off, allow_push
 * is false in device_preferences, and the server's AllowPush becomes false. Turning the switch on
 * again asserts no dialog and reports true.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Switch
import android.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class NotificationPreferencesFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Test
    fun turningPushOffAsksFirstThenStoresItAndReportsTheDevice() {
        StandInServers.start(ServicesStandIn())
        AppProcess.start(app)
        val services = StandInServers.get<ServicesStandIn>()
        // The device enrolls (the application's own start ran before the stand-in served).
        DeviceManager.enqueueRequest()
        // Also waits for the server to hold the device record, so the AllowPush reads below can
        // find it.
        waitFor { DeviceManager.deviceToken != null && services.devices.containsKey(DeviceManager.deviceToken) }
        val detail = Robolectric.buildActivity(MoreDetailActivity::class.java,
            Intent().putExtra("MoreNavigationItem", MoreNavigationItem.NotificationPreferences)).setup().get()
        val switch = detail.findViewById<Switch>(R.id.notificationSwitch)
        assertTrue(switch.isChecked)

        val now = SystemClock.uptimeMillis()
        // Sends a down and an up touch 50 ms apart at (5, 5), as a user's tap would, instead of
        // calling performClick.
        switch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        switch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Nothing changes until the user confirms.
        assertTrue(switch.isChecked)
        assertTrue(DeviceManager.isPushAllowed)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmed change finish on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(switch.isChecked)
        // Reads allow_push with a default of true, so a missing key cannot pass as false.
        assertFalse(app.getSharedPreferences("device_preferences", Context.MODE_PRIVATE).getBoolean("allow_push", true))
        // Null until the server record has an AllowPush field. The waits compare against false and
        // true, so a null keeps them waiting.
        val device = { services.devices[DeviceManager.deviceToken]?.path("AllowPush")?.asBoolean() }
        waitFor { device() == false }
        assertEquals(false, device())

        // Turning push back on uses performClick and is checked right away, with no dialog step in
        // between.
        switch.performClick()
        assertTrue(DeviceManager.isPushAllowed)
        waitFor { device() == true }
        assertEquals(true, device())
    }
}
