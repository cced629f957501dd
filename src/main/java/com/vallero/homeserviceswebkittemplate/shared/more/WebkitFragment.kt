/*
 * Hosts a WebView that loads a start URL from the fragment arguments and, if one was given, a
 * second deep URL once the first page becomes visible. Loads and reloads come from the back,
 * forward and reload buttons, or from a ReloadUrlReceiver that is registered only between onResume
 * and onPause. A navigation client drives the loading dialog and the button states. A chrome
 * client turns popup windows into in-app loads or external intents, and forwards geolocation,
 * camera and microphone prompts to PermissionRequestReceiver. Loads started through onLoadUrl,
 * onReload and loadUri record a page view through trackPageView.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.BuildConfig
import com.bobsfurniture.retail.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.AppReviewManager
import com.vallero.homeserviceswebkittemplate.managers.ClientConfigurationsManager
import com.vallero.homeserviceswebkittemplate.managers.userAgent
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import ids.ViewIds
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.ReloadUrlReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment

class WebkitFragment : Fragment() {

    /**
     * The inflated layout is kept here so callbacks can find views by id with safe calls.
     * updateNavigationButtons uses it instead of requireView, so it also works inside
     * onCreateView, before the fragment has a view.
     */
    private var rootView: View? = null
    /**
     * Second URL, taken from the url_deep argument. It is loaded on the first onVisibleReady after
     * it is set, then cleared so later pages don't load it again.
     */
    private var deepUrl: String? = null
    /**
     * Handles load and reload requests from broadcasts. Its methods call requireView, so they must
     * run only while the fragment has a view; the posted initial load and the onResume/onPause
     * registration keep to that.
     */
    private val receiverCallback = object : ReloadUrlReceiver() {
        override fun onLoadUrl(url: String?) {
            // A null URL is dropped without loading or tracking anything.
            if (url != null) {
                requireView().findViewById<WebView>(ViewIds.webView).loadUrl(url)
                trackPageView(url)
            }
        }

        override fun onReload() {
            // Shows the loading dialog before reloading. The page view is tracked with the URL the
            // WebView holds at call time, and nothing is tracked when it has no URL yet.
            showLoading(true)
            requireView().findViewById<WebView>(ViewIds.webView).reload()
            requireView().findViewById<WebView>(ViewIds.webView).url?.let { trackPageView(it) }
        }
    }

    /**
     * Each arrow is set to full opacity and enabled when the WebView has history in that
     * direction, otherwise to half opacity and disabled. Nothing happens when the view or a button
     * is missing.
     */
    private fun updateNavigationButtons() {
        rootView?.findViewById<WebView>(ViewIds.webView)?.let { webView ->
            rootView?.findViewById<AppCompatImageView>(ViewIds.backButton)?.apply {
                if (webView.canGoBack()) {
                    alpha = 1.0f
                    isEnabled = true
                } else {
                    alpha = 0.5f
                    isEnabled = false
                }
            }
            rootView?.findViewById<AppCompatImageView>(ViewIds.forwardButton)?.apply {
                if (webView.canGoForward()) {
                    alpha = 1.0f
                    isEnabled = true
                } else {
                    alpha = 0.5f
                    isEnabled = false
                }
            }
        }
    }

    private fun showLoading(show: Boolean) {
        // Skipped when the fragment isn't attached to a context, so a late callback doesn't fail.
        context?.let { UIReceiver.sendDialog(it, show) }
    }

    /**
     * Loads the url argument, or an empty string when it is absent. url_deep is stored only after
     * the first load is issued, so the deep link waits for that load's onVisibleReady.
     */
    private fun loadInitialUrl() {
        val url = arguments?.getString("url") ?: ""
        receiverCallback.onLoadUrl(url)
        if (arguments?.containsKey("url_deep") == true) {
             deepUrl = arguments?.getString("url_deep")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the fragment manager adds the view to container after this
        // returns.
        rootView = inflater.inflate(R.layout.fragment_webkit, container, false)

        rootView?.let { rootView ->
            rootView.findViewById<WebView>(ViewIds.webView)?.let { webView ->
                webView.webViewClient = object : WebkitNavigationClient() {
                    // Button states are refreshed here too, because back and forward history
                    // changes as loads start and finish.
                    override fun setLoadingState(show: Boolean) {
                        showLoading(show)
                        updateNavigationButtons()
                    }

                    override fun onResourceLoaded(webView: WebView?) {
                        // When removeHTML is set, jQuery removes the page header inside
                        // div.wrapper and the footer container. Pages without jQuery are left
                        // untouched. This runs on each resource-loaded callback, so elements that
                        // appear later are removed as well.
                        val removeHTML = arguments?.getBoolean("removeHTML") ?: false
                        if (removeHTML) {
                            webView?.evaluateJavascript("""
                            if (!(typeof jQuery === 'undefined')) {
                                $("div.wrapper > header").remove();
                                $("div").remove(".bobs-footer__container");
                            }
                            """.trimIndent(), null)
                        }
                    }

                    override fun onPageCommitted() {
                        updateNavigationButtons()
                    }

                    override fun onVisibleReady() {
                        // Posted to the main looper so the deep URL loads after the current
                        // callback returns. Setting deepUrl to null afterwards makes it a one-time
                        // load.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            deepUrl?.let {
                                receiverCallback.onLoadUrl(deepUrl)
                                deepUrl = null
                            }
                        }
                    }

                    override fun onPageFinished(view: WebView?, url: String?)
                    {
                        super.onPageFinished(view, url)

                        // Review prompts are considered only for one specific application ID.
                        // AppReviewManager decides for each finished URL whether to show one.
                        if (BuildConfig.APPLICATION_ID == "com.jeromes.retail")
                        {
                            val reviewManager = AppReviewManager()
                            if (reviewManager.shouldRequestReview(url)) {
                                reviewManager.showReviewPrompt(activity, null)
                            }
                        }
                    }

                }

                webView.settings.run {
                    javaScriptEnabled = true
                    builtInZoomControls = false
                    useWideViewPort = true
                    // Multiple-window support sends the page's new-window requests to
                    // onCreateWindow below.
                    setSupportMultipleWindows(true)
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    domStorageEnabled = true

                    val basicIdentifier = ClientConfigurationsManager.appName
                    // The extra user-agent part comes from ConfigurationsManager only for two
                    // application IDs; in every other build it is empty.
                    var advancedIdentifier = if (BuildConfig.APPLICATION_ID == "com.la_z_boy.retail" || BuildConfig.APPLICATION_ID == "com.la_z_boy.retail.dev") {
                        ConfigurationsManager.instance.userAgent
                    } else {
                        ""
                    }

                    // The user agent is extended only when appName is non-empty. For a default
                    // agent D, extra part A and app name N, the result is "D A N".
                    userAgentString = if (TextUtils.isEmpty(basicIdentifier)) {
                        userAgentString
                    } else {
                        "$userAgentString $advancedIdentifier $basicIdentifier"
                    }
                }

                webView.webChromeClient = object : WebChromeClient() {

                    // The popup is never shown. A hidden WebView receives the popup's first
                    // navigation, intercepts it, sends it to this fragment or to an external app,
                    // and is then destroyed.
                    override fun onCreateWindow(view: WebView?, dialog: Boolean, userGesture: Boolean, resultMsg: Message?): Boolean {
                        // Create a new WebView to handle the popup window

                        val newWebView = WebView(webView.context).apply {
                            webViewClient = object : WebViewClient() {

                                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                    // Whitelisted URLs are broadcast as load requests for the main
                                    // WebView; any other URL is opened with an ACTION_VIEW intent.
                                    // If starting the activity throws, for example because no app
                                    // handles the URL, the exception is caught and printed.
                                    var whitelisted = false
                                    try {
                                        whitelisted = ConfigurationsManager.instance.isWhitelistedDomain(request?.url?.toString())
                                        if (whitelisted) {
                                            ReloadUrlReceiver.sendLoadUrl(context, request?.url?.toString())
                                        } else {
                                            context.startActivity(Intent(Intent.ACTION_VIEW).setData(request?.url))
                                        }
                                    }
                                    catch (e: Exception) {
                                        if (whitelisted) {
                                            ReloadUrlReceiver.sendLoadUrl(context, request?.url?.toString())
                                        }
                                        e.printStackTrace()
                                    }

                                    // Destroyed on a later main-loop turn, not inside its own
                                    // callback. Returning true stops the popup from loading the
                                    // URL itself.
                                    view?.let { v -> Handler(Looper.getMainLooper()).post { v.destroy() } }
                                    return true
                                }
                            }
                        }

                        // Attach the new WebView to the transport
                        val transport: WebView.WebViewTransport? = resultMsg?.obj as? WebView.WebViewTransport
                        // The platform creates the page's new window only after the WebView is
                        // placed in the transport and the message is sent to its target.
                        transport?.webView = newWebView
                        resultMsg?.sendToTarget()

                        return true // Handled, no need to return false
                    }

                    override fun onGeolocationPermissionsShowPrompt(
                        origin: String?,
                        callback: GeolocationPermissions.Callback?
                    ) {
                        super.onGeolocationPermissionsShowPrompt(origin, callback)

                        // If fine location is already granted, the origin is allowed and
                        // remembered. Otherwise a permission request is broadcast, and the
                        // callback is answered later from the completion handler.
                        if (ContextCompat.checkSelfPermission(webView.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        {
                            callback?.invoke(origin, true, true)
                        }
                        else {
                            val location_request = PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION, 22, null, null, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))

                            // Results for the other permissions in the request are ignored, so
                            // only the fine-location answer reaches the WebView. Its retain flag
                            // always matches the grant.
                            location_request.completionHandler = { permission, granted ->
                                if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                                    if (granted) {
                                        callback?.invoke(origin, granted, granted)
                                    } else {
                                        callback?.invoke(origin, false, false)
                                    }
                                }
                            }
                            PermissionRequestReceiver.sendPermissionRequest(webView.context, location_request)
                        }
                    }

                    // Only builds whose application ID contains a specific value may grant camera
                    // and microphone; every other build denies all page permission requests at
                    // once.
                    override fun onPermissionRequest(request: android.webkit.PermissionRequest) {

                        // Deny camera and microphone requests unless the build matches.
                        if (!BuildConfig.APPLICATION_ID.contains("com.bobsfurniture.retail")) {
                            request.deny()
                            return
                        }

                        // Request microphone and camera permissions
                        val imageButton_request = PermissionRequest(Manifest.permission.RECORD_AUDIO, 22, null, null, arrayOf(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA))

                        // The permission argument isn't checked, so any result passed to the
                        // handler grants or denies every resource the page asked for.
                        imageButton_request.completionHandler = { permission, granted ->
                            if (granted) {
                                request.grant(request.resources)
                            } else {
                                request.deny()
                            }
                        }

                        PermissionRequestReceiver.sendPermissionRequest(webView.context, imageButton_request)
                    }
                }

                // Exposes AddToCartBridge to page scripts as the global MagneticAddToCart.
                webView.addJavascriptInterface(AddToCartBridge(webView), "MagneticAddToCart")

                // Posted so the first load runs after onCreateView returns, once requireView,
                // which onLoadUrl uses, no longer throws.
                Handler(Looper.getMainLooper()).post {
                    loadInitialUrl()
                }
            }
        }

        rootView?.findViewById<AppCompatImageView>(ViewIds.backButton)?.setOnClickListener {
            navigate(Navigation.Backward)
        }

        rootView?.findViewById<AppCompatImageView>(ViewIds.forwardButton)?.setOnClickListener {
            navigate(Navigation.Forward)
        }

        rootView?.findViewById<AppCompatImageView>(ViewIds.reloadButton)?.setOnClickListener {
            receiverCallback.onReload()
        }

        // Sets the starting button state; a fresh WebView has no history, so both arrows start
        // disabled.
        updateNavigationButtons()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Unregistered in onPause so broadcasts can't reach requireView after the view is gone;
        // onResume registers it again.
        activity?.run { receiverCallback.unregister(this) }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        activity?.run { receiverCallback.register(this) }
    }

    fun getCurrentUrl(): String? {
        // Throws when the fragment has no view, as requireView does.
        return requireView().findViewById<WebView>(ViewIds.webView).url
    }

    fun loadUri(uri: Uri) {
        requireView().findViewById<WebView>(ViewIds.webView).loadUrl(uri.toString())
        trackPageView(uri.toString())
    }

    /**
     * Returns true only when the WebView moved, so a caller can tell whether the navigation was
     * consumed. The loading dialog is shown only in that case.
     */
    fun navigate(direction: Navigation) : Boolean {
        when (direction) {
            Navigation.Forward -> {
                if (requireView().findViewById<WebView>(ViewIds.webView).canGoForward()) {
                    showLoading(true)
                    requireView().findViewById<WebView>(ViewIds.webView).goForward()
                    return true
                }
            }
            Navigation.Backward -> {
                if (requireView().findViewById<WebView>(ViewIds.webView).canGoBack()) {
                    showLoading(true)
                    requireView().findViewById<WebView>(ViewIds.webView).goBack()
                    return true
                }
            }
        }
        return false
    }

    companion object {

        @JvmOverloads
        fun newInstance(urlHome: String, urlDeep: String? = null, removeHtml: Boolean = false): WebkitFragment {
            return WebkitFragment().apply {
                arguments = Bundle().apply {
                    putString("url", urlHome)
                    if (urlDeep != null) {
                        putString("url_deep", urlDeep)
                    }
                    putBoolean("removeHTML", removeHtml)
                }
            }
        }

        fun newInstance(urlHome: String, removeHtml: Boolean): WebkitFragment {
            // Shortcut for a home URL with no deep link but with the removeHtml flag.
            return newInstance(urlHome, null, removeHtml)
        }

        /**
         * Logs a Firebase select_content event with the raw URL. It then posts a second analytics
         * event whose URL has every query character except = percent-encoded. Example: a URL
         * ending in ?a=1&b=2 is posted ending in ?a=1%26b=2.
         */
        fun trackPageView(url: String)
        {
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(WebkitApplication.getInstance())
            val params = Bundle()
            params.putString("item_id", url)
            params.putString("content_type", "Website")
            firebaseAnalytics.logEvent("select_content", params)

            @Suppress("NAME_SHADOWING")
            var url = url
            val uri = Uri.parse(url)

            // A URL without a query is posted unchanged.
            uri?.let {
                it.query?.let { query ->
                    url = url.replace(query, Uri.encode(query,"="), ignoreCase = false)
                }
            }

            MXT3DCloudFragment.PostAnalyticsEvent("Main", "Website Navigation", MXTAnalyticsEventActionEnum.VCEventActionLoad, "Url Loaded", url)
        }
    }
}
