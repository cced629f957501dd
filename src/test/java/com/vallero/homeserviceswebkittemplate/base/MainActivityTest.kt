/*
 * Tests MainActivity from the moment the app starts. Before each test, AppProcess.start runs on
 * the application. fromLauncher plays the splash for two seconds, then builds MainActivity from
 * the intent the splash started. Every controller built here goes into controllers, so
 * closeActivities tears it down after the test. Assertions read the WebView's shadow (last loaded
 * url, go-back and reload counts), the screens started for result (through started() and
 * visualizerLaunches()), dialogs, and the requests StandInServers recorded. Work that leaves the
 * main thread is waited for in real time with sleep loops.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.google.android.material.tabs.TabLayout
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.inbox.InboxActivity
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.receivers.VisualizerLaunchReceiver
import com.vallero.homeserviceswebkittemplate.visualizer.VisualizerActivity
import com.vallero.homeserviceswebkittemplate.shared.more.MoreActivity
import com.vallero.homeserviceswebkittemplate.shared.more.WebViewActivity
import com.vallero.homeserviceswebkittemplate.shared.qrcode.ScanQRCodeActivity
import com.vallero.homeserviceswebkittemplate.shared.receivers.ScreenshotShareReceiver
import com.vallero.homeserviceswebkittemplate.shared.tutorial.TutorialActivity
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.ArCloudStandIn
import stubs.ServicesStandIn
import stubs.StandInServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
    private val looper = shadowOf(Looper.getMainLooper())
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startProcess() = AppProcess.start(app)

    /** Activities left running would keep answering the next test's local broadcasts. */
    @After
    fun closeActivities() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** The launcher (or a link) starts the splash, which after 2 s opens the main screen. */
    private fun fromLauncher(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
        // Two seconds matches the splash's delay, after which it has started the main screen.
        looper.idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash.get()).nextStartedActivity
        // Consumes whatever the splash recorded as started, so it is not read again later.
        started(splash.get())
        // the finished splash goes away as it does on a device
        splash.pause().stop().destroy()
        // Built from the splash's intent, so the link's data and extras reach the main screen as
        // they would on a device.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        controllers += main
        // Runs what setup posted to the main looper before the caller inspects the screen.
        looper.idle()
        return main
    }

    private fun webView(main: Activity) = main.findViewById<WebView>(R.id.wvMain)

    private fun tap(main: Activity, title: String) {
        // Finds the tab whose custom view title matches; first() throws if no tab has that title.
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .first { it.customView!!.findViewById<android.widget.TextView>(R.id.title).text == title }
            .view.performClick()
        // Runs what the tab's click posted, such as starting a screen or loading a page.
        looper.idle()
    }

    /** The screens started since the last call, in order, as (class name, request code). */
    private fun started(main: Activity): List<Pair<String?, Int>> {
        val all = mutableListOf<Pair<String?, Int>>()
        while (true) {
            // Robolectric hands started intents out newest first, and null once none are left;
            // inserting at index 0 restores start order.
            val next = shadowOf(main).nextStartedActivityForResult ?: break
            // Intents with no component, such as permission requests, are skipped, so only the
            // app's screens are listed; a screen started without a result shows request code -1,
            // as the tutorial does.
            if (next.intent.component != null) all.add(0, next.intent.component?.className to next.requestCode)
        }
        return all
    }

    @Test
    fun showsTheHomePageAboveFiveTabsAndTheTutorialOnce() {
        val main = fromLauncher().get()
        assertEquals("https://www.shop.example/", shadowOf(webView(main)).lastLoadedUrl)
        assertEquals(5, main.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        assertEquals(listOf(TutorialActivity::class.java.name to -1), started(main))
        val again = fromLauncher().get()
        // The second launch in the same test starts no tutorial, so it is shown only once.
        assertEquals(emptyList<Pair<String?, Int>>(), started(again))
    }

    @Test
    fun onStartItAsksForLocationWithTheDisclosureAndForNotifications() {
        val main = fromLauncher().get()
        started(main)
        // 300 ms of looper time lets the prompts that follow the start appear.
        looper.idleFor(Duration.ofMillis(300))
        val disclosure = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.location_disclosure_dialog_title),
            disclosure.findViewById<android.widget.TextView>(R.id.title).text.toString())
        val requests = mutableListOf<List<String>>()
        while (true) {
            val next = shadowOf(main).nextStartedActivityForResult ?: break
            // Permission requests are recorded as started intents carrying the names extra; only
            // those are collected, so this shows notifications are asked for directly while
            // location goes through the disclosure.
            next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")?.let { requests += it.toList() }
        }
        assertEquals(listOf(listOf(Manifest.permission.POST_NOTIFICATIONS)), requests)
    }

    @Test
    fun aCatalogLinkToAllLoadsTheArLandingPage() {
        val main = fromLauncher(Intent(Intent.ACTION_VIEW, Uri.parse("https://ar.retailer.example/all"))).get()
        looper.idle()
        // A catalog link whose path is /all loads the home site's AR page in the main web view.
        assertEquals("https://www.shop.example/ar", shadowOf(webView(main)).lastLoadedUrl)
    }

    /** Waits (at most [firstWithin] ms) for the visualizer's first launch from [main], then 2 s more; the launches' skus. */
    private fun visualizerLaunches(main: Activity, firstWithin: Long = 30_000): List<String?> {
        val skus = mutableListOf<String?>()
        // Real-time deadline: 50 ms of looper time and a 20 ms sleep per round let background work
        // move forward. After the first launch the deadline becomes two seconds away, to catch a
        // duplicate. With the default 30 s and a first launch at 4 s, the loop ends near 6 s.
        var until = System.currentTimeMillis() + firstWithin
        while (System.currentTimeMillis() < until) {
            looper.idleFor(Duration.ofMillis(50))
            // Intents started with any code other than 51 are consumed and dropped.
            shadowOf(main).nextStartedActivityForResult?.takeIf { it.requestCode == 51 }?.let {
                assertEquals(VisualizerActivity::class.java.name, it.intent.component?.className)
                if (skus.isEmpty()) until = System.currentTimeMillis() + 2_000
                // The cast fails the test if the extra is not a VisualizerProductInformation.
                skus += (it.intent.getSerializableExtra("vcProductInfo") as VisualizerProductInformation).product?.sku
            }
            Thread.sleep(20)
        }
        return skus
    }

    @Test
    fun aCatalogLinkThatStartsTheAppOpensTheVisualizerOnceWithItsProduct() {
        StandInServers.start(ArCloudStandIn())
        // a phone's motion sensors, with which the cloud registration succeeds
        AppProcess.startCloud(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A lambda, so the count can be read before and after the launch; a difference of exactly
        // one means one variants fetch.
        val variantRequests = { StandInServers.requests.count { it.path == "/ar-api/product/SKU100/variants" } }
        val before = variantRequests()
        val main = fromLauncher(Intent(Intent.ACTION_VIEW, Uri.parse("https://ar.retailer.example/p?sku=SKU100&productid=P100"))).get()
        assertEquals(listOf("SKU100"), visualizerLaunches(main))
        assertEquals(before + 1, variantRequests())
    }

    @Test
    fun aCatalogLinkWithoutSkuOpensNothingAndHidesTheLoadingOverlay() {
        StandInServers.start(ArCloudStandIn())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = fromLauncher(Intent(Intent.ACTION_VIEW, Uri.parse("https://ar.retailer.example/p/blue?sku=SKU101")))
        assertEquals(listOf("SKU101"), visualizerLaunches(main.get()))
        // A second link reaches the running screen through newIntent; with only a product id, it
        // launches nothing within two seconds.
        main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://ar.retailer.example/item?productid=P200")))
        assertEquals(emptyList<String?>(), visualizerLaunches(main.get(), firstWithin = 2_000))
        val content = main.get().findViewById<android.view.ViewGroup>(android.R.id.content)
        // Counts LoadingOverlayView children directly under the content view; zero means the
        // overlay was removed.
        assertEquals(0, (0 until content.childCount).count { content.getChildAt(it) is LoadingOverlayView })
    }

    @Test
    fun aProductTheCatalogLacksShowsTheLoadFailureWithoutNull() {
        StandInServers.start(ArCloudStandIn())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fromLauncher(Intent(Intent.ACTION_VIEW, Uri.parse("https://ar.retailer.example/p?sku=NO-SUCH-SKU")))
        // Polls until an alert exists; the exact message check fails if any part of it came out as
        // null.
        AppProcess.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Unable to load the requested product.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun aLaunchThatEndsWhileAnotherScreenIsInFrontOpensTheVisualizerFromThere() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = fromLauncher()
        // The main screen is paused and another activity is put in front of it.
        main.pause()
        val front = Robolectric.buildActivity(BackgroundLocationPermissionActivity::class.java).setup()
        controllers += front
        val sofa = VisualizerProduct("P100", "Sofa", 1, "C100", "SKU100")
        // The launch is sent through the receiver on the application; the visualizer is then
        // expected from the front activity with request code 51.
        VisualizerLaunchReceiver.startVisualizer(app, ARLaunchType.Message, sofa, listOf(sofa))
        looper.idle()
        val visualizer = shadowOf(front.get()).nextStartedActivityForResult
        assertEquals(51, visualizer.requestCode)
        assertEquals(VisualizerActivity::class.java.name, visualizer.intent.component?.className)
    }

    @Test
    fun theToolbarDimsWhatCantActAndGoesBackOrReloads() {
        val main = fromLauncher().get()
        val view = webView(main)
        val back = main.findViewById<android.view.View>(R.id.backButton)
        val forward = main.findViewById<android.view.View>(R.id.forwardButton)
        // With no history, the back button is drawn at half alpha and disabled.
        assertEquals(0.5f, back.alpha)
        assertFalse(back.isEnabled)
        shadowOf(view).setCanGoBack(true)
        // The toolbar is updated when a page commits, so canGoBack is set first.
        shadowOf(view).webViewClient.onPageCommitVisible(view, "https://www.shop.example/sale")
        assertEquals(1.0f, back.alpha)
        assertTrue(back.isEnabled)
        // canGoForward was never set, so forward stays disabled.
        assertFalse(forward.isEnabled)
        back.performClick()
        assertEquals(1, shadowOf(view).goBackInvocations)
        main.findViewById<android.view.View>(R.id.reloadButton).performClick()
        assertEquals(1, shadowOf(view).reloadInvocations)
    }

    @Test
    fun actionsGoToTheHomePageOrTheWebScreen() {
        // An action on the home host loads in the main web view, with https added, once the home
        // page is visible.
        val home = fromLauncher(Intent().putExtra("action", "www.shop.example/sale")).get()
        // the action opens once the home page is visible
        shadowOf(webView(home)).webViewClient.onPageCommitVisible(webView(home), "https://www.shop.example/")
        looper.idle()
        assertEquals("https://www.shop.example/sale", shadowOf(webView(home)).lastLoadedUrl)

        val other = fromLauncher(Intent().putExtra("action", "other.example/page")).get()
        // An action on any other host opens WebViewActivity for result with code 41, its url given
        // the https scheme.
        val web = shadowOf(other).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, web.intent.component?.className)
        assertEquals(41, web.requestCode)
        assertEquals("https://other.example/page", web.intent.getStringExtra("url"))
        // the home page is there behind it
        assertEquals("https://www.shop.example/", shadowOf(webView(other)).lastLoadedUrl)

        // so it is behind a catalog action without a scheme, and back leaves the app
        val catalog = fromLauncher(Intent().putExtra("action", "ar.retailer.example/all")).get()
        // The catalog action leaves only the home page, so back has no history and finishes the
        // screen.
        catalog.onBackPressed()
        assertTrue(catalog.isFinishing)
    }

    @Test
    fun aNotificationTapRegistersTheMessageEvent() {
        StandInServers.start(ServicesStandIn())
        // The message's ids and details go in as extras, and registerMessageEvent asks for the
        // event to be reported.
        val intent = Intent().putExtra("registerMessageEvent", true).putExtra("batchid", 7)
            .putExtra("messageId", "m-7").putExtra("screen", "geofence.enter").putExtra("content", "store-1")
            .putExtra("eventType", EventType.values().first()).putExtra("messageType", MessageType.values().first())
        fromLauncher(intent)
        val events = StandInServers.get<ServicesStandIn>().events
        val until = System.currentTimeMillis() + 10_000
        // The event is sent off the main thread, so this waits up to 10 s in real time; if none
        // arrives, first() throws.
        while (events.none { it.path("MessageId").asText() == "m-7" } && System.currentTimeMillis() < until) Thread.sleep(20)
        val event = events.first { it.path("MessageId").asText() == "m-7" }
        assertEquals(7, event.path("BatchId").asInt())
        assertEquals("geofence.enter", event.path("Screen").asText())
    }

    @Test
    fun tabsOpenTheirScreens() {
        val main = fromLauncher().get()
        // Drains the tutorial start so only the tabs' screens are compared below.
        started(main)
        tap(main, "Inbox")
        // CAMERA is granted before the QR tab, which is then expected to start its screen with
        // code 50.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(main, "QR Scan")
        tap(main, "More")
        // Each tab starts its screen for result with its own code: Inbox 48, QR Scan 50, More 44.
        assertEquals(
            listOf(InboxActivity::class.java.name to 48, ScanQRCodeActivity::class.java.name to 50, MoreActivity::class.java.name to 44),
            started(main)
        )
        tap(main, "All AR Items")
        // The AR tab loads a page in place and starts no screen.
        assertEquals("https://www.shop.example/ar", shadowOf(webView(main)).lastLoadedUrl)
    }

    @Test
    fun shareOffersTheCurrentPageWithTheShareParametersAndReportsTheChosenApp() {
        val main = fromLauncher().get()
        tap(main, "Share")
        // The chooser is started with startActivity, so it is read from nextStartedActivity.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // utm_source=app_share is appended to the current page's url.
        assertEquals("https://www.shop.example/?utm_source=app_share", shared.getStringExtra(Intent.EXTRA_TEXT))
        // the parameters go before a page's #part
        tap(main, "All AR Items")
        webView(main).loadUrl("https://www.shop.example/p/1#reviews")
        tap(main, "Share")
        val again = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.shop.example/p/1?utm_source=app_share#reviews", again.getStringExtra(Intent.EXTRA_TEXT))
        // FLAG_NO_CREATE returns only an existing PendingIntent, so this one is the one the share
        // created, with matching mutability.
        val callback = PendingIntent.getBroadcast(main, 0, Intent(main, ScreenshotShareReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        // the chooser fills in the chosen app, which only a mutable PendingIntent takes
        assertFalse(shadowOf(callback).isImmutable)
    }

    @Test
    fun resultsReloadOrRouteAndBackWalksTheHistory() {
        val main = fromLauncher().get()
        val web = shadowOf(webView(main))
        tap(main, "More")
        // The More screen's result code 44 leads to a reload of the web view.
        shadowOf(main).callOnActivityResult(44, 44, null)
        looper.idle()
        assertEquals(1, web.reloadInvocations)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(main, "QR Scan")
        // A QR result carrying QRCodeUrl loads that url; the extra 300 ms lets a delayed load run.
        shadowOf(main).callOnActivityResult(50, 50, Intent().putExtra("QRCodeUrl", "https://www.shop.example/p/1"))
        looper.idle()
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("https://www.shop.example/p/1", web.lastLoadedUrl)
        tap(main, "Inbox")
        started(main)
        // An Inbox result with an action on another host opens WebViewActivity with code 41.
        shadowOf(main).callOnActivityResult(48, 49,
            Intent().putExtra("action", "https://other.example/news").putExtra("launchType", ARLaunchType.Message))
        looper.idle()
        assertEquals(listOf(WebViewActivity::class.java.name to 41), started(main))

        web.setCanGoBack(true)
        // Back goes back in the web view while it can, and finishes the screen once it cannot.
        main.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(main.isFinishing)
        web.setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
