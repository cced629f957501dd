/*
 * Checks the hidden debug screen in two ways: the About screen's logo should open DebugActivity
 * only after the right key is typed, and the debug switches should change the next catalog request
 * and still be set when the screen is built again. Before each test, setUp starts the app process,
 * then the ArCloudStandIn server, then the cloud services. tearDown puts the ApiService
 * singleton's catalog status, environment and QA data state back to their defaults. The second
 * test also calls tearDown partway through, so the service starts from its defaults before the
 * screen is rebuilt.
 */
package com.vallero.homeserviceswebkittemplate.debug

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.branotor.cloud.api.ApiConfig
import com.branotor.cloud.api.ApiService
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.debug.DebugARProductsActivity
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import com.vallero.homeserviceswebkittemplate.shared.more.MoreDetailActivity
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
import org.robolectric.shadows.ShadowDialog
import stubs.ArCloudStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Before
    fun setUp() {
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        AppProcess.startCloud(app)
    }

    /** The service outlives the screen: put back its defaults for the next test. */
    @After
    fun tearDown() {
        ApiService.getInstance().setCatalogStatus(ApiConfig.CatalogStatus.active)
        ApiService.getInstance().setAPIEnvironment(ApiConfig.Environment.prod)
        ApiService.getInstance().removeDataState(ApiConfig.DataState.qa)
    }

    @Test
    fun theKeyDialogOfAboutOpensTheMenuOnlyWithTheKey() {
        val about = Intent(app, MoreDetailActivity::class.java).putExtra("MoreNavigationItem", MoreNavigationItem.AboutTheApp)
        val controller = Robolectric.buildActivity(MoreDetailActivity::class.java, about).setup()
        val host = controller.get()
        val logo = host.findViewById<View>(R.id.magneticLogo)
        // The logo has had nine taps before the loop. The tap at the top of each round is expected
        // to bring up the key dialog.
        repeat(9) { logo.performClick() }

        // The wrong key goes first, so a started activity can only come from the right key.
        for ((key, opens) in listOf("wrong" to false, "DEBUG_KEY_PLACEHOLDER" to true)) {
            logo.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Walks the dialog's view tree depth first and returns the first EditText it finds, or
            // null. The !! below turns a missing field into a test failure.
            fun input(view: View): EditText? = view as? EditText ?: (view as? ViewGroup)?.let { group ->
                (0 until group.childCount).firstNotNullOfOrNull { input(group.getChildAt(it)) } }
            input(dialog.window!!.decorView)!!.setText(key)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Runs work that the OK button posted to the main looper before the started activity
            // is checked.
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(host).nextStartedActivity
            // nextStartedActivity takes the intent off Robolectric's queue. The wrong key must
            // leave the queue empty.
            if (opens) assertEquals(DebugActivity::class.java.name, started.component?.className) else assertNull(started)
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun switchesChangeTheNextCatalogRequestAndStayAcrossARestartOfTheScreen() {
        val first = Robolectric.buildActivity(DebugActivity::class.java).setup()
        first.get().findViewById<RadioButton>(R.id.stagingCatalog).performClick()
        first.get().findViewById<RadioButton>(R.id.developmentEndPt).performClick()
        first.get().findViewById<CheckBox>(R.id.qa).performClick()
        // Besides the three switches, tapping the AR products row must start
        // DebugARProductsActivity.
        first.get().findViewById<View>(R.id.viewAllARProductsBackground).performClick()
        assertEquals(DebugARProductsActivity::class.java.name, shadowOf(first.get()).nextStartedActivity.component?.className)
        first.pause().stop().destroy()

        // the service starts again from its defaults, as in a new process; the screen puts back what was chosen
        tearDown()
        val second = Robolectric.buildActivity(DebugActivity::class.java).setup()
        assertTrue(second.get().findViewById<RadioButton>(R.id.stagingCatalog).isChecked)
        assertTrue(second.get().findViewById<RadioButton>(R.id.developmentEndPt).isChecked)
        assertTrue(second.get().findViewById<CheckBox>(R.id.qa).isChecked)
        second.pause().stop().destroy()

        // Clears the recorded requests so that single() below sees only the catalog request.
        StandInServers.requests.clear()
        var answered = false
        // Success and failure both end the wait. The assertions rest on the recorded request, not
        // on the answer.
        ApiService.getInstance().getProductList(null, { answered = true }, { answered = true })
        // Polls for up to 20 s of real time. Each round idles the main looper so that callbacks
        // posted there can run.
        val end = System.currentTimeMillis() + 20_000
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // single() fails on zero requests or on more than one.
        val request = StandInServers.requests.single()
        // The development endpoint decides the host. The staging catalog and the ticked QA box
        // decide the two headers.
        assertEquals("dev.api-host.example", request.host)
        assertEquals("staging", request.header("catalog-status"))
        assertEquals("1,2", request.header("data-states"))
    }
}
