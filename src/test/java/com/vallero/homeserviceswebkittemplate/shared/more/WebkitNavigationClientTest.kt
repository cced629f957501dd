/*
 * Tests the WebViewClient that WebViewActivity installs, reached through the shadow WebView. Each
 * test builds the activity on the shop home page, calls client callbacks directly, and checks the
 * outcome: links handed to other apps, the loading overlay, login result 44, HTTP auth answers,
 * and the add-to-cart bridge. navigate() wraps a URL in a main-frame GET request with a gesture
 * and idles the main looper after the client decides. @After tears the activity down.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.Intent
import app.lifecycle.trackForeground
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import com.branotor.cloud.analytics.MXTAnalytics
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebkitNavigationClientTest {
    /**
     * Property initialisers run top to bottom, so foreground tracking starts before the controller
     * below builds the activity.
     */
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>().also { trackForeground(it) }
    private val controller = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "https://www.shop.example/")).setup()
    private val activity = controller.get()
    private val webView = activity.findViewById<WebView>(R.id.wvMain)
    /**
     * This is the client the activity set on its WebView. Tests call its callbacks the way the
     * WebView would.
     */
    private val client = shadowOf(webView).webViewClient

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /** The page navigates to url; true when the app takes it over. */
    private fun navigate(url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returns true when the client took the URL over. Idling then runs any work the client
        // posted.
        return client.shouldOverrideUrlLoading(webView, request).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun overlays(): Int {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Counts LoadingOverlayView instances that are direct children of the content root.
        return (0 until content.childCount).count { content.getChildAt(it) is LoadingOverlayView }
    }

    @Test
    fun mailPhoneAndPdfLinksGoToOtherApps() {
        assertTrue(navigate("mailto:help@shop.example"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        assertTrue(navigate("tel:5550100"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        // An uppercase .PDF ending is still treated as a document.
        assertTrue(navigate("https://www.shop.example/care/Guide.PDF"))
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        assertEquals("https://www.shop.example/care/Guide.PDF", pdf.dataString)
    }

    @Test
    fun aPhoneLinkOnADeviceThatCannotCallSaysSo() {
        // With checkActivities(true), starting an activity that no app resolves throws, which
        // mimics a device with no dialer.
        shadowOf(app).checkActivities(true)
        assertTrue(navigate("tel:5550100"))
        assertEquals("This device does not support making phone calls.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // mail and document links that no app takes are still kept from the page
        assertTrue(navigate("mailto:help@shop.example"))
        assertTrue(navigate("https://www.shop.example/care/Guide.PDF"))
    }

    @Test
    fun shopPagesLoadHereWithTheOverlayAndOtherPagesWithout() {
        // an overlay an earlier test left in this process goes first
        UIReceiver.sendDialog(app, false)
        assertFalse(navigate("https://www.shop.example/sofas"))
        // A shop page stays in the WebView and adds one overlay.
        assertEquals(1, overlays())
        client.onPageFinished(webView, "https://www.shop.example/sofas")
        // Advances the looper 500 ms after onPageFinished; the overlay is gone by the end of that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(0, overlays())
        // Another host also loads here, with no overlay and no other app started.
        assertFalse(navigate("https://elsewhere.example/"))
        assertEquals(0, overlays())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theLoginCookieSetsResult44() {
        client.onPageFinished(webView, "https://www.shop.example/login")
        // A page that finishes with no auth_token cookie leaves the result at 0.
        assertEquals(0, shadowOf(activity).resultCode)
        CookieManager.getInstance().setCookie("https://www.shop.example/", "auth_token=abc")
        client.onPageFinished(webView, "https://www.shop.example/account")
        // Once an auth_token cookie exists for the shop, the next finished page sets result 44.
        assertEquals(44, shadowOf(activity).resultCode)
    }

    @Test
    fun shopHostsGetTheStoredCredentialsAndOthersAreCancelled() {
        val answers = mutableListOf<String>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // One handler records both answers in order: proceed for the shop host, then cancel for
        // the other host.
        client.onReceivedHttpAuthRequest(webView, handler, "www.shop.example", "shop")
        client.onReceivedHttpAuthRequest(webView, handler, "elsewhere.example", "other")
        assertEquals(listOf("proceed", "cancel"), answers)
    }

    @Test
    fun theAddToCartButtonCallsTheBridgeWhichReadsTheProductId() {
        // Loading a resource injects script that hooks the add-to-cart button up to the
        // MagneticAddToCart interface.
        client.onLoadResource(webView, "https://www.shop.example/app.js")
        val injected = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(injected.contains("$('.product-details').find('.add-to-cart')"))
        assertTrue(injected.contains("MagneticAddToCart.itemAddedToCart()"))
        (shadowOf(webView).getJavascriptInterface("MagneticAddToCart") as AddToCartBridge).itemAddedToCart()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("document.querySelector('.product-details').dataset.productId", shadowOf(webView).lastEvaluatedJavascript)
        // the page answers the product id, JSON-encoded
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"P100\"")
        // Collects every recorded analytics event to look for Add to Cart with value P100.
        val events = MXTAnalytics.jsonArray.let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
        assertTrue(events.any { it.getString("event_name") == "Add to Cart" && it.getString("event_value") == "P100" })
    }
}
