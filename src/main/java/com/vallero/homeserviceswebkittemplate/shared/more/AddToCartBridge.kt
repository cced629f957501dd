/*
 * Receives an add-to-cart signal from page JavaScript and runs a configured script in the same
 * WebView to read the product ID. That ID is then reported as an add-to-cart event both to the 3D
 * cloud analytics call and to Firebase Analytics. The method name matches the itemAddedToCart()
 * call made by the cart listener script that WebkitNavigationClient injects.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.settings.ConfigurationsManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment

class AddToCartBridge(val webView: WebView) {

    /*
    region private functions
    -----------------------------------------------------------------
    */
    private fun evaluateAddToCartScript() {
        // Without a configured script nothing is evaluated and nothing is logged.
        ConfigurationsManager.factory.instance.addToCartProductIdJs?.let { addToCartJs ->
            webView.evaluateJavascript(addToCartJs) { result ->
                logAddToCart(result)
            }
        }
    }

    private fun logAddToCart(productId: String?) {
        // evaluateJavascript returns its result as JSON text. A string ID arrives quoted, for
        // example "\"123\"", which stripQuotes turns into 123, and an undefined or null result
        // arrives as the text null, which this check filters out.
        if (!TextUtils.isEmpty(productId) && productId != "null") {
            MXT3DCloudFragment.PostAnalyticsEvent(
                "Main",
                "Website Navigation",
                MXTAnalyticsEventActionEnum.VCEventActionSelect,
                "Add to Cart",
                productId!!.stripQuotes()
            )

            // Firebase event
            FirebaseAnalytics
                .getInstance(WebkitApplication.getInstance())
                .logEvent(
                    FirebaseAnalytics.Event.ADD_TO_CART,
                    Bundle().apply {
                        // The same stripped ID fills both the item ID and the item name, while the
                        // category and quantity are fixed values.
                        putString(FirebaseAnalytics.Param.ITEM_ID, productId.stripQuotes())
                        putString(FirebaseAnalytics.Param.ITEM_NAME, productId.stripQuotes())
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "pdp")
                        putLong(FirebaseAnalytics.Param.QUANTITY, 1)
                    }
                )
        }
    }
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region api
    -----------------------------------------------------------------
    */
    @JavascriptInterface
    fun itemAddedToCart() {
        if (null != webView) {
            // JavaScript interface methods run off the main thread, but evaluateJavascript must be
            // called on the WebView's UI thread, so the work is posted there.
            webView.post {
                evaluateAddToCartScript()
            }
        }
    }
    /*
    endregion
    -----------------------------------------------------------------
    */
}
