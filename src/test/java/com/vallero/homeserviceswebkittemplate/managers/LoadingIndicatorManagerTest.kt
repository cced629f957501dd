/*
 * Checks that UIReceiver broadcasts drive the loading overlay and message dialogs on the
 * foreground BaseActivity. overlays() counts LoadingOverlayView children directly under the
 * screen's content view. Two show requests must leave one overlay, and a hide must remove it
 * within 500 ms of virtual time. A message must appear in an alert dialog whose neutral button
 * reads "Close".
 */
package com.vallero.homeserviceswebkittemplate.managers

import activity.BaseActivity
import android.os.Looper
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import app.lifecycle.trackForeground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoadingIndicatorManagerTest {
    /**
     * Fields are set up in order, so trackForeground is called on the application before the
     * activity below is set up.
     */
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>().also { trackForeground(it) }
    private val looper = shadowOf(Looper.getMainLooper())
    private val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    @Test
    fun theOverlayComesAndGoesOnTheCurrentScreenAndMessagesShowInADialog() {
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
        // Counts only direct children of the content view.
        fun overlays() = (0 until content.childCount).count { content.getChildAt(it) is LoadingOverlayView }

        // an overlay an earlier test left in this process goes first
        UIReceiver.sendDialog(app, false)
        looper.idle()
        // A second show request while one overlay is up must not add another.
        UIReceiver.sendDialog(app, true)
        UIReceiver.sendDialog(app, true)
        looper.idle()
        assertEquals(1, overlays())
        UIReceiver.sendDialog(app, false)
        // The hide is checked after 500 ms of virtual time, so removal may be delayed up to that
        // long.
        looper.idleFor(Duration.ofMillis(500))
        assertEquals(0, overlays())

        UIReceiver.sendMessage(app, "Unable to load the requested product.")
        looper.idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Unable to load the requested product.", shadowOf(dialog).message.toString())
        assertEquals("Close", dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).text.toString())
    }
}
