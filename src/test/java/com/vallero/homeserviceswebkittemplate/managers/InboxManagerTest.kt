/*
 * Tests InboxManager against InboxStandIn and ServicesStandIn. The process, release configurations
 * and DeviceManager (with token "device-1") are set up before InboxManager.init. fetchMessages
 * must broadcast an inbox update, leave the fetch flags settled and list only unexpired messages.
 * markRead must flag the message and report a read event carrying the device GUID.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.shared.receivers.InboxUpdatedReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.InboxStandIn
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class InboxManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun fetchesTheDeviceInboxAnnouncesItAndReportsReadMessages() {
        StandInServers.start(InboxStandIn(), ServicesStandIn())
        AppProcess.start(ApplicationProvider.getApplicationContext())
        ConfigurationsManager.loadReleaseConfigurations(context)
        DeviceManager.init(context)
        DeviceManager.setDeviceToken("device-1")
        var updates = 0
        // Registered before the fetch starts, so the update broadcast can be counted.
        object : InboxUpdatedReceiver() {
            override fun onInboxUpdated() { updates++ }
        }.register(context)

        InboxManager.init(context)
        InboxManager.fetchMessages()
        waitFor { updates > 0 }

        assertTrue(InboxManager.isFetched)
        assertFalse(InboxManager.isFetching)
        // The stand-in's expired message is not listed.
        assertEquals(listOf(101L, 102L, 103L), InboxManager.messages.map { it.batchId })

        // The second listed message is batch 102.
        InboxManager.instance.markRead(InboxManager.messages[1])
        val services = StandInServers.get<ServicesStandIn>()
        // (an earlier test's event may still arrive)
        waitFor { services.events.any { it.path("BatchId").asInt() == 102 } }
        assertTrue(InboxManager.messages[1].read)
        // single() also fails if this batch's event was reported twice.
        val event = services.events.single { it.path("BatchId").asInt() == 102 }
        assertEquals("device-1", event.path("DeviceGUID").asText())
        // The test expects EventType 2 for a read report.
        assertEquals(2, event.path("EventType").asInt())
    }
}
