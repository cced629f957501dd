/*
 * Tests ClientConfigurationsManager's add-to-cart path against CartStandIn. First the CSRF token
 * is fetched through the WebView. Then processAddToCart runs with one unknown SKU and one known
 * SKU, using the local evaluateJavascript as its bridge to the page. The helper imitates the page
 * by answering localStorage reads and writes from an in-memory map. The test then checks four
 * things: which SKUs were reported as added, the headers of the /rest/cart/add request, that a new
 * guest cart GUID replaced the old one in localStorage, and the server's cart contents.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import mxt.cart.MXTCartProduct
import mxt.cart.MXTProductCode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.CartStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class ClientConfigurationsManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val webView = WebView(context)
    /**
     * The page's localStorage, shared by the helper and the assertions.
     */
    private val localStorage = mutableMapOf<String, String>()

    /** Runs a script in the main web view and answers it the way the page would, from its localStorage. */
    private fun evaluateJavascript(js: String, callback: (String?) -> Unit) {
        webView.evaluateJavascript(js) { callback(it) }
        // A getItem script is answered with the stored value quoted as a JSON string, or with
        // "null" when the key is missing. For example, if key k holds v, the answer is "\"v\"".
        val answer = Regex("localStorage\\.getItem\\('(.*)'\\);").find(js)?.let { get ->
            localStorage[get.groupValues[1]]?.let { JSONObject.quote(it) } ?: "null"
        } ?: Regex("localStorage\\.setItem\\((.*)\\);").find(js)?.let { set ->
            val args = JSONArray("[${set.groupValues[1]}]")
            localStorage[args.getString(0)] = args.getString(1)
            "null"
        }
        // The shadow keeps only the most recent callback, so each script must be answered before
        // the next one is run.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(answer)
    }

    @Test
    fun addsKnownSkusToTheGuestsNewCartAndRefusesUnknownOnes() {
        StandInServers.start(CartStandIn())
        ConfigurationsManager.loadReleaseConfigurations(context)
        // The CART cookie is expected to come back as the Cookie header of the add request.
        CookieManager.getInstance().setCookie("https://www.shop.example/", "CART=2")
        localStorage["spartacus⚿bobsspa⚿cart"] = """{"active":"old-guest-cart"}"""
        ClientConfigurationsManager.fetchCsrfToken(webView)
        // Answers the token script with a JSON string literal. The add request is later expected
        // to carry it as CSRFToken.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"csrf-1\"")

        var added: Array<String>? = null
        val products = arrayOf(MXTCartProduct(MXTProductCode("NO-SUCH-SKU")), MXTCartProduct(MXTProductCode("SKU100")))
        ClientConfigurationsManager.processAddToCart(products, ::evaluateJavascript) { added = it }
        val until = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the callback, idling the main looper every 10 ms.
        while (added == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle runs work posted after the callback, such as the localStorage write
        // checked below.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("SKU100"), added?.toList())
        val request = StandInServers.requests.last { it.path == "/rest/cart/add" }
        assertEquals("csrf-1", request.header("CSRFToken"))
        assertEquals("CART=2", request.header("Cookie"))
        val guid = JSONObject(localStorage["spartacus⚿bobsspa⚿cart"]!!).getString("active")
        assertNotEquals("old-guest-cart", guid)
        assertEquals(mapOf("SKU100" to 1), StandInServers.get<CartStandIn>().carts[guid])
    }
}
