/*
 * Hosts the main screen: a web fragment showing the configured home page under a bottom tab bar,
 * and the routing of incoming links. Launch and new intents pass through handleIntent. It sends
 * catalog links to ARManager, loads home-host links in the main web view and opens any other link
 * in a separate web screen. It then clears the intent's data and extras so a later onStart does
 * not repeat them. Tab views are kept in tabs in the same order as the TabLayout, receivers for
 * navigation and inbox updates live between onResume and onPause, and ARManager reaches the page
 * through evaluateJavascript.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.core.app.ShareCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.geofence.LocationWorker
import com.vallero.homeserviceswebkittemplate.shared.inbox.InboxActivity
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import com.vallero.homeserviceswebkittemplate.shared.more.MoreActivity
import com.vallero.homeserviceswebkittemplate.shared.more.Navigation
import com.vallero.homeserviceswebkittemplate.shared.more.WebViewActivity
import com.vallero.homeserviceswebkittemplate.shared.more.WebkitFragment
import com.vallero.homeserviceswebkittemplate.shared.qrcode.ScanQRCodeActivity
import com.vallero.homeserviceswebkittemplate.shared.receivers.InboxUpdatedReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.NavigateReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.ReloadUrlReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.ScreenshotShareReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.VisualizerLaunchReceiver
import com.vallero.homeserviceswebkittemplate.shared.tutorial.TutorialActivity
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType
import com.velrevio.mxt_ecomm_shared_android.views.TabBarItemView
import tabbar.TabBarItem
import app.requests.EventRequest
import java.net.URI

class MainActivity : BackgroundLocationPermissionActivity() {

    /**
     * Views in TabLayout order. Tabs are added to the layout in list order after sorting, so a
     * TabLayout position is an index into this list.
     */
    private var tabs: MutableList<TabBarItemView> = mutableListOf()
    /**
     * Set only by showWebFragment, either to a restored fragment or to a new one. Back handling,
     * sharing and referrer loading all read it.
     */
    private lateinit var webViewFragment: WebkitFragment
    /**
     * Turns true at the start of showWebFragment, before the fragment is attached, and is never
     * reset.
     */
    private var webViewCreated: Boolean = false
    private val tabSelectListener = object : NavigateReceiver() {
        // tabIndex is a TabLayout index, not TabBarItem.position. Without the inbox tab, QR Scan
        // is index 0 although its position is 1. An index out of range selects nothing.
        override fun onNavigateTo(tabIndex: Int) {
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(tabIndex)?.select()
        }
    }

    private val inboxListener = object : InboxUpdatedReceiver() {
        override fun onInboxUpdated() {
            updateInboxBadge()
        }
    }

    private val receiverCallback = object : VisualizerLaunchReceiver() {
        override fun onVisualizerLaunch() {
        }
    }

    /**
     * Kept on this instance only, so a recreated activity asks for notifications again.
     */
    private var notificationPermissionRequested = false

    class TabPositionComparator : Comparator<TabBarItemView> {
        override fun compare(first: TabBarItemView, second: TabBarItemView): Int {
            // Orders by TabBarItem.position; compareValues puts a view with no item, and so a null
            // position, first.
            return compareValues(first.tabBarItem?.position, second.tabBarItem?.position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // requestKey is started again in every onStart and is paused and resumed with the
        // activity.
        ARManager.requestKey.start()
        // Gives ARManager a way to run script in the main web view through evaluateJavascript.
        ARManager.startCloudInit(this) { script, callback -> evaluateJavascript(script, callback) }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK)
        tabLayout.setTabIconTintResource(android.R.color.black)
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT)

        // Mirrors the TabLayout selection onto each custom view's selectTab flag, indexing tabs by
        // the layout position.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            private fun setTabSelected(tab: TabLayout.Tab?, selected: Boolean) {
                tab?.also {
                    tabs[it.position].selectTab = selected
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                setTabSelected(tab, true)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                setTabSelected(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                setTabSelected(tab, false)
            }
        })
        createTabs()
        tabs.forEach {
            // Tabs are added unselected, so none starts selected and the listener is not called
            // for them here.
            tabLayout.addTab(tabLayout.newTab().setCustomView(it), false)
        }

        // A non-catalog action is handled later by handleIntent
        if (intent.extras?.getString("action") != null) {
            // A value with no scheme, such as a bare host and path, is retried with https in
            // front. handleIntent and showWebFragment use the same rule.
            var uri = Uri.parse(intent.extras?.getString("action"))
            if (TextUtils.isEmpty(uri.scheme)) {
                uri = "https://${intent.extras?.getString("action")}".toUri()
            }
            if (!ARManager.isCatalogUrl(uri)) {
                return
            }
        }
        // Reached with no action or with a catalog action. For a catalog link, showWebFragment
        // ignores the action and opens the home page, and handleIntent in onStart launches AR.
        showWebFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first so that handleIntent sees the new intent, since it reads
        // getIntent() for the data URI and clears its extras.
        setIntent(intent)
        handleIntent(getIntent())
    }

    override fun onPause() {
        // Paired with the register calls in onResume.
        tabSelectListener.unregister(this)
        inboxListener.unregister(this)
        ARManager.requestKey.pause()
        super.onPause()
    }

    // The launch receiver stays registered while another screen is in front: a launch that ends
    // then opens the visualizer from that screen.
    override fun onDestroy() {
        receiverCallback.unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        tabSelectListener.register(this)
        inboxListener.register(this)
        updateInboxBadge()
        // The launch receiver stays registered across onPause and may also have been registered on
        // result 49, so it is unregistered before being registered again.
        receiverCallback.unregister(this)
        receiverCallback.register(this)
        ARManager.requestKey.resume()
    }

    override fun onStart() {
        super.onStart()
        ARManager.requestKey.start()

        // The tutorial check and handleIntent run on every start. handleIntent then empties the
        // intent, so the same link is not handled twice.
        if (!TutorialActivity.isTutorialViewed(this)) {
            TutorialActivity.launch(this)
        }

        handleIntent(getIntent())

        if (FeaturesManager.isGeofenceEnabled) {
            //Request permissions for Location
            Log.d("StoreGeofence", "Requesting Fine Locations")
            // Posted 300 ms later, it asks for fine location with code 22 and an array holding
            // ACCESS_BACKGROUND_LOCATION. This runs on every start while geofencing is enabled.
            Handler(Looper.getMainLooper()).postDelayed({
                val permissionRequest = PermissionRequest(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    22,
                    null,
                    null,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                )
                // Location work is queued only when fine location itself comes back granted; any
                // other permission or a denial does nothing.
                permissionRequest.completionHandler = { permission, granted ->
                    if (permission == Manifest.permission.ACCESS_FINE_LOCATION && granted) {
                        Log.d("StoreGeofence", "Location Permissions granted... enqueue Location Work")
                        LocationWorker.enqueueLocationWork()
                    }
                }
                PermissionRequestReceiver.sendPermissionRequest(
                    this,
                    permissionRequest
                )
            }, 300L)
        }

        // Only request the notification permission once, after a 0.3 second delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!notificationPermissionRequested) {
                notificationPermissionRequested = true
                Handler(Looper.getMainLooper()).postDelayed({
                    PermissionRequestReceiver.sendPermissionRequest(
                        this@MainActivity,
                        PermissionRequest(
                            Manifest.permission.POST_NOTIFICATIONS,
                            30,
                            null,
                            null,
                            emptyArray(),
                            false
                        )
                    )
                }, 300L)
            }
        }
    }

    override fun onBackPressed() {
        // A true result means the web fragment took the back step, so the activity's default
        // handling is skipped.
        if (webViewFragment.navigate(Navigation.Backward)) {
            return
        }
        super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Branches on resultCode, whatever screen returned it; requestCode is checked only below.
        when (resultCode) {
            // Codes 44 and 52 reload the main web view in place.
            44, 52 -> findViewById<WebView>(R.id.wvMain).reload()
            // Re-registers the launch receiver, refreshes the badge and routes the returned intent
            // through handleIntent as if it were new.
            49 -> {
                receiverCallback.register(this)
                updateInboxBadge()
                handleIntent(data)
            }
            50 -> {
                // Code 50 carries a scanned URL. The dialog is shown at once; after 300 ms a
                // catalog link opens AR and any other link is sent for loading through
                // ReloadUrlReceiver. With no QRCodeUrl extra, nothing loads.
                UIReceiver.sendDialog(WebkitApplication.getInstance(), true)
                Handler(Looper.getMainLooper()).postDelayed({
                    data?.getStringExtra("QRCodeUrl")?.let { url ->
                        val uri = Uri.parse(url)
                        if (ARManager.isCatalogUrl(uri)) {
                            ARManager.handleDeepLink(this@MainActivity, uri, ARLaunchType.Deeplink) { script, callback -> evaluateJavascript(script, callback) }
                        } else {
                            ReloadUrlReceiver.sendLoadUrl(this@MainActivity, url)
                        }
                    }
                },300L)
            }
            else -> {}
        }

        // Request 48 refreshes the badge whatever the result code.
        if (requestCode == 48) {
            updateInboxBadge()
        }
    }

    private fun handleIntent(intent: Intent?) {
        // The data URI is read from the activity's own intent, not from the parameter. It is
        // cleared after use so a later onStart does not launch AR again.
        getIntent().data?.also { uri ->
            if (ARManager.isCatalogUrl(uri)) {
                val referrer = getIntent().extras?.get(Intent.EXTRA_REFERRER) as? Uri
                // A referrer on the home host is loaded into the web fragment before the AR link
                // launches.
                referrer?.takeIf { isHomeUri(it) }?.also {
                    webViewFragment.loadUri(it)
                }
                launchDeepLinkAr(uri, ARLaunchType.Deeplink)
            }
            getIntent().data = null
        }
        if (intent != null) {
            // The action is routed one of three ways: a catalog link goes to AR, a home-host link
            // to the main web view, and anything else to WebViewActivity.
            intent.extras?.getString("action")?.also { action ->
                var uri = action.toUri()
                if (TextUtils.isEmpty(uri.scheme)) {
                    uri = "https://$action".toUri()
                }
                // A missing launchType, or a value of another type, falls back to Unknown. API 33
                // and up use the typed lookup.
                val launchType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("launchType", ARLaunchType::class.java) ?: ARLaunchType.Unknown
                } else {
                    intent.getSerializableExtra("launchType") as? ARLaunchType ?: ARLaunchType.Unknown
                }
                if (ARManager.isCatalogUrl(uri)) {
                    UIReceiver.sendDialog(WebkitApplication.getInstance(), true)
                    launchDeepLinkAr(uri, launchType)
                } else if (isHomeUri(uri)) {
                    // If the fragment does not exist yet, showWebFragment picks up this same
                    // action from the extras as its start URL. The extras are cleared only at the
                    // end of this method.
                    if (!isWebViewCreated()) {
                        showWebFragment()
                    } else {
                        // Posted to the main thread, it loads straight into the existing web view.
                        Handler(Looper.getMainLooper()).post {
                            findViewById<WebView>(R.id.wvMain).loadUrl(uri.toString())
                        }
                    }
                } else {
                    // The main web view shows the home page behind the web screen.
                    if (!isWebViewCreated()) {
                        showWebFragment()
                    }
                    WebViewActivity.start(this, uri.toString())
                }
            }
        }

        // For message opens, an EventRequest is built from the extras and sent. batchid defaults
        // to 0, and eventType and messageType are left untouched when absent.
        if (intent != null && intent.getBooleanExtra("registerMessageEvent", false)) {
            val event = EventRequest().apply {
                batchId = intent.getIntExtra("batchid", 0)
                content = intent.getStringExtra("content")
                format = intent.getStringExtra("format")
                messageId = intent.getStringExtra("messageId")
                screen = intent.getStringExtra("screen")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val type = intent.getSerializableExtra("eventType", EventType::class.java)
                    type?.let {
                        eventType = it
                    }
                    val messageType = intent.getSerializableExtra("messageType", MessageType::class.java)
                    messageType?.let {
                        this.messageType = it
                    }
                } else {
                    val type = intent.getSerializableExtra("eventType")
                    type?.let {
                        eventType = it as EventType
                    }
                    val messageType = intent.getSerializableExtra("messageType")
                    messageType?.let {
                        this.messageType = it as MessageType
                    }
                }
            }

            DeviceManager.sendEvent(event)

            // Geofence messages also log a Firebase event named competitor_geofence or geofence,
            // depending on the store id in content, which is empty when missing.
            intent.getStringExtra("screen")?.let {screen ->
                if (screen.contains("geofence")) {
                    val storeId = intent.getStringExtra("content") ?: ""
                    val action = if (GeofenceManager.isCompetitorStoreId(storeId)) "competitor_geofence" else "geofence"
                    val eventAction = bundleOf(
                        FirebaseAnalytics.Param.CONTENT_TYPE to "message_shown",
                        FirebaseAnalytics.Param.ITEM_ID to storeId
                    )
                    FirebaseAnalytics.getInstance(this).logEvent(action, eventAction)
                }
            }
        }

        // Emptying the extras stops action and registerMessageEvent from being handled again on
        // the next onStart.
        getIntent().replaceExtras(Bundle())
    }

    private fun updateInboxBadge() {
        // The badge counts unread inbox messages; for example, five messages with two read give 3.
        val messages = InboxManager.messages.filter { !it.read }
        // The inbox tab is found by its display name. When messaging is disabled there is no such
        // tab and nothing changes.
        tabs.find {
            it.tabBarItem?.displayName == getString(R.string.inbox)
        }?.also {
            it.badgeCount = messages.count()
        }
    }

    private fun createTabs() {
        // Each tab's action logs the selection through trackTabSelection before acting. The inbox
        // tab exists only when messaging is enabled.
        if (FeaturesManager.isMessagingEnabled) {
            tabs.add(
                TabBarItemView(this).apply {
                    tabBarItem = TabBarItem(
                        position = 0,
                        icon = R.drawable.ic_inbox,
                        selectedIcon = R.drawable.ic_inbox,
                        displayName = getString(R.string.inbox),
                        accessibilityIdentifier = getString(R.string.inbox)
                    )

                    tabAction = { tabItem ->
                        trackTabSelection(tabItem)
                        InboxActivity.launch(this@MainActivity)
                    }
                }
            )
        }

        tabs.addAll(
            listOf(
                TabBarItemView(this).apply {
                    tabBarItem = TabBarItem(
                        position = 1,
                        icon = R.drawable.home_scan_icon,
                        selectedIcon = R.drawable.home_scan_icon,
                        displayName = "QR Scan",
                        accessibilityIdentifier = "QR Scan"
                    )

                    tabAction = { tabItem ->
                        trackTabSelection(tabItem)
                        ScanQRCodeActivity.launch(this@MainActivity)
                    }
                },
                TabBarItemView(this).apply {
                    tabBarItem = TabBarItem(
                        position = 2,
                        icon = R.drawable.ic_ar_black,
                        selectedIcon = R.drawable.ic_ar_black,
                        displayName = "All AR Items",
                        accessibilityIdentifier = "All AR Items"
                    )

                    // Sends the configured AR landing URL to be loaded through ReloadUrlReceiver.
                    tabAction = { tabItem ->
                        trackTabSelection(tabItem)
                        ReloadUrlReceiver.sendLoadUrl(this@MainActivity, ConfigurationsManager.factory.instance.arLanding)
                    }
                },
                TabBarItemView(this).apply {
                    tabBarItem = TabBarItem(
                        position = 3,
                        icon = R.drawable.ic_share,
                        selectedIcon = R.drawable.ic_share,
                        displayName = "Share",
                        accessibilityIdentifier = "Share"
                    )

                    // Share builds its text from the current page plus the configured
                    // shareParameters. With none, or with an empty string, the page URL is shared
                    // as is; otherwise the parameters go into the query ahead of any fragment. For
                    // example, p?a=1#top with s=2 becomes p?a=1&s=2#top, and p#top becomes
                    // p?s=2#top.
                    tabAction = { tabItem ->
                        trackTabSelection(tabItem)

                        // Append the configured share parameters to the current URL
                        val shareParameters = ConfigurationsManager.factory.instance.shareParameters
                        val shareUrl = shareParameters?.let {
                            val webViewUri = URI.create(webViewFragment.getCurrentUrl() ?: "")
                            val base = webViewUri.toString().substringBefore('#')
                            val fragment = webViewUri.rawFragment?.let { f -> "#$f" } ?: ""
                            val url = when {
                                it == "" -> webViewUri.toString()
                                TextUtils.isEmpty(webViewUri.query) -> "${base}?$it$fragment"
                                else -> "${base}&$it$fragment"
                            }
                            url ?: webViewFragment.getCurrentUrl()
                        } ?: webViewFragment.getCurrentUrl()

                        ShareCompat.IntentBuilder(this@MainActivity)
                            .setType("text/plain")
                            .setText(shareUrl)
                            .intent
                            .also { intent ->
                                val pi = PendingIntent.getBroadcast(
                                    this@MainActivity,
                                    0,
                                    Intent(this@MainActivity, ScreenshotShareReceiver::class.java),
                                    // Mutable, so the chooser can add the chosen app to it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                                )

                                // The chooser fires the ScreenshotShareReceiver broadcast through
                                // the IntentSender once a target is picked.
                                startActivity(Intent.createChooser(intent, "Share To:", pi.intentSender))
                            }
                    }
                },
                TabBarItemView(this).apply {
                    tabBarItem = TabBarItem(
                        position = 4,
                        icon = R.drawable.ic_more_black,
                        selectedIcon = R.drawable.ic_more_black,
                        displayName = "More",
                        accessibilityIdentifier = "More"
                    )

                    // More opens with request code 44. Its result reaches onActivityResult, where
                    // only the result code decides the action.
                    tabAction = { tabItem ->
                        trackTabSelection(tabItem)
                        startActivityForResult(Intent(this@MainActivity, MoreActivity::class.java), 44)
                    }
                }
            )
        )

        // Sorting by position keeps the inbox first. TabLayout order, and so the tab-select
        // listener's indexes, come from this order.
        if (tabs.size > 1) {
            tabs.sortWith(TabPositionComparator())
        }
    }

    /**
     * Posted to the main looper so callers on any thread can use it. WebView hands the
     * JSON-encoded result to completion on the main thread.
     */
    fun evaluateJavascript(javascript: String, completion: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            findViewById<WebView>(R.id.wvMain).evaluateJavascript(javascript) { result ->
                completion(result)
            }
        }
    }

    fun isWebViewCreated(): Boolean {
        return webViewCreated
    }

    /**
     * Sets the created flag, then reuses a fragment restored into the container or adds a new one.
     * A new fragment opens the configured home page with an optional start URL.
     */
    private fun showWebFragment() {
        webViewCreated = true
        // A recreated screen keeps the web fragment it restored.
        (supportFragmentManager.findFragmentById(R.id.webFragmentContainer) as? WebkitFragment)?.let {
            webViewFragment = it
            return
        }
        // Start URL order: first an EXTRA_REFERRER on the home host, then an action on the home
        // host that is not a catalog link. Anything else starts at home.
        var url: Uri? = (getIntent()?.extras?.get(Intent.EXTRA_REFERRER) as? Uri)?.takeIf { isHomeUri(it) }

        if (url == null) {
            getIntent()?.extras?.getString("action")?.also { action ->
                var uri = action.toUri()
                if (TextUtils.isEmpty(uri.scheme)) {
                    uri = "https://$uri".toUri()
                }
                url = if (ARManager.isCatalogUrl(uri) || !isHomeUri(uri)) null else uri
                getIntent()?.extras?.remove("action")
            }
        }

        webViewFragment = WebkitFragment.newInstance(ConfigurationsManager.factory.instance.home, url?.toString())
        val transaction = supportFragmentManager.beginTransaction()
        // commit is asynchronous, so webViewFragment is assigned before its view exists.
        transaction.add(R.id.webFragmentContainer, webViewFragment).commit()
    }

    private fun isHomeUri(uri: Uri): Boolean {
        // Matches http or https links whose host equals the configured home's host, ignoring case;
        // path and port are not compared. A home with no host matches nothing.
        val homeHost = Uri.parse(ConfigurationsManager.factory.instance.home).host ?: return false
        val scheme = uri.scheme?.lowercase()
        return (scheme == "https" || scheme == "http") && homeHost.equals(uri.host, ignoreCase = true)
    }

    private fun launchDeepLinkAr(uri: Uri, launchType: ARLaunchType) {
        // In the CREATED state the AR link runs at once; in any other state it waits for the next
        // resume.
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            ARManager.handleDeepLink(this, uri, launchType) { script, callback -> evaluateJavascript(script, callback) }
        } else {
            Handler(Looper.getMainLooper()).post {
                // Runs once the activity is resumed, at once if it already is.
                lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            // The observer removes itself on the first resume, so each link
                            // launches once.
                            lifecycle.removeObserver(this)
                            ARManager.handleDeepLink(this@MainActivity, uri, launchType) { script, callback -> evaluateJavascript(script, callback) }
                        }
                    }
                })
            }
        }
    }

    private fun trackTabSelection(tabItem: TabBarItem) {
        FirebaseAnalytics.getInstance(this).logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            bundleOf(
                FirebaseAnalytics.Param.ITEM_ID to tabItem.displayName,
                FirebaseAnalytics.Param.CONTENT_TYPE to "Main Navigation"
            )
        )
        // Also reports the tab's name to MXT3DCloudFragment analytics as a select action under
        // Main and Navigation.
        MXT3DCloudFragment.PostAnalyticsEvent("Main", "Navigation", MXTAnalyticsEventActionEnum.VCEventActionSelect, tabItem.displayName, "")
    }
}
