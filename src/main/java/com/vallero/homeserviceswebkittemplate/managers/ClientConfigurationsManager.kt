/*
 * Bridges the web page's local storage and a native add-to-cart request: it reads the stored
 * access token, user id and active cart id through a caller-supplied evaluateJavascript function,
 * posts the chosen products as JSON to the configured add-to-cart URL, and writes a new cart id
 * back into local storage when a guest cart changes. Script evaluations are posted to the main
 * looper, while the network request runs on a single-use background executor. processAddToCart
 * chains the steps in a fixed order: cart id first, then credentials, then addToCart, whose
 * completion receives the SKUs reported as added. Separately, recordCartSelection keeps a shared
 * map of products and their outcomes and turns it into a user-facing message.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebView
import mxt.cart.MXTCart
import mxt.cart.MXTCartProduct
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.CartItem
import com.vallero.homeserviceswebkittemplate.shared.more.stripQuotes
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.velrevio.mxt_ecomm_shared_android.network.RestClient
import com.velrevio.mxt_ecomm_shared_android.network.RestMethod
import java.io.UnsupportedEncodingException
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import app.settings.ConfigurationsManager
import com.fasterxml.jackson.core.type.TypeReference

object ClientConfigurationsManager {

    /**
     * Reads the stored auth entry and reports (accessToken, userId) to completion from inside the
     * evaluateJavascript callback, or (null, null) when the script returns null or the JSON lacks
     * a required key.
     */
    private fun postEvaluation(evaluateJavascript : (String, (String?) -> Unit) -> Unit, completion: (String?, String?) -> Unit) {

        // Posting to the main looper means the supplied evaluateJavascript runs on the main
        // thread, whichever thread calls this.
        Handler(Looper.getMainLooper()).post {
            val jsCode = "localStorage.getItem('spartacus⚿⚿auth');"
            evaluateJavascript(jsCode, { result ->

                val str = result
                if (str != null) {
                    println("Token Result received")
                    try {
                        // Strip the surrounding quotes and unescape the inner ones
                        val data = str.replace("^\"|\"$".toRegex(),"")
                        val charactersReplaced = data.replace("\\\\\"".toRegex(),"\"")
                        val jsonAny = JSONTokener(charactersReplaced).nextValue() as? JSONObject ?: JSONObject()
                        // A guest's missing entry ("null") reads as an empty object. Expects an object with a "token" object holding "access_token" and a
                        // top-level "userId". Any missing key throws JSONException and reports
                        // (null, null).
                        val jsonToken = jsonAny.getJSONObject("token")
                        val acessToken = jsonToken.getString("access_token")
                        val userId = jsonAny.getString("userId")
                        completion(acessToken, userId)
                    } catch (e: JSONException) {
                        println("Error: JSON parsing failed with error: " + e.localizedMessage)
                        completion(null, null)
                    } catch (e: UnsupportedEncodingException) {
                        println("Error: JSON authentication string could not be converted to data.")
                        completion(null, null)
                    }
                } else {
                    println("Error: No authentication JSON found for user.")
                    completion(null, null)
                }
            })
        }

    }

    /**
     * Holds each product's latest outcome across calls, true for added and false for not added;
     * nothing in this object removes entries, so each message covers every product recorded so
     * far.
     */
    val cartSelections = mutableMapOf<CartItem, Boolean?>()

    /**
     * Does nothing unless the multiproduct flag is on; otherwise records this product's outcome
     * and sends a summary of all recorded products.
     */
    fun recordCartSelection(cartData: CartItem, hasMultiCart: Boolean) {

        if (!FeaturesManager.isMultiproductEnabled) return

        // Recording an equal CartItem again overwrites its earlier outcome instead of adding
        // another line.
        cartSelections[cartData] = hasMultiCart
        var addedArray = mutableListOf<String>()
        var notAddedArray = mutableListOf<String>()

        // Splits the map into added and not-added names, using "Unknown" for a product without a
        // name.
        cartSelections.forEach { cartSelection ->
            cartSelection.value?.let {
                if (it) {
                    addedArray.add(cartSelection.key.name ?: "Unknown")
                } else {
                    notAddedArray.add(cartSelection.key.name ?: "Unknown")
                }
            } ?: return

        }

        val messageBuilder = StringBuilder()

        if (addedArray.count() > 0) {
            messageBuilder.appendLine("Products successfully added to cart:")
        }

        addedArray.forEach { addedString ->
            messageBuilder.appendLine(addedString)
        }

        // A blank line separates the two groups only when both have entries; for example, two
        // added and none failed gives the header and two names with no blank line.
        if (addedArray.count() > 0 && notAddedArray.count() > 0) {
            messageBuilder.appendLine()
        }

        if (notAddedArray.count() > 0) {
            messageBuilder.appendLine("Products that couldn't be added to cart:")
        }

        notAddedArray.forEach { unaddedString ->
            messageBuilder.appendLine(unaddedString)
        }

        val message = messageBuilder.toString()

        UIReceiver.sendMessage(WebkitApplication.getInstance(), message)
    }

    /**
     * Reports the stored cart entry's "active" id, or null when the entry is missing, isn't a JSON
     * object, lacks that key or holds an empty string, since every parse failure is caught and
     * reported as null.
     */
    fun fetchCartId(evaluateJavascript: (String, (String?) -> Unit) -> Unit, completion: (String?) -> Unit) {
        val jsCode = "localStorage.getItem('spartacus⚿bobsspa⚿cart');"
        Handler(Looper.getMainLooper()).post {
            evaluateJavascript(jsCode, { result ->

                try {
                    println("Cart Result is: $result")
                    // Strip the surrounding quotes and unescape the inner ones
                    val data = result?.replace("^\"|\"$".toRegex(), "")
                    val charactersReplaced = data?.replace("\\\\\"".toRegex(), "\"")
                    val json = JSONTokener(charactersReplaced).nextValue() as? JSONObject
                    val activeId = json?.getString("active")
                    completion(if (activeId.isNullOrEmpty()) null else activeId)
                } catch (e: Exception) {
                    Log.e("Visualizer", e.localizedMessage)
                    completion(null)
                }

            })
        }
    }

    /**
     * Stores the page's CSRF token, when its ACC.config object exists, in KeyValueStore under
     * "CSRFToken", where addToCart reads it as a request header; does nothing when view is null.
     */
    fun fetchCsrfToken(view: WebView?) {
        view?.evaluateJavascript("if (!(typeof ACC === 'undefined') && !(typeof ACC.config === 'undefined')) { ACC.config.CSRFToken; }") {
            // The script yields an empty or "null" result when no CSRFToken is available
            if (!TextUtils.isEmpty(it) && it != "null") {
                // evaluateJavascript returns a JSON-encoded value, so a string result arrives
                // wrapped in quotes that must be removed before storing.
                KeyValueStore.put("CSRFToken", it.stripQuotes())
            }
        }
    }

    fun processAddToCart(cartData: Array<MXTCartProduct>, evaluateJavascript : (String, (String?) -> Unit) -> Unit,showDescriptionProductList:Int = 0,completion: (Array<String>) -> Unit) {
        ClientConfigurationsManager.fetchCartId(evaluateJavascript) { cartId ->
            ClientConfigurationsManager.postEvaluation(evaluateJavascript) { bearerToken, userId ->
                val executorService = Executors.newSingleThreadExecutor()
                executorService.execute {
                    ClientConfigurationsManager.addToCart(cartId, cartData, bearerToken, userId, evaluateJavascript, completion)
                }
                executorService.shutdown()
            }
        }
    }

    /**
     * Calls completion exactly once, with the SKUs of modifications whose statusCode is "success";
     * on any exception it reports only the SKUs collected up to that point, which is empty if the
     * failure happens before the response is read.
     */
    fun addToCart(cartId: String?, cartProducts: Array<MXTCartProduct>?, bearerToken: String?, userId: String?, evaluateJavascript : (String, (String?) -> Unit) -> Unit,completion: (Array<String>) -> Unit) {
        val addResult: MutableList<String> = mutableListOf()
        try {
            val configuration = ConfigurationsManager
            // The home URL serves only to look up the WebView cookies sent with the request.
            val cartEndPoint = Uri.parse(configuration.instance.home)
            val addUrlString = configuration.instance.addToCart

            val body = MXTCart(cartId, cartProducts, bearerToken, userId)
            Log.d("Visualizer", body.toString())

            //setup header(Cookie + authorization)
            val requestBuilder = RestClient.RequestBuilder()
                    .setUrl(addUrlString)
                    .setBody(body)
                    .setContentType("application/json")
                    .setMethod(RestMethod.POST)
                    .setHeader("Cookie", CookieManager.getInstance().getCookie(cartEndPoint.toString()))
            // Basic auth is added only when both user and password are non-empty, as Base64 of
            // "user:password" without line breaks; for user "a" and password "b" the encoded text
            // is "a:b".
            if(!configuration.instance.user.isNullOrEmpty() && !configuration.instance.password.isNullOrEmpty()){
                requestBuilder.setHeader("Authorization", "Basic ${Base64.encodeToString(("${configuration.instance.user}:${configuration.instance.password}").toByteArray(), Base64.NO_WRAP)}")
            }
            val csrfToken = KeyValueStore.get("CSRFToken") as String?
            if (csrfToken != null) {
                requestBuilder.setHeader("CSRFToken", csrfToken)
            }
            val response = requestBuilder.open()

            class CartMapTypeToken : TypeReference<LinkedHashMap<String, Any>>()
            val responseMap = response.readAsType(CartMapTypeToken())

            // The guid is taken from a "cart" object in the response or, failing that, from an
            // object under "guid".
            val cartStringMap = (responseMap?.get("cart") as? LinkedHashMap<*, *>
                    ?: responseMap!!.get("guid") as? LinkedHashMap<*, *>)
            cartStringMap?.get("guid")?.let { guid ->
                val cartGuid = guid as? String
                // For a guest (no bearer token) whose returned cart guid differs from the known
                // id, the page's cart entry is rewritten to {"active": guid}, so fetchCartId
                // returns the new id next time.
                if (bearerToken == null && cartGuid != cartId) {
                    val key = "spartacus⚿bobsspa⚿cart"
                    val fullCart = "{\"active\": \"$cartGuid\"}"
                    setLocalStorageItem(key, fullCart, evaluateJavascript)
                }
            }

            // Process response for all cartModifications
            (responseMap?.get("cartModifications") as? ArrayList<*>)?.forEach { modification ->
                if ((modification as HashMap<*, *>)["statusCode"] != "success") {
                    // Only skips this modification; the loop continues with the next one.
                    return@forEach
                }
                (((modification["entry"] as? HashMap<*, *>)?.get("product") as? HashMap<*, *>)?.get("sku") as? String)?.let { sku ->
                    addResult.add(sku)
                }
            }

            completion(addResult.toTypedArray())
        } catch (exe: Exception) {
            Log.d("AddToCart", "Unable to add to cart", exe)
            completion(addResult.toTypedArray())
        }
    }

    /**
     * JSONObject.quote turns key and value into valid JavaScript string literals even when they
     * contain quotes or backslashes; the script's result is ignored.
     */
    fun setLocalStorageItem(key: String, value: String, evaluateJavascript : (String, (String?) -> Unit) -> Unit): Unit {
        val jsCode = "localStorage.setItem(${JSONObject.quote(key)}, ${JSONObject.quote(value)});"

        Handler(Looper.getMainLooper()).post {
            evaluateJavascript(jsCode, { })
        }
    }

    val appName get(): String {
        return "Visualizer Mobile Application"
    }
}
