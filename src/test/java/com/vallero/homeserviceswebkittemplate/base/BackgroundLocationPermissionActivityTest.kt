/*
 * Tests how a WebViewActivity host answers permission requests sent through
 * PermissionRequestReceiver under Robolectric. JUnit makes a new instance for each test, so each
 * test gets its own set-up host and an empty answers list. request() sends one PermissionRequest
 * whose completion handler appends (permission, granted) to answers, then idles the main looper.
 * Each test then checks three things: answers, the permission the shadow last saw requested, and
 * the dialogs ShadowDialog or ShadowAlertDialog recorded. The four tests cover an already granted
 * permission, background location with its disclosure, a rationale, and a plain request.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import com.vallero.homeserviceswebkittemplate.shared.more.WebViewActivity
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationPermissionActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The activity is created, started and resumed as a field initialiser, so it is ready before
     * any test method runs; the url goes in as the "url" extra.
     */
    private val controller = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "https://www.shop.example/")).setup()
    private val host = controller.get()
    /**
     * Holds the answers in arrival order; tests compare the whole list, so a second or missing
     * answer fails them.
     */
    private val answers = mutableListOf<Pair<String, Boolean>>()

    @After
    fun close() {
        // Takes the host through the rest of its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy()
    }

    private fun request(permission: String, code: Int, vararg more: String) {
        // The vararg becomes the request's array of further permissions, which is empty when none
        // are given, as for CAMERA.
        val request = PermissionRequest(permission, code, null, null, arrayOf(*more))
        // Records only the permission and flag, so an answer for a request with several
        // permissions shows as one pair.
        request.completionHandler = { p, granted -> answers += p to granted }
        PermissionRequestReceiver.sendPermissionRequest(host, request)
        // Runs what the send queued on the main looper, so answers and dialogs exist before the
        // asserts read them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null until the host asks the system for a permission; the granted and rationale tests rely
     * on that.
     */
    private fun lastRequested() = shadowOf(host).lastRequestedPermission

    @Test
    fun aGrantedPermissionIsAnsweredAtOnce() {
        // With CAMERA granted in the shadow, the host answers true at once, so answers holds one
        // pair and nothing is requested.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        request(Manifest.permission.CAMERA, 21)
        assertEquals(listOf(Manifest.permission.CAMERA to true), answers)
        assertNull(lastRequested())
    }

    @Test
    fun backgroundLocationShowsTheDisclosureOnceThenAsksForLocation() {
        request(Manifest.permission.ACCESS_FINE_LOCATION, 22, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val disclosure = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.location_disclosure_dialog_title), disclosure.findViewById<TextView>(R.id.title).text.toString())
        // Tapping the disclosure's settings button is what lets the host go on to ask for
        // location.
        disclosure.findViewById<Button>(R.id.settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // from API 30 background location is granted in the settings; location itself is asked here
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), lastRequested().requestedPermissions.toList())
        // The request code is passed through unchanged, which lets the reply be matched back to
        // this request.
        assertEquals(22, lastRequested().requestCode)
        // Simulates the system's reply; the host matches it by code 22 and calls the handler with
        // true.
        host.onRequestPermissionsResult(22, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION to true), answers)
        // This flag marks the disclosure as done, and the second request below relies on it to
        // skip the dialog.
        assertTrue(host.isBackgroundLocationChecked())

        // the disclosure is not shown again; with location granted the request is answered at once
        val shown = ShadowDialog.getShownDialogs().size
        // Granted now, so the repeated request needs neither the disclosure nor a system request;
        // the dialog count before and after must match.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        request(Manifest.permission.ACCESS_FINE_LOCATION, 22, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION to true, answers.last())
    }

    @Test
    fun aRationaleIsShownWhenTheSystemAdvisesIt() {
        // With a rationale advised for CAMERA, the host shows an alert instead of asking the
        // system.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        request(Manifest.permission.CAMERA, 44)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Access Camera", dialog.title.toString())
        assertEquals("The camera is used to view the products in your own space.", dialog.message.toString())
        // No system request is made while the rationale is showing.
        assertNull(lastRequested())
    }

    @Test
    fun otherwiseThePermissionIsRequestedAndTheAnswerHandedOn() {
        request(Manifest.permission.RECORD_AUDIO, 22, Manifest.permission.MODIFY_AUDIO_SETTINGS)
        // The main permission and its extras go in one system request, main first.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS), lastRequested().requestedPermissions.toList())
        // Both are denied, yet answers holds one pair, keyed by the request's main permission.
        host.onRequestPermissionsResult(22, lastRequested().requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO to false), answers)
    }
}
