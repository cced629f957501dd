/*
 * Checks RegisteringReceiver through an anonymous subclass whose filter matches the "toggle"
 * action and which records the action of each intent it receives. One test registers it on the
 * application context, checks the flags, and sends a broadcast before and after unregistering.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisteringReceiverTest {
    private val received = mutableListOf<String?>()
    /**
     * Records actions into received, so the list shows exactly which broadcasts were delivered.
     */
    private val receiver = object : RegisteringReceiver() {
        override fun createIntentFilter() = IntentFilter("toggle")
        override fun onReceive(context: Context?, intent: Intent?) {
            received.add(intent?.action)
        }
    }

    @Test
    fun aContextRegistrationGetsTheAppsOwnBroadcastsUntilUnregistered() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // the loading overlay's receiver is registered this way when the app starts (target SDK 34)
        receiver.register(context, false)
        // without an export flag Android 14 refuses the registration
        val registration = shadowOf(context as Application).registeredReceivers.single { it.broadcastReceiver == receiver }
        // Robolectric's record of the registration shows it carries the not-exported flag.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, registration.flags)
        context.sendBroadcast(Intent("toggle"))
        // Broadcasts reach onReceive only when the main looper runs, so each send is followed by
        // an idle.
        shadowOf(Looper.getMainLooper()).idle()
        receiver.unregister(context, false)
        context.sendBroadcast(Intent("toggle"))
        shadowOf(Looper.getMainLooper()).idle()
        // Only the broadcast sent before unregister arrives, which leaves a single "toggle".
        assertEquals(listOf("toggle"), received)
    }
}
