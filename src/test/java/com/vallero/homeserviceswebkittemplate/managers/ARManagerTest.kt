/*
 * Drives ARManager.handleDeepLink from a BackgroundLocationPermissionActivity host and counts
 * visualizer launches through a registered VisualizerLaunchReceiver. Each test sets ArCoreApk
 * availability to pick a branch. setUp starts the app process, the ArCloudStandIn server and the
 * cloud services, grants CAMERA, then sets up the host and registers the receiver. close
 * unregisters the receiver and destroys the host, then resets the availability. await and
 * dialogTitle let a test wait until a given dialog is showing before it presses its buttons.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.ar.core.ArCoreApk
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.receivers.VisualizerLaunchReceiver
import com.vallero.homeserviceswebkittemplate.visualizer.VisualizerActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.ArCloudStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class ARManagerTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * ArCoreApk.getInstance() hands out the shared instance, so close resets the availability for
     * later tests.
     */
    private val arCore = ArCoreApk.getInstance()
    /**
     * Only built here. setUp runs setup(), and the receiver is registered on this host.
     */
    private val host = Robolectric.buildActivity(BackgroundLocationPermissionActivity::class.java)
    private var launches = 0
    // the main screen's receiver
    private val receiver = object : VisualizerLaunchReceiver() {
        override fun onVisualizerLaunch() { launches++ }
    }

    @Before
    fun setUp() {
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        AppProcess.startCloud(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        host.setup()
        receiver.register(host.get())
    }

    @After
    fun close() {
        receiver.unregister(host.get())
        host.pause().stop().destroy()
        arCore.availability = ArCoreApk.Availability.SUPPORTED_INSTALLED
    }

    /**
     * Polls done() about every 20 ms for up to 20 s. Each round advances the main looper by 20 ms
     * of virtual time and also sleeps 20 ms of real time. It fails with "in time" if done() is
     * still false at the end.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("in time", done())
    }

    /**
     * Returns null when there is no dialog or the latest one is not showing, so a dismissed dialog
     * never matches.
     */
    private fun dialogTitle() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).title.toString() }

    /**
     * The SKU goes into the link's sku query parameter, for example sku=SKU100.
     */
    private fun openLink(sku: String) = ARManager.handleDeepLink(host.get(), Uri.parse("https://ar.retailer.example/product?sku=$sku"),
        ARLaunchType.Deeplink, null)

    /** A link on an old ARCore, whose update and install the user agrees to. */
    private fun openLinkAndAgreeToTheARCoreUpdate() {
        // An ARCore that is too old leads to the "Update Required" dialog and then the "Install"
        // dialog. Both are accepted in turn.
        arCore.availability = ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD
        openLink("SKU100")
        await { dialogTitle() == "Update Required" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { dialogTitle() == "Install" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
    }

    @Test
    fun aCatalogLinkOnAnOldARCoreUpdatesItThenOpensTheVisualizerWithTheProductAndItsVariants() {
        openLinkAndAgreeToTheARCoreUpdate()
        // ARCore's install screen takes over; the launch goes on when the app is back
        assertNull(shadowOf(host.get()).nextStartedActivityForResult)
        // The pause and resume stand for the app coming back from ARCore's install screen. The
        // pending launch is expected to continue then.
        host.pause().resume()
        await { launches == 1 }

        val started = shadowOf(host.get()).nextStartedActivityForResult
        assertEquals(51, started.requestCode)
        assertEquals(VisualizerActivity::class.java.name, started.intent.component?.className)
        val info = started.intent.getSerializableExtra("vcProductInfo") as VisualizerProductInformation
        assertEquals("SKU100", info.product?.sku)
        // Variants are compared as a set, so their order does not matter.
        assertEquals(setOf("P100", "P101"), info.variants.map { it.productID }.toSet())
    }

    @Test
    fun aLinkWithoutSkuDuringTheARCoreUpdateOpensNothingWhenTheAppIsBack() {
        openLinkAndAgreeToTheARCoreUpdate()
        // A second link, this one without a sku, arrives while the update is pending. The launch
        // from the first link must then not happen.
        ARManager.handleDeepLink(host.get(), Uri.parse("https://ar.retailer.example/product"), ARLaunchType.Deeplink, null)
        host.pause().resume()
        // Advances one second of virtual time so that any delayed launch would have run before the
        // checks.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(0, launches)
        assertNull(shadowOf(host.get()).nextStartedActivityForResult)
    }

    @Test
    fun anUnsupportedDeviceAndAnUnknownProductGetTheirDialogs() {
        arCore.availability = ArCoreApk.Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE
        openLink("SKU100")
        await { dialogTitle() == "Unsupported" }
        // Dismissed so that the next wait cannot match this dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        arCore.availability = ArCoreApk.Availability.SUPPORTED_INSTALLED
        openLink("NO-SUCH-SKU")
        // An unknown SKU on a supported device ends in a message dialog instead of a launch.
        await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.startsWith("Unable to load the requested product") } == true }
        assertEquals(0, launches)
    }
}
