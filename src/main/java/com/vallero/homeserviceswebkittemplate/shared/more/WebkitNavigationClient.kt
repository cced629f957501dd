/*
 * Base WebView client that sends special links away from the WebView and tells subclasses about
 * loading and page events. Each link the WebView asks about goes through handleUrl, which hands
 * mailto, tel, PDF and catalog links to other apps or to the AR manager and blocks them. Other
 * links to whitelisted domains turn on the loading state, and onPageFinished turns it off. Each
 * resource load fetches the CSRF token and retries the add-to-cart listener script, and page start
 * and finish set an activity result when the auth cookie exists. HTTP auth is answered with
 * configured credentials only for whitelisted hosts.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import dialogs.AlertDialogBuilder
import app.settings.ConfigurationsManager
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.managers.ClientConfigurationsManager
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils
import java.util.Locale

abstract class WebkitNavigationClient : WebViewClient() {

    /*
    region private functions
    -----------------------------------------------------------------
    */
    private fun setCartResult(view: WebView?) {
        // When the auth cookie is present, sets result 44 on the hosting activity
        view?.let {
            val authCookie = ConfigurationsManager.factory.instance.authCookie
            if (null != MagneticUtils.getCookieValue(
                    ConfigurationsManager.factory.instance.home,
                    authCookie
                )
            ) {

                var currentContext = view.context
                // Walks down wrapper contexts until it reaches an Activity. For a WebView built
                // with a ContextThemeWrapper around an activity, one step reaches the activity; if
                // no activity is found, no result is set.
                while (currentContext is ContextWrapper && currentContext !is Activity) {
                    currentContext = currentContext.baseContext
                }

                val activity = currentContext as? Activity
                activity?.setResult(44)
            }
        }
    }

    private fun handleCommitVisible(view: WebView?) {
    }

    private fun injectCartListener(view: WebView?) {
        /*
        region Add To Cart JS Bridges
        -----------------------------------------------------------------
        */
        val parentClass = ConfigurationsManager.factory.instance.cartClassParent
        val clickClass = ConfigurationsManager.factory.instance.cartClassClickElement
        // Only an empty click class skips injection; the parent class is put into the selectors as
        // given.
        if (!TextUtils.isEmpty(clickClass) && null != view) {
            // Runs on every resource load, but window.hasAddedCartListener is only set once an
            // element is found. Loads that happen before the button exists keep retrying, and
            // loads after that do nothing. A new page gets a new window, so the flag starts unset
            // there. The jQuery branch binds every match under every parent, while the DOM branch
            // binds only the first match in the first parent. Removing the handler before adding
            // it keeps one handler per element.
            val javascript: String = """
                if (!window.hasOwnProperty('hasAddedCartListener') && !window.hasAddedCartListener) {
                    if (!window.hasOwnProperty('nativeClickEvent')) {
                        window.nativeClickEvent = function() {
                            MagneticAddToCart.itemAddedToCart();
                        };
                    }
                    if (!(typeof jQuery === 'undefined')) {
                        var element = $('.${parentClass}').find('.${clickClass}');
                        if (element.length > 0) {
                            window.hasAddedCartListener = true;

                            element.unbind('click', nativeClickEvent);
                            element.bind('click', nativeClickEvent);
                        }
                    } else {
                        var parent = document.getElementsByClassName('${parentClass}')[0];
                        if (parent) {
                            var element = parent.getElementsByClassName('${clickClass}')[0];
                            if (element) {
                                window.hasAddedCartListener = true;

                                element.removeEventListener('click', window.nativeClickEvent);
                                element.addEventListener('click', window.nativeClickEvent);
                            }
                        }
                    }
                }
            """.trimIndent()

            view.evaluateJavascript(javascript, null)
        }
        /*
        endregion
        -----------------------------------------------------------------
        */
    }

    private fun handleUrl(view: WebView?, url: String): Boolean {
        val additionalUrl = url
        var shouldBlockNavigation = false
        if (null == view) {
            return shouldBlockNavigation
        }

        // Every URL is tracked as a page view, including those that are then blocked and handed to
        // another app.
        WebkitFragment.trackPageView(additionalUrl)

        // The mailto check has no colon, unlike tel:, so any URL that starts with mailto matches.
        if (additionalUrl.lowercase(Locale.ROOT).startsWith("mailto")) {
            try {
                view.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // No app can handle the link, so nothing is opened.
            }
            // Blocking is set even when no app could open the link, so the WebView never tries to
            // load it.
            shouldBlockNavigation = true
        } else if (additionalUrl.lowercase(Locale.ROOT).startsWith("tel:")) {
            try {
                view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            } catch (e: Exception) {
                AlertDialogBuilder(view.context)
                    .setMessage("This device does not support making phone calls.")
                    .setNeutralButton("Close", null)
                    .show()
            }
            shouldBlockNavigation = true
        } else if (additionalUrl.lowercase(Locale.ROOT).endsWith(".pdf")) {
            try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // No app can handle the link, so nothing is opened.
            }
            shouldBlockNavigation = true
        } else if (ARManager.isCatalogUrl(Uri.parse(additionalUrl))) {
            var currentContext = view.context
            while (currentContext is ContextWrapper && currentContext !is Activity) {
                currentContext = currentContext.baseContext
            }

            val activity = currentContext as? Activity
            activity?.let {
                ARManager.handleDeepLink(
                    it,
                    Uri.parse(additionalUrl),
                    ARLaunchType.PDP,
                    null
                )
            }

            shouldBlockNavigation = true
        }

        // Only links left for the WebView to load can start the loading state, and only for
        // whitelisted domains; onPageFinished turns it off again.
        if (!shouldBlockNavigation) {
            val shouldLoadWhitelistedUrl =
                ConfigurationsManager.factory.instance.isWhitelistedDomain(additionalUrl)
            if (shouldLoadWhitelistedUrl) {
                setLoadingState(true)
            }
        }

        return shouldBlockNavigation
    }


    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region abstract functions
    -----------------------------------------------------------------
    */
    abstract fun setLoadingState(isLoading: Boolean)
    /**
     * onPageCommitted and onVisibleReady are called back to back, in that order, from
     * onPageCommitVisible, and onResourceLoaded runs after the cart script on each resource.
     */
    abstract fun onPageCommitted()
    abstract fun onResourceLoaded(view: WebView?)
    abstract fun onVisibleReady()
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region lifecycle
    -----------------------------------------------------------------
    */
    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        // The token fetch runs on every resource load as well as on each visible commit.
        ClientConfigurationsManager.fetchCsrfToken(view)
        injectCartListener(view)
        onResourceLoaded(view)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        ClientConfigurationsManager.fetchCsrfToken(view)
        handleCommitVisible(view)
        onPageCommitted()
        onVisibleReady()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The cookie is checked at both start and finish, so the result is set if the auth cookie
        // is present at either point.
        setCartResult(view)
        setLoadingState(false)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        setCartResult(view)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        if (!TextUtils.isEmpty(host) &&
            ConfigurationsManager.factory.instance.isWhitelistedDomain("https://$host")
        ) {
            handler.proceed(
                ConfigurationsManager.factory.instance.user,
                ConfigurationsManager.factory.instance.password
            )
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL becomes an empty string, and because || short-circuits, the super
        // call is only reached when handleUrl lets the link through.
        val newUrl = request?.url?.toString() ?: ""

        // If the below call returns true we should NOT attempt to load the url. Therefore we'll stop.
        val shouldOverrideUrlLoading = handleUrl(view, newUrl) || super.shouldOverrideUrlLoading(view, request)

        return shouldOverrideUrlLoading
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // If the below call returns true we should NOT attempt to load the url. Therefore we'll stop.
        val shouldOverrideUrlLoading = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Since API 24 the WebView calls the request overload, and the base request overload
            // forwards to this one. Handling URLs here only below API 24 keeps handleUrl from
            // running twice for the same link.
            handleUrl(view, url ?: "")
        } else {
            false
        } || super.shouldOverrideUrlLoading(view, url)

        return shouldOverrideUrlLoading
    }
    /*
    endregion
    -----------------------------------------------------------------
    */
}
