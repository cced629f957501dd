/*
 * Tests what WebkitApplication does at start and while activities come and go. Each test instance
 * first starts ServicesStandIn in StandInServers, then runs AppProcess.start. The assertions then
 * read three things: ConfigurationsManager and FeaturesManager, the device enrollment and
 * state-report requests StandInServers recorded, and foreground tracking. register() puts a
 * request on DeviceManager's queue and waits for its callback, so each check follows the requests
 * queued before it.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import activity.BaseActivity
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ServicesStandIn
import stubs.StandInServers
import utils.ForegroundUtils

@RunWith(RobolectricTestRunner::class)
class WebkitApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    /**
     * Runs for each test instance, so every test begins with the server up and the app started.
     */
    init {
        StandInServers.start(ServicesStandIn())
        AppProcess.start(app)
    }

    /** Queues a registration request behind the app start's one and waits for it. */
    private fun register() {
        // The callback sets done once the queue reaches this request. The loop idles the main
        // looper and sleeps for up to 10 s of real time, and simply returns on timeout, leaving
        // the asserts to fail.
        var done = false
        DeviceManager.enqueueRequest { done = true }
        val until = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The newest request to a services host; last() throws if there is none.
     */
    private fun lastServicesRequest() = StandInServers.requests.last { it.host.endsWith(".services.example") }

    @Test
    fun startLoadsTheConfigurationAndFlagsAndEnrollsTheDeviceThenReportsItsState() {
        assertEquals("https://www.shop.example/", ConfigurationsManager.instance.home)
        assertTrue(FeaturesManager.isGeofenceEnabled && FeaturesManager.isMessagingEnabled)
        assertEquals("All Notifications",
            app.getSystemService(NotificationManager::class.java).getNotificationChannel("default").name)

        register()
        // The enrollment must have set a token, or !! fails here.
        val guid = DeviceManager.deviceToken!!
        val enrollment = StandInServers.requests.last { it.path == "/DeviceEnrollment.svc/enrollDevice" }
        // The request body is the failure message, so a failed check shows what was sent.
        assertTrue(enrollment.text, enrollment.text.contains("\"OS\":\"Android\""))
        assertTrue(StandInServers.get<ServicesStandIn>().devices.containsKey(guid))

        // a later start reports the state of the enrolled device
        DeviceManager.registerPushToken("push-1")
        // The device is already enrolled, so this request reports its state with the push token
        // instead of enrolling again.
        register()
        assertEquals("/DeviceEnrollment.svc/reportDeviceState", lastServicesRequest().path)
        assertEquals("push-1", StandInServers.get<ServicesStandIn>().devices.getValue(guid).path("PushToken").asText())
    }

    @Test
    fun aRequestQueuedBehindAnEnrollmentReportsWithTheNewToken() {
        // Clearing the token makes the next queued request enroll first.
        DeviceManager.setDeviceToken(null)
        DeviceManager.enqueueRequest()
        register()
        // The last two services requests, oldest first: the enrollment, then the report that
        // carries its new GUID.
        val (enrollment, report) = StandInServers.requests.filter { it.host.endsWith(".services.example") }.takeLast(2)
        assertEquals("/DeviceEnrollment.svc/enrollDevice", enrollment.path)
        assertEquals("/DeviceEnrollment.svc/reportDeviceState", report.path)
        assertTrue(report.text.contains("\"DeviceGUID\":\"${DeviceManager.deviceToken}\""))
    }

    @Test
    fun foregroundGivesTheCurrentActivityAndStartsLocationWork() {
        // A resumed BaseActivity becomes the app's current activity and starts the unique
        // geofenceLocationFetch work, with exactly one entry.
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        assertSame(controller.get(), app.currentActivity)
        assertTrue(ForegroundUtils.isAppForeground(app))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("geofenceLocationFetch").get()
        assertEquals(1, work.size)

        controller.pause()
        // One second of looper time lets a delayed switch to the background run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(null, app.currentActivity)
        assertTrue(!ForegroundUtils.isAppForeground(app))
    }
}
