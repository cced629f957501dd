/*
 * Launches an AR product visualizer from deep links and passes visualizer cart additions to a
 * client handler. handleDeepLink stores the link's product, starts the one-time cloud registration
 * through startCloudInit when needed, and otherwise launches right away. CloudRegistrationCallback
 * launches any stored link once registration ends. launchAr checks ARCore, going through update or
 * install dialogs and resumeLaunch if needed, then getVariantData fetches the product and its
 * variants and starts the visualizer. pendingLaunch and the initialized, registering and
 * launchPending flags are mutable singleton state read across these paths, and addToCart sends
 * only after startCloudInit has supplied a handler.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import com.google.ar.core.ArCoreApk
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.models.CartItem
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.receivers.ReloadUrlReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.VisualizerLaunchReceiver
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import com.android.volley.VolleyError
import dialogs.AlertDialogBuilder
import app.settings.ConfigurationsManager
import setup.ArSetup
import mxt.cart.MXTCartProduct
import mxt.cart.MXTProductCode

/**
 * Responsible for AR/catalog management
 */
object ARManager {

    /**
     * Key under which getVariants subscribes to eventDispatcher's bus.
     */
    val requestKey = AppLifecycleOwner()
    private val eventDispatcher = EventDispatcher()

    /**
     * Set by startCloudInit only when it gets a non-null handler, so a later null handler keeps
     * the earlier one. addToCart sends nothing while this is null.
     */
    private var clientCallback: ((String, (String) -> Unit) -> Unit)? = null

    /**
     * Replaced by every product link; a link without "sku" stores none, so it launches nothing.
     */
    private var pendingLaunch: ProductInformation? = null

    /**
     * Set true as soon as startCloudInit begins registration, so overlapping calls do not register
     * twice. CloudRegistrationCallback then decides whether it stays true.
     */
    private var initialized = false

    private var variantsSubscribed = false

    /**
     * True while the cloud registration runs. A link that arrives then waits for its end.
     */
    private var registering = false

    /**
     * Passed to requestInstall. It is true only until an install request returns anything other
     * than INSTALLED.
     */
    private var userInstallRequested = true

    /**
     * Set when an ARCore install request has not finished installing. resumeLaunch clears it and
     * retries launchAr for the stored link.
     */
    var launchPending = false
        private set

    var catalogVisible = false

    /**
     * Built once on first access from the configured cloud key, so later changes to the
     * configuration are not picked up.
     */
    val mxtAPIKey: MXTAPIKey by lazy {
        val key = MXTAPIKey()
        key.APIKey = ConfigurationsManager.instance.cloudApiKey
        key.UseARCat = false

        key
    }

    /**
     * Does nothing when no launch is stored. It does not clear pendingLaunch, which the launch
     * and resumeLaunch read later.
     */
    private fun launchPendingAr() {
        // Uses the application instance rather than an activity, so it can run from the
        // registration callback, which holds no activity.
        pendingLaunch?.let { launch ->
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
            launchAr(WebkitApplication.getInstance(), launch.launchType)
        }
    }

    /**
     * A link whose last path segment is "all" opens the catalog page instead of a product. For
     * example, path /x/all gives segments [x, all].
     */
    fun handleDeepLink(act: Activity, uri: Uri, launchType: ARLaunchType, clientCompletionHandler: ((String, (String) -> Unit) -> Unit)?) {

        val path = uri.pathSegments
        if (path.lastOrNull() == "all") {
            Handler(Looper.getMainLooper()).post {
                openCatalog(act)
            }
        } else {
            UIReceiver.sendDialog(WebkitApplication.getInstance(), true, "Loading...")
            storePendingLaunch(uri, launchType)
            // A link before or during the registration is launched once, when the registration
            // ends (CloudRegistrationCallback), whatever its outcome. A link without "sku" launches
            // nothing.
            if (pendingLaunch == null) {
                UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
            } else if (!initialized) {
                // Shows the loading dialog against the activity before registration starts. The
                // registration callback later launches the stored link.
                UIReceiver.sendDialog(act, true)
                startCloudInit(act, clientCompletionHandler)
            } else if (!registering) {
                // Reached only when registration has finished. Because OnFailure leaves
                // initialized true, this also runs after a failed registration.
                launchPendingAr()
            }
        }
    }

    /**
     * The productid defaults to an empty string. A link with ?productid=7 but no sku sets
     * pendingLaunch to null, discarding any earlier stored launch.
     */
    private fun storePendingLaunch(uri: Uri, type: ARLaunchType) {
        val sku = uri.getQueryParameter("sku")
        val productId = uri.getQueryParameter("productid") ?: ""

        pendingLaunch = sku?.let { ProductInformation(productId, it, type) }
    }

