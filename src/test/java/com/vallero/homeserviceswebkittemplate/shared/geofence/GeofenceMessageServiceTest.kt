/*
 * Drives a geofence dwell end to end. A transition broadcast reaches GeofenceActionReceiver, which
 * must leave job 88 pending; the test then calls GeofenceMessageService's onHandleWork itself on a
 * worker thread, passing the captured broadcast intent. A handled dwell should post one
 * getanonmessages request carrying the store id, show a notification that opens MainActivity with
 * the message's extras, and report an event of type 1. A second same-day dwell at S001 posts
 * nothing, C001 still posts, and S002 posts nothing even after templatePreferences is cleared.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.Manifest
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import app.settings.DeviceManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ServicesStandIn
import stubs.StandInServers
import stubs.StoresStandIn

@RunWith(RobolectricTestRunner::class)
class GeofenceMessageServiceTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
    private val here = Location("fused").apply { latitude = 40.0; longitude = -75.0 }

    /**
     * Counts every request to the anonymous-messages path in the server log. Tests compare against
     * a baseline taken after setup, so earlier traffic does not matter.
     */
    private fun anonRequests() = StandInServers.requests.count { it.path == "/Messaging.svc/getanonmessages" }

    /** Play services reports a dwell at the store; the receiver hands it to the job, which runs it. */
    private fun dwellAt(storeId: String) {
        LocationServices.sendTransition(app, storeId, Geofence.GEOFENCE_TRANSITION_DWELL, here)
        shadowOf(Looper.getMainLooper()).idle()
        // The last broadcast aimed at the receiver is reused below as the service's work intent,
        // so the service gets the same intent the receiver was sent.
        val event = shadowOf(app).broadcastIntents.last { it.component?.className == GeofenceActionReceiver::class.java.name }
        assertTrue((app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.any { it.id == 88 })
        // JobIntentService runs the work on a background thread.
        val service = Robolectric.buildService(GeofenceMessageService::class.java).create().get()
        Thread {
            // onHandleWork is not public, so it is reached by reflection with isAccessible set.
            // join blocks the test until the work returns.
            GeofenceMessageService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, event)
        }.apply { start(); join() }
        // Runs anything the work posted to the main looper before the assertions read
        // notifications and requests.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dwellShowsTheStoresMessageOncePerDayPerFenceTypeAndReportsIt() {
        StandInServers.start(StoresStandIn(), ServicesStandIn())
        AppProcess.start(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        DeviceManager.setDeviceToken("device-9")
        // Competitor mode must be on for C001 to be among the registered fences, and the dwell at
        // C001 further down depends on that fence.
        GeofenceManager.setCompetitorMode(true)
        LocationServices.geofences.clear()
        GeofenceManager.updateGeofences(app, here)
        waitFor { LocationServices.geofences.isNotEmpty() }
        // The baseline is taken after fences are registered, so each later count reflects only
        // requests caused by the dwells.
        val requests = anonRequests()

        dwellAt("S001")

        assertEquals(requests + 1, anonRequests())
        // Jackson's path returns a missing node instead of null, so a body without StoreId yields
        // text that does not equal S001 and the assertion fails cleanly.
        assertEquals("S001", StandInServers.requests.last { it.path == "/Messaging.svc/getanonmessages" }.let {
            com.fasterxml.jackson.databind.ObjectMapper().readTree(it.body).path("StoreId").asText()
        })
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notification id 1 on the default channel. Its title and body come from the message
        // returned for S001, and the body is trimmed before comparing.
        val notification = notifications.getNotification(1)
        assertEquals("default", notification.channelId)
        assertEquals("Welcome to Store 1", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("10% off in store today.", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString().trim())
        // savedIntent is the intent wrapped by the notification's PendingIntent. A tap would open
        // MainActivity with message id m-s001, screen geofence.enter, the store id as content, and
        // registerMessageEvent set to true.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("m-s001", tap.getStringExtra("messageId"))
        assertEquals("geofence.enter", tap.getStringExtra("screen"))
        assertEquals("S001", tap.getStringExtra("content"))
        assertTrue(tap.getBooleanExtra("registerMessageEvent", false))
        val services = StandInServers.get<ServicesStandIn>()
        // The event is reported asynchronously, so the test waits for one with MessageId m-s001
        // and then checks the EventType of the latest such event.
        waitFor { services.events.any { it.path("MessageId").asText() == "m-s001" } }
        assertEquals(1, services.events.last { it.path("MessageId").asText() == "m-s001" }.path("EventType").asInt())

        // The same day: no second own-store message; the competitor's is another fence type; a closed store shows none.
        dwellAt("S001")
        // Still one request over the baseline, because this store and fence type were already
        // handled today.
        assertEquals(requests + 1, anonRequests())
        dwellAt("C001")
        // C001 is a different fence type, so it has its own daily allowance and adds one request,
        // for two in all.
        assertEquals(requests + 2, anonRequests())
        GeofenceManager.setCompetitorMode(false)
        // Clearing templatePreferences removes any stored per-day records. The unchanged count
        // after the S002 dwell therefore depends on the store itself, not on an earlier dwell.
        app.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE).edit().clear().commit()
        dwellAt("S002")
        assertEquals(requests + 2, anonRequests())
    }
}
