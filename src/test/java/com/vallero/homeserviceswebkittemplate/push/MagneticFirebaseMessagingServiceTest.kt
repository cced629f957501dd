/*
 * Tests MagneticFirebaseMessagingService, created through Robolectric after ServicesStandIn,
 * InboxStandIn and the app process are started. First, a pushed data message must become a
 * notification on the "default" channel, identified by the batch id and with HTML tags removed.
 * Its tap intent must open MainActivity with the batch id, action URL, message type and event
 * flag, and the push must also trigger a new inbox fetch. Second, a new token must be stored in
 * DeviceManager, announced through IdGeneratedReceiver and registered with the services backend.
 */
package com.vallero.homeserviceswebkittemplate.push

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import app.settings.DeviceManager
import com.google.firebase.messaging.RemoteMessage
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.InboxStandIn
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class MagneticFirebaseMessagingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    /**
     * Starts the servers and the process, then creates a new service instance for each test.
     */
    private fun service(): MagneticFirebaseMessagingService {
        StandInServers.start(InboxStandIn(), ServicesStandIn())
        AppProcess.start(app)
        return Robolectric.buildService(MagneticFirebaseMessagingService::class.java).create().get()
    }

    @Test
    fun pushedMessageIsNotifiedAndItsTapMarksTheMessageEventThenTheInboxRefreshes() {
        val service = service()
        // Counts earlier inbox fetches first, because the request log can hold fetches made before
        // this push.
        val fetches = StandInServers.requests.count { it.path == "/Messaging.svc/getmessages" }

        service.onMessageReceived(RemoteMessage.Builder("device").setData(mapOf(
            "batchid" to "7", "title" to "<b>Sale</b>", "alert" to "Sofas <i>20%</i> off", "action" to "https://www.shop.example/sale"
        )).build())

        // The batchid "7" becomes the notification id.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(7)
        assertEquals("default", notification.channelId)
        // Tags such as <b> and <i> are removed from the title and the text.
        assertEquals("Sale", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Sofas 20% off", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // savedIntent is the intent inside the notification's PendingIntent, which is what a tap
        // would send.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(7, tap.getIntExtra("batchid", 0))
        assertEquals("https://www.shop.example/sale", tap.getStringExtra("action"))
        assertTrue(tap.getBooleanExtra("registerMessageEvent", false))
        assertEquals(MessageType.Push, tap.getSerializableExtra("messageType"))
        // The push must also lead to at least one more inbox fetch.
        waitFor { StandInServers.requests.count { it.path == "/Messaging.svc/getmessages" } > fetches }
    }

    @Test
    fun newTokenReachesTheServicesBackend() {
        val service = service()
        var announced = false
        // Overrides createIntentFilter with ACTION_ID_GENERATED and overrides onReceive, so only
        // that broadcast sets the flag.
        object : com.vallero.homeserviceswebkittemplate.shared.receivers.IdGeneratedReceiver() {
            override fun createIntentFilter() = android.content.IntentFilter(ACTION_ID_GENERATED)
            override fun onReceive(context: Context?, intent: android.content.Intent?) { announced = true }
        }.register(app)

        service.onNewToken("token-42")

        val services = StandInServers.get<ServicesStandIn>()
        // Waits for both the broadcast and the backend's device record before asserting.
        waitFor { announced && services.devices.values.any { it.path("PushToken").asText() == "token-42" } }
        assertEquals("token-42", DeviceManager.pushToken)
        assertTrue(services.devices.values.any { it.path("PushToken").asText() == "token-42" })
        assertTrue(announced)
    }
}