    /**
     * Shows the loading dialog itself, since it is also re-entered from the retry timer and from
     * resumeLaunch.
     */
    private fun launchAr(context: Context, launchType: ARLaunchType) {

        UIReceiver.sendDialog(context, true)

        // Ask ArCore for an availability check
        val availability = ArCoreApk.getInstance().checkAvailability(context)

        // ARCore reports a transient state while its check is still running, so the check is
        // retried on the main thread every 250 ms, with no retry limit.
        if (availability.isTransient) {
            Handler(Looper.getMainLooper()).postDelayed({ launchAr(context, launchType) }, 250)
        } else {
            if (availability.isUnsupported) {
                showUnsupportedDialog(context)
            } else if (availability.isSupported) {
                // On a supported device, an outdated ARCore leads to the update prompt and a
                // missing ARCore leads to the install prompt. Otherwise ARCore is installed and
                // the product data is fetched.
                when {
                    availability === ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD -> {
                        UIReceiver.sendDialog(context, false)

                        // Both dialogs need the current activity. When there is none, only the
                        // loading dialog has been hidden and nothing further happens.
                        WebkitApplication.getInstance().currentActivity?.let { act ->
                            AlertDialogBuilder(act)
                                    .setTitle("Update Required")
                                    .setMessage("Visualization requires an updated version of ARCore to work correctly on this device.")
                                    .setNegativeButton("Close", null)
                                    .setPositiveButton("Update") { _, _ ->

                                        showInstallDialog(launchType)
                                    }
                                    .show()
                        }
                    }
                    availability === ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> {
                        showInstallDialog(launchType)
                    }
                    else -> {
                        getVariantData(context, launchType)
                    }
                }
            }
        }
    }

