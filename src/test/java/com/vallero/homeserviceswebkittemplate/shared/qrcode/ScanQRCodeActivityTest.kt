/*
 * Tests the QR scan screen under Robolectric. Each test points the test camera at a generated QR
 * image, opens the screen, and uses runCameraUntil to run camera frames and the main looper until
 * the screen finishes or a view changes. Every controller made through open is kept so that close
 * can tear it down after the test. The tests cover a code on a host the screen does not take,
 * pause and resume, the one-time tutorial, tips and cancel, a denied camera permission, and the
 * whole path from the main screen's tab to the visualizer.
 */
package com.vallero.homeserviceswebkittemplate.shared.qrcode

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Spanned
import android.text.style.BulletSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.google.android.material.tabs.TabLayout
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.tutorial.QRTutorialActivity
import com.vallero.homeserviceswebkittemplate.visualizer.VisualizerActivity
import com.velrevio.mxt_ecomm_shared_android.views.TabBarItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.ArCloudStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class ScanQRCodeActivityTest {
    /**
     * An empty subclass that gives the launch test a BackgroundLocationPermissionActivity to
     * build, launch the scanner from and hand the permission result to.
     */
    class Host : BackgroundLocationPermissionActivity()

    /**
     * Holds the controllers in the order they were opened. The tutorial in the tutorial test is
     * built without open, so that test destroys it itself.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Opens [type] as the app would; [close] pauses it, so its permission receiver leaves the shared broadcast manager. */
    private fun <T : Activity> open(type: Class<T>) = Robolectric.buildActivity(type).setup().also { controllers += it }

    @After
    fun close() {
        // Each screen is taken down through pause, stop and destroy. A screen a test left resumed
        // ends the same way as one it never touched.
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * Runs camera frames for up to 20 s until the screen finishes, then requires result code 50
     * with the decoded URL in the QRCodeUrl extra. A timeout fails through the check in
     * runCameraUntil.
     */
    private fun assertScanEndsWith(activity: Activity, url: String) {
        runCameraUntil { activity.isFinishing }
        assertEquals(50, shadowOf(activity).resultCode)
        assertEquals(url, shadowOf(activity).resultIntent.getStringExtra("QRCodeUrl"))
    }

    @Test
    fun codeOnAnotherHostAnimatesTheScanLineThenScanningResumes() {
        showCameraQrCode("https://elsewhere.example/ar/product/42")
        val activity = open(ScanQRCodeActivity::class.java).get()
        val scanLine = activity.findViewById<android.view.View>(R.id.scan_line_div)
        // An animation recorded on the scan line view is the sign that the first code was read
        // without finishing the screen.
        runCameraUntil { shadowOf(scanLine).animations.isNotEmpty() }
        assertFalse(activity.isFinishing)

        // Changing the camera.image property mid-run changes the frames the open screen receives,
        // so no reopen is needed to read the second code.
        showCameraQrCode("https://www.qrzebra.com/shop")
        assertScanEndsWith(activity, "https://www.qrzebra.com/shop")
    }

    @Test
    fun scanningGoesOnAfterThePauseOfTheScreen() {
        // No code is in view while the screen opens and goes through pause, stop, start and
        // resume. The code appears only afterwards, so a finish shows that scanning restarted
        // after the resume.
        System.clearProperty("camera.image")
        val controller = open(ScanQRCodeActivity::class.java)
        controller.pause().stop().start().resume()
        showCameraQrCode("https://retailer.example/shop")
        assertScanEndsWith(controller.get(), "https://retailer.example/shop")
    }

    @Test
    fun theFirstScannerShowsTheQrTutorialOnceWhoseNextReturnsToScanning() {
        System.clearProperty("camera.image")
        val controller = open(ScanQRCodeActivity::class.java)
        // The first scanner opened starts QRTutorialActivity right away.
        val shown = shadowOf(controller.get()).nextStartedActivity
        assertEquals(QRTutorialActivity::class.java.name, shown.component?.className)
        // The scanner is paused and stopped as it would be while the tutorial covers it.
        controller.pause().stop()
        // The tutorial is built from the exact intent the scanner started, so it sees the same
        // extras.
        val tutorial = Robolectric.buildActivity(QRTutorialActivity::class.java, shown).setup()
        tutorial.get().findViewById<android.view.View>(R.id.next_button).performClick()
        assertTrue(tutorial.get().isFinishing)
        tutorial.pause().stop().destroy()

        // Starting and resuming the scanner stands for coming back from the tutorial.
        controller.start().resume()
        showCameraQrCode("https://retailer.example/shop")
        assertScanEndsWith(controller.get(), "https://retailer.example/shop")
        // A second scanner in the same test starts nothing, so the record that the tutorial was
        // shown outlives the first screen.
        assertNull(shadowOf(open(ScanQRCodeActivity::class.java).get()).nextStartedActivity)
    }

    @Test
    fun screenShowsTipsAndCameraPictureAndCloseCancels() {
        showCameraQrCode("https://elsewhere.example")
        val activity = open(ScanQRCodeActivity::class.java).get()

        // The tips are the qr_tips array joined by newlines. The count of 3 BulletSpans expects
        // one bullet for each of three tips.
        val tips = activity.findViewById<TextView>(R.id.qr_tips_tv).text as Spanned
        assertEquals(activity.resources.getStringArray(R.array.qr_tips).joinToString("\n"), tips.toString())
        assertEquals(3, tips.getSpans(0, tips.length, BulletSpan::class.java).size)
        // The PreviewView's first child is read as an ImageView. Waiting for a drawable shows that
        // camera frames reached the preview.
        val preview = activity.findViewById<PreviewView>(R.id.previewView).getChildAt(0) as ImageView
        runCameraUntil { preview.drawable != null }

        // Closing finishes the screen with RESULT_CANCELED, so a caller gets no QRCodeUrl.
        activity.findViewById<android.view.View>(R.id.closeButton).performClick()
        assert(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun launchWithCameraDeniedOffersTheSettings() {
        val host = open(Host::class.java).get()
        // With the camera denied, launch has to ask for the permission instead of opening the
        // scanner.
        shadowOf(host.application).denyPermissions(Manifest.permission.CAMERA)

        ScanQRCodeActivity.launch(host)
        // Lets the work that launch posts run, so the permission request is recorded.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(host).lastRequestedPermission.requestedPermissions.toList())
        // The system's reply is played by hand, with request code 21 and a denial, because
        // Robolectric does not answer the request itself.
        host.onRequestPermissionsResult(21, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Camera Permissions Required", shadowOf(dialog).title)
        // Clears earlier starts, so the next started activity read is the one the dialog's
        // positive button opens.
        shadowOf(host).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun aCatalogLinkScannedFromTheMainScreensTabOpensItsProductInAr() {
        // Starts the app process and the catalog server, then the cloud, so that cloud init can
        // reach a server that is already running.
        val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        AppProcess.startCloud(app)
        // With the camera granted, selecting the tab leads straight to a scan request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = open(MainActivity::class.java).get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { (it.customView as TabBarItemView).tabBarItem?.displayName == "QR Scan" }.select()
        ShadowLooper.idleMainLooper()
        // Drains the activities the main screen started for a result until one carries request
        // code 50, skipping the others.
        val scan = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode == 50 }

        // a catalog link: the config's deep_link_domain is on the retailer's host
        showCameraQrCode("https://ar.retailer.example/p?sku=SKU100&productid=P100")
        // The scanner is built from the main screen's own intent and added to controllers, so
        // close tears it down.
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java, scan.intent).setup().also { controllers += it }.get()
        runCameraUntil { scanner.isFinishing }
        // Hands the scanner's result back to the main screen, as the system would when the scanner
        // finishes.
        shadowOf(main).callOnActivityResult(50, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        var visualizer: Intent? = null
        // Here runCameraUntil only provides looper turns and the 20 s limit while app-level starts
        // are drained until VisualizerActivity appears.
        runCameraUntil {
            visualizer = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == VisualizerActivity::class.java.name }
            visualizer != null
        }
        // The sku in the scanned link reaches the visualizer's product information as SKU100.
        assertEquals("SKU100", (visualizer!!.getSerializableExtra("vcProductInfo") as VisualizerProductInformation).product?.sku)
    }
}