    /**
     * Reached directly when ARCore is not installed, or from the update prompt's positive button.
     */
    private fun showInstallDialog(launchType: ARLaunchType) {

        WebkitApplication.getInstance().currentActivity?.let {
            UIReceiver.sendDialog(it, false)

            AlertDialogBuilder(it)
                    .setTitle("Install")
                    .setMessage("In order to visualize products, Google's ARCore must be installed on the device.")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Install") { _, _ ->
                        try {
                            UIReceiver.sendDialog(it, true)

                            // When requestInstall does not report INSTALLED, the install is still
                            // in progress outside this app. The launch is flagged so resumeLaunch
                            // can retry it, and later requests pass false.
                            val status = ArCoreApk.getInstance().requestInstall(it, userInstallRequested)
                            if (status === ArCoreApk.InstallStatus.INSTALLED) {
                                getVariantData(it, launchType)
                            } else {
                                userInstallRequested = false
                                launchPending = true
                            }
                        } catch (ex: Exception) {
                            // Any exception from the install request ends in the unsupported
                            // dialog, which also hides the loading dialog.
                            showUnsupportedDialog(it)
                        }
                    }
                    .show()
        }
    }

    /**
     * Runs only once per flagged install. The flag is cleared before the stored launch is read.
     */
    fun resumeLaunch(context: Context) {

        if (launchPending) {
            launchPending = false

            // Nothing is launched when no launch is stored.
            val launch = pendingLaunch ?: return
            launchAr(context, launch.launchType)
        }
    }

    private fun showUnsupportedDialog(context: Context) {
        UIReceiver.sendDialog(context, false)

        WebkitApplication.getInstance().currentActivity?.let { act ->
            AlertDialogBuilder(act)
                    .setTitle("Unsupported")
                    .setMessage("Visualization is not supported on this device.")
                    .setNeutralButton("Close", null)
                    .show()
        }
    }

    /**
     * Hides the loading dialog before the network calls begin. The visualizer opens if either the
     * primary product or any variant loaded, so partial variant failures still open it.
     */
    private fun getVariantData(context: Context, launchType: ARLaunchType) {
        UIReceiver.sendDialog(context, false)

        getVariants { product, vars, error ->
            if (product != null || vars.isNotEmpty()) {
                VisualizerLaunchReceiver.startVisualizer(context, launchType, product, vars)
            } else {
                // With error text "timeout" the message reads "Unable to load the requested
                // product. timeout". Without an error, only the first sentence is shown.
                UIReceiver.sendMessage(context, "Unable to load the requested product." + (error?.localizedMessage?.let { " $it" } ?: ""))
            }
        }
    }

    private fun openCatalog(act: Activity) {
        ReloadUrlReceiver.sendLoadUrl(act, ConfigurationsManager.instance.arLanding)
    }

    /**
     * Registration and ArSetup run only when initialized is false. A non-null handler replaces the
     * stored one on every call, even when registration is skipped.
     */
    fun startCloudInit(act: Activity, handler: ((String, (String) -> Unit) -> Unit)?) {
        if (!initialized) {
            initialized = true
            registering = true
            // Passes no callback, so the end of registration only triggers launchPendingAr.
            initializeCloud(act, null)
            ArSetup().start(act)
        }
        if (handler != null) {
            clientCallback = handler
        }
    }

    private fun initializeCloud(activity: Activity, callback: (() -> Unit)?) {
        MXT3DCloudFragment.Initialize(activity, mxtAPIKey, CloudRegistrationCallback(callback))
    }

    /**
     * Items without a sku are dropped and each remaining item is sent with quantity 1. The work
     * runs on a new HandlerThread, which is quit right away when no client handler exists, or
     * otherwise after the results are handled on the main thread.
     */
    fun addToCart(cartData: Array<CartItem>) {
        UIReceiver.sendDialog(WebkitApplication.getInstance(), true)

        val backgroundThread = HandlerThread("AddToCartBackgroundThread")
        backgroundThread.start()

        // Example: skus [A, null, A] become two separate cart products A×1, A×1.
        val cart = cartData
                .filter { it.sku != null }
                .map { MXTCartProduct(MXTProductCode(it.sku!!), 1) }

        // When no handler is set, the loading dialog is hidden and nothing is sent or logged.
        clientCallback?.let {
            val cartDataHandler = Handler(backgroundThread.looper)
            cartDataHandler.post {
                addToCartInBackground(cart, cartData, backgroundThread)
            }
        } ?: run {
            backgroundThread.quitSafely()
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
        }
    }

    private fun addToCartInBackground(itemList: List<MXTCartProduct>, cartData: Array<CartItem>, backgroundThread: HandlerThread) {
        // The non-null assertion holds because clientCallback is only ever assigned non-null
        // values and addToCart checked it before posting.
        ClientConfigurationsManager.processAddToCart(itemList.toTypedArray(), clientCallback!!) { result ->
            val successfulProducts = mutableListOf<CartItem>()
            val failedProducts = mutableListOf<CartItem>()

            // The result holds the skus the client reported as added. Each one is matched to a
            // submitted item by sku on the main thread.
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
            Handler(Looper.getMainLooper()).post {
                // Duplicate skus always match the first item with that sku. So a result of [A, A]
                // records the first A item twice.
                result.forEach { productSku ->
                    val item = cartData.firstOrNull { productSku == it.sku }

                    item?.let { cartItem ->
                        successfulProducts.add(cartItem)

                        val firebase = FirebaseAnalytics.getInstance(WebkitApplication.getInstance())
                        val bundle = Bundle().apply {
                            putString(FirebaseAnalytics.Param.ITEM_ID, cartItem.sku)
                            putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.sku)
                            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "visualizer")
                            putLong(FirebaseAnalytics.Param.QUANTITY, 1)

                        }
                        firebase.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
                        MXT3DCloudFragment.PostAnalyticsEvent("Main", "Cart", MXTAnalyticsEventActionEnum.VCEventActionSucceed,"Add to Cart", cartItem.sku ?: "")
                        ClientConfigurationsManager.recordCartSelection(cartItem, true)
                    }
                }

                // Failures are computed only when the success count differs from the submitted
                // count. Each reported sku removes one occurrence from the submitted sku list, and
                // what remains is treated as failed. Example: submitted [A, B, A] and result [A]
                // leave [A, B], so the first A item and B are recorded as failed.
                if (cartData.size != successfulProducts.size) {
                    val missingItems = cartData.map { it.sku }.toMutableList()
                    result.forEach { productSku ->
                        val i = missingItems.lastIndexOf(productSku)
                        if (i >= 0) {
                            missingItems.removeAt(i)
                        }
                    }

                    missingItems.forEach {
                        val item = cartData.firstOrNull { ci -> it == ci.sku }
                        if (item != null) {
                            failedProducts.add(item)

                            val firebase = FirebaseAnalytics.getInstance(WebkitApplication.getInstance())
                            val bundle = Bundle().apply {
                                putString(FirebaseAnalytics.Param.ITEM_ID, it)
                                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "visualizer")

                            }
                            firebase.logEvent("add_to_cart_failed", bundle)
                            MXT3DCloudFragment.PostAnalyticsEvent("Main", "Cart", MXTAnalyticsEventActionEnum.VCEventActionFail,"Add to Cart", item.sku ?: "")
                            ClientConfigurationsManager.recordCartSelection(item, false)
                        }
                    }
                }

                // Quitting here, after all results are processed, ends the thread created by
                // addToCart.
                backgroundThread.quitSafely()
            }
        }
    }

    private fun ignoreResult(result: CompletionData) {

    }

    /**
     * Reads the sku from pendingLaunch, so a launch with a sku must be stored. It chains three
     * requests: the product summary, then the variant categories for that sku, then one summary
     * for every product id across all categories' attributes.
     */
    private fun getVariants(completion: (VisualizerProduct?, List<VisualizerProduct>, Error?) -> Unit) {

        ApiService.getInstance().getProductSummary(pendingLaunch!!.sku!!,
                { productSummary ->
                    val primaryProduct = VisualizerProduct(productSummary)
                    val visualizerProductVariants = mutableListOf<VisualizerProduct>()
                    var counter = 0

                    ApiService.getInstance().getProductVariants(primaryProduct.sku, { variantCategoryData ->
                        val pidList = mutableListOf<MXTProduct>()
                        for (category in variantCategoryData) {
                            category.attributes?.forEach { attribute ->
                                attribute.productIds?.forEach { attribId ->
                                    val pp = MXTProduct()
                                    pp.mxtProductID = attribId
                                    pidList.add(pp)
                                }
                            }
                        }

                        // With no variant ids, completion fires here and the loop below sends
                        // nothing.
                        if (pidList.size == 0) {
                            completion.invoke(primaryProduct, visualizerProductVariants, null)
                        }

                        for (pid in pidList) {
                            ApiService.getInstance().getProductSummary(pid, { variantProductSummary ->
                                counter++
                                visualizerProductVariants.add(VisualizerProduct(variantProductSummary, variantCategoryData))
                                // The counter counts successes and failures alike, so completion
                                // runs once, after the last reply. With 3 ids and one failure, the
                                // error is passed only if the failure arrived third.
                                if (counter >= pidList.size) {
                                    completion.invoke(primaryProduct, visualizerProductVariants, null)
                                }
                            }, { volleyError: VolleyError ->
                                MXTLogging.WrappedLogPrintln(volleyError.networkResponse?.statusCode.toString() + ":" + volleyError.localizedMessage)
                                counter++
                                if (counter >= pidList.size) {
                                    completion.invoke(primaryProduct, visualizerProductVariants, Error(volleyError.localizedMessage))
                                }
                            })
                        }
                    }, { volleyError: VolleyError ->
                        MXTLogging.WrappedLogPrintln(volleyError.networkResponse?.statusCode.toString() + ":" + volleyError.localizedMessage)
                        // Still passes the primary product, so getVariantData opens the visualizer
                        // without variants.
                        completion.invoke(primaryProduct, emptyList(), Error(volleyError.localizedMessage))
                    })
                },
                { volleyError: VolleyError ->
                    MXTLogging.WrappedLogPrintln(volleyError.networkResponse?.statusCode.toString() + ":" + volleyError.localizedMessage)
                    // With no product and no variants, getVariantData shows the error message
                    // instead of launching.
                    completion.invoke(null, emptyList(), Error(volleyError.localizedMessage))
                }
        )

        // Adds the subscription on the first getVariants call only.
        if (!variantsSubscribed) {
            variantsSubscribed = true
            eventDispatcher.bus.subscribe(requestKey) { e: CompletionData ->
                ignoreResult(e)
            }
        }
    }

    /**
     * Either outcome clears registering and launches any stored link.
     */
    class CloudRegistrationCallback(private val callback: (() -> Unit)?) : MXTCompletionHandler<Int, Exception, Int> {

        override fun OnProgress(result: Int) {
            super.OnProgress(result)
        }

        override fun OnSuccess(result: Int) {
            super.OnSuccess(result)
            // Only a result of 100 keeps initialized true. Any other value lets the next link or
            // startCloudInit register again.
            initialized = result == 100
            registering = false
            launchPendingAr()
            this.callback?.invoke()
        }

        override fun OnFailure(result: Exception) {
            super.OnFailure(result)

            Log.e("Magnetic", "Error registering with 3D Cloud", result)
            registering = false
            launchPendingAr()
            this.callback?.invoke()
        }
    }

    /**
     * Matches when the host contains the configured domain anywhere as a substring. A missing host
     * or an empty configured domain never matches.
     */
    fun isCatalogUrl(url: Uri): Boolean {
        if (ConfigurationsManager.instance.deepLinkDomain.isNotEmpty()) {
            return url.host?.contains(ConfigurationsManager.instance.deepLinkDomain) ?: false
        }
        return false
    }
}
