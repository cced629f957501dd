/*
 * Serves as the base fragment for an ARCore viewer that loads product models, places them in the
 * camera scene and reports analytics events. The companion object holds state that every instance
 * shares: the API key, the asset download timeout and device checks. It also holds the Initialize,
 * cache and analytics entry points, which are meant to run before any fragment loads a product.
 * Each instance creates an MXT_GLSurfaceView in onAttach, and AddARView puts that view on screen.
 * The expected order is StartAR, then LoadProduct, then PlaceProduct or RevealPlacedProduct. Most
 * scene queries and edits work on the surface's baseNode tree, and onDestroy tears down the
 * session and the shared caches.
 */
package com.branotor.cloud.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.google.gson.Gson
import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.R
import com.branotor.cloud.add_to_cart.AddToCartManager
import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.arcore.ARCoreManager
import com.branotor.cloud.assets.MXTAssetDeepCache
import com.branotor.cloud.assets.MXTAssetDownloader
import com.branotor.cloud.assets.MXTBinaryManager
import com.branotor.cloud.assets.MXTManifestManager
import com.branotor.cloud.assets.MXTMeshManager
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.debug.DebugViewManager
import com.branotor.cloud.dto.ProductAnalytics
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.extensions.MXT_ARCOREVALIDATE
import com.branotor.cloud.extensions.MXT_ARCoreSessionManager
import com.branotor.cloud.extensions.MXT_CATALOGVALIDATE
import com.branotor.cloud.extensions.MXT_DEVICESUPPORT
import com.branotor.cloud.extensions.MXT_TRACKINGMODE
import com.branotor.cloud.extensions.SupportUtil
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.product_detail.NodeAnimationManager
import com.branotor.cloud.product_detail.ProductDetailViewManager
import com.branotor.cloud.product_picker.MXTProductPicker
import com.branotor.cloud.rendering.MXTBoundingBox
import com.branotor.cloud.rendering.MXTCubeReticle
import com.branotor.cloud.rendering.MXTMaterial
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXTProductMaterial
import com.branotor.cloud.rendering.MXTShader
import com.branotor.cloud.rendering.MXTTexture
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.branotor.cloud.rendering.ReticleHelper
import com.branotor.cloud.tooltip.TooltipManager
import com.branotor.cloud.views.ScanningGuidance
import glm_.glm
import glm_.quat.Quat
import glm_.vec2.Vec2
import glm_.vec3.Vec3
import javax.microedition.khronos.opengles.GL10
import kotlin.coroutines.CoroutineContext
import kotlin.math.atan
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * The base component fragment that is required for working with the SDK.
 */
@Keep
abstract class MXT3DCloudFragment: Fragment(), CoroutineScope {

    /* GL Surface View */
    internal var mxt_GLSurface: MXT_GLSurfaceView? = null

    /**
     * When true, AddARView wraps the surface in the product detail layout, ShowProductDetail can
     * enter detail mode, and PlaceProduct(plane) keeps earlier products instead of replacing them.
     */
    private var productDetailViewsEnabled: Boolean = false
    /**
     * Gates ShowTapToPlaceTooltip and the tooltip hiding in RevealPlacedProduct; it is false by
     * default, so no tooltip is shown until setTooltipsEnabled(true).
     */
    private var tooltipsEnabled: Boolean = false
    private var addToCartManager: AddToCartManager? = null
    /**
     * While true, the translate, raise, lower and rotate calls return at once, so the scene cannot
     * be edited during detail view; it only becomes true through setProductDetailMode when detail
     * views are enabled.
     */
    private var productDetailMode: Boolean = false
    /**
     * Absorbs errors that escape the placement coroutines; placement errors themselves are
     * reported through ProductPlaceFail.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
    }

    /**
     * Everything in this companion is shared by every fragment instance in the process.
     * Initializing once or changing the timeout therefore affects all of them.
     */
    companion object{
        init{
            // Loads the native library named vccore-cpp when the companion is first initialized,
            // before any of its members run.
            System.loadLibrary("vccore-cpp")
        }

        private var isDownloading: Boolean = false

        /**
         * The gate for almost every operation. Each load, listing, placement and StartAR call
         * checks it for non-null and fails or does nothing without it.
         */
        internal var mxt_apikey : MXTAPIKey?=null

        internal var mTempTrackingMode: TrackingState? = null

        /**
         * Asset download timeout in milliseconds, read by LoadProduct's withTimeout; 20000 gives
         * downloads 20 seconds before the load is failed.
         */
        internal var GLOBALTIMEOUT: Long = 20000;

        private var mCatalogVerified: MXT_CATALOGVALIDATE = MXT_CATALOGVALIDATE.UNKNOWN


        /**
         * Forwards the choice to MXTAssetDeepCache, so it can be called before Initialize and
         * applies to every fragment.
         */
        fun EnableDiskCaching(enable: Boolean){

            /**
             * Enable Disk Caching for Project
             */
            if (enable) {
                MXTAssetDeepCache.enableDiskCaching()
            } else {
                MXTAssetDeepCache.disableDiskCaching()
            }
        }

        fun ClearDiskCache(){
            MXTAssetDeepCache.clearDiskCache()
        }


        /**
         * Device support result, set back to UNKNOWN by ResetInitialize so a later Initialize
         * starts its checks afresh.
         */
        internal var mDeviceSupport : MXT_DEVICESUPPORT = MXT_DEVICESUPPORT.UNKNOWN


        /**
         * Runs last in the initialization chain. It starts analytics, stores the key and reports
         * 100 to the handler, but only once the ARCore check has left UNKNOWN; while it is still
         * UNKNOWN the handler is never called.
         */
        internal fun FinishInitialize(key: MXTAPIKey, completionHandler: MXTCompletionHandler<Int, Exception, Int>){
            MXTLogging.WrappedLogPrintln("FINISH INITIALIZE")

            if (ARCoreManager.mARCoreVerified != MXT_ARCOREVALIDATE.UNKNOWN) {
                /**
                 * Start Analytics
                 */

                MXTAnalytics.Start()


                mxt_apikey = key

                /* Return Completion Handler */
                completionHandler.OnSuccess(100)
            }

        }

        /**
         * Collects device data for analytics first, so that events created during initialization
         * already carry package, device and screen values. It then sets the key and hands the
         * remaining checks to the manifest manager, which reports through the given handler.
         */
        fun Initialize(activityContext: Context, mxtapikey: MXTAPIKey, completionHandler: MXTCompletionHandler<Int, Exception, Int>){
            MXTLogging.WrappedLogPrintln("Start Initialization")

            /**
             * Gather MXTAnalytics Static Data
             */
            MXTAnalytics.packageInfo = activityContext.packageManager.getPackageInfo(activityContext.packageName, 0)
            // The secure ANDROID_ID setting is read from the application context and used as the
            // analytics device identifier.
            MXTAnalytics.deviceID = Settings.Secure.getString(activityContext.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            val displayMetrics: DisplayMetrics = activityContext.applicationContext.resources.displayMetrics
            MXTAnalytics.screenWidth = displayMetrics.widthPixels
            MXTAnalytics.screenHeight = displayMetrics.heightPixels
            // The key is stored before the manifest check completes, so key-gated calls work from
            // this point even if initialization later fails and resets it.
            mxt_apikey = mxtapikey

            // ApiService must be initialized here before getInstance is used by the load and
            // listing methods.
            ApiService.init(activityContext)

            // The manifest continues with the device, shader and ARCore checks, which set up the
            // disk cache and finish the initialization; a failed discover or manifest resets it.
            MXTManifestManager.initialize(activityContext, InitializeManifestHandler(activityContext, completionHandler, mxtapikey),
                    InitializeFailureHandler(completionHandler))

        }

        /**
         * Stops analytics only. The API key and caches stay set, so key-gated calls still pass
         * afterwards.
         */
        fun DeInitialize(){
            MXTAnalytics.Stop()
        }
        /**
         * Clears the key, so every key-gated method fails until Initialize succeeds again, and
         * logs the reset with a Unix-seconds timestamp.
         */
        internal fun ResetInitialize(){
            mDeviceSupport = MXT_DEVICESUPPORT.UNKNOWN
            mxt_apikey = null

            MXTAnalytics.CreateNewEvent("AR", "Initialize", MXTAnalyticsEventActionEnum.VCEventActionLoad, "Reset", (System.currentTimeMillis()/1000).toString())
        }



        /**
         * The price is logged with Float.toString, so 19.5f becomes the value "19.5".
         */
        fun PostAnalyticsEventAddToCart(price: Float){
            MXTAnalytics.CreateNewEvent("AR", "Cart", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Add to Cart", price.toString())
        }
        fun PostAnalyticsEvent(sender: String, group: String, eventAction: MXTAnalyticsEventActionEnum, name: String, value: String){
            MXTAnalytics.CreateNewEvent(sender, group, eventAction, name, value)
        }
        /**
         * A share that was not contained is logged as a fail event with an empty value, and the
         * share option is dropped.
         */
        fun PostAnalyticsEventShare(contained: Boolean, shareOption: String){
            MXTAnalytics.CreateNewEvent("AR", "Social", if(contained) MXTAnalyticsEventActionEnum.VCEventActionShare else MXTAnalyticsEventActionEnum.VCEventActionFail, "Share", if(contained) shareOption else "")
        }
        fun PostAnalyticsEventLaunch(mxtProduct: MXTProduct){
            // The product analytics payload uses a placed count of 0, unlike RevealPlacedProduct,
            // which sends the number of placed products plus one.
            val productAnalytics = ProductAnalytics(mxtProduct.name, mxtProduct.sku, mxtProduct.mxtProductID, 0)
            val myjson = Gson().toJson(productAnalytics)
            MXTAnalytics.CreateNewEvent("AR", "Start", MXTAnalyticsEventActionEnum.VCEventActionLoad, mxtProduct.mxtProductID.toString(), myjson)
        }
        fun PostAnalyticsCameraPermissions(permitted: Boolean){
            MXTAnalytics.CreateNewEvent("AR", "Start", if(permitted) MXTAnalyticsEventActionEnum.VCEventActionSucceed else MXTAnalyticsEventActionEnum.VCEventActionFail, "AllowCamera", "")
        }


        /**
         * Returns the cached or loaded binary product for the ID, or null when MXTBinaryManager
         * has none.
         */
        suspend fun GetProductBinCach(productID: String): Product? {
            return MXTBinaryManager.LoadMXTProductBinary(productID)
        }
        /* Always Check the MXT_PRODUCT Is AR Compatable with Device Before Load */
        fun CheckProductIsARCompatable(context: Context, product: MXTProduct): Boolean {
            // Without an API key every product counts as incompatible, whatever its own flag says.
            if (mxt_apikey != null) {
                return product.isARCompatible
            }
            return false
        }
       /**
        * Wraps MXTProductManager's load with a launch analytics event and timing. The caller's
        * handler is called from inside the wrapper, so timing fields are already set on mxtProduct
        * when the handler runs.
        */
       suspend fun LoadProductWithCache(product: Product?, mxtProduct: MXTProduct,
                                        completionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>) {

           /**
            * Trigger Analytics Event Retrieve
            */
           MXTAnalytics.CreateNewEvent("AR",
                   "Launch", MXTAnalyticsEventActionEnum.VCEventActionLoad, mxtProduct.mxtProductID!!, "")

           // Times are whole Unix seconds truncated to Int. A load that starts at second 1000 and
           // succeeds at second 1003 records a duration of 3.
           val startTime = System.currentTimeMillis() / 1000
            MXTProductManager.LoadMXTProductWithCache(product, mxtProduct, object : MXTCompletionHandler<MXTProduct, Exception, Int> {

                        /* Update Product Analytics Data */
                        // startTime is written even on failure; endTime and duration are written
                        // only on success.
                        override fun OnSuccess(success: MXTProduct) {
                            mxtProduct.startTime = startTime.toInt()
                            val endTime = System.currentTimeMillis() / 1000
                            val duration: Long = endTime - startTime

                            mxtProduct.endTime = endTime.toInt()
                            mxtProduct.duration = duration.toInt()

                            completionHandler.OnSuccess(success)
                        }

                        override fun OnFailure(failure: Exception) {
                            mxtProduct.startTime = startTime.toInt()
                            completionHandler.OnFailure(failure)
                        }
                    })


            }


        fun DirectlyLoadModifiedProductIntoCache(product: Product){
            MXTBinaryManager.directlyLoadModifiedProductIntoCache(product)
        }
    }

    /**
     * Returns false on the first product whose flag is false and true otherwise, so an empty array
     * counts as compatible.
     */
    open fun CheckProductsAreARCompatable(products: Array<MXTProduct>) : Boolean {

        for (product in products) {
            if(product.isARCompatible == false) return false
        }

        return true
    }

    /**
     * Loads the data of the given [MXTProduct].
     * Only valid while AR is active and an api key is set.
     */
    @Keep
    fun LoadProduct(product: MXTProduct, mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>){
        // All three conditions are needed. Without an added fragment requireContext would throw,
        // and without a valid AR session the loaded product could not be shown.
        if(mxt_apikey != null && isAdded && isARActive){

            // The summary request replaces the caller's product with the server's copy, which the
            // rest of this chain works on.
            ApiService.getInstance(requireContext()).getProductSummary(product,
                    { mxtProduct ->
                        if(product.displayName != null) {
                            // Keeps a caller-chosen display name, because the server copy would
                            // otherwise carry its own.
                            mxtProduct.displayName = product.displayName
                        }

                        // The handler's subtype picks the dispatcher that the download, the checks
                        // and the final callbacks run on; any other handler type falls back to
                        // Main. The launch is tied to lifecycleScope, so it is cancelled with the
                        // fragment's lifecycle.
                        lifecycleScope.launch(
                                when (mxtCompletionHandler) {
                                    is MXTCompletionHandler.OnMainThread    -> Dispatchers.Main
                                    is MXTCompletionHandler.OnBackgroundThread ->
                                        Dispatchers.IO
                                    is MXTCompletionHandler.ContinueOnCurrentCoroutineScope -> Dispatchers.Unconfined
                                    else -> Dispatchers.Main
                                }
                        ) {

                            /* Coroutine Scope for Asset Downloader */
                            val assetDownloadDeferredTasks : Deferred<Any>? =

                                    MXTAssetDownloader.CheckAndDownloadAssetIfNeccessary(mxtProduct)
                            // The download must finish within GLOBALTIMEOUT milliseconds. With the
                            // default 20000, a download still running after 20 seconds is
                            // cancelled and the load fails.
                            try{
                                withTimeout(GLOBALTIMEOUT) {
                                    /* AWAIT TASKS */
                                    assetDownloadDeferredTasks!!.await()
                                }
                            }catch (t: TimeoutCancellationException) {
                                assetDownloadDeferredTasks?.cancel()
                                // A failure is reported only when the timeout exception has a
                                // message; either way the launch then ends without loading.
                                t.message?.let { it1 -> Exception(it1) }?.let { mxtCompletionHandler.OnFailure(it) }
                                return@launch
                            }


                            // A second launch on the same dispatcher runs the OS check and the
                            // cached load after the download wait has finished.
                            lifecycleScope.launch(
                                    when (mxtCompletionHandler) {
                                        is MXTCompletionHandler.OnMainThread    -> Dispatchers.Main
                                        is MXTCompletionHandler.OnBackgroundThread ->
                                            Dispatchers.IO
                                        is MXTCompletionHandler.ContinueOnCurrentCoroutineScope -> Dispatchers.Unconfined
                                        else -> Dispatchers.Main
                                    }
                            ) {

                                // Only a result of SUPPORTED lets loading continue. This OS version
                                // check runs after the assets have been downloaded.
                                if (mxtProduct.productOSVersionIsCompatible(Build.VERSION.SDK_INT) != MXT_DEVICESUPPORT.SUPPORTED) {

                                    /* Check if Device OS Version it Below Supported Version */
                                    MXTAnalytics.CreateNewEvent("AR",
                                            "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail, mxtProduct.mxtProductID!!, "")

                                    MXTLogging.WrappedLogPrintln("Product AR Compatable Conditions Failed")

                                    mxtCompletionHandler.OnFailure(Exception("Product failed to load , check to make sure the device is AR compatible or mxt key is not null"))

                                } else {

                                    // LoadProductHandler receives its own start time in seconds
                                    // along with the fragment and product, and
                                    // LoadProductWithCache passes success or failure on to it.
                                    LoadProductWithCache(MXTBinaryManager.GetMXTProductBinary(mxtProduct.mxtProductID!!), mxtProduct, LoadProductHandler(System.currentTimeMillis() / 1000, mxtCompletionHandler, this@MXT3DCloudFragment, mxtProduct))


                                }
                            }
                        }
                    },

                    {exception -> mxtCompletionHandler.OnFailure(exception)})




        }else{
            /* Trigger Analytics Event Fail */
            MXTAnalytics.CreateNewEvent("AR",
                    "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail, product.mxtProductID!!, "")
            // The launch failure event needs a non-null mxtProductID, so a product with no ID
            // throws here rather than reporting failure.
            MXTLogging.WrappedLogPrintln("Product Failed Conditions to Start Loading")

            mxtCompletionHandler.OnFailure(Exception("Product failed to load , check to make sure the device is AR compatible or mxt key is not null"))
        }
        }

    /**
     * Loads the data of a product by SKU.
     */
    @Keep
    fun LoadProduct(sku: String, mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>){
        // Only the SKU is set, so the server summary supplies the ID and name, and the displayName
        // override in LoadProduct is skipped.
        val mxtProduct = MXTProduct()
        mxtProduct.sku = sku

        LoadProduct(mxtProduct, mxtCompletionHandler)
    }

    /**
     * Loads a random product; nothing happens without an api key.
     */
    @Keep
    fun LoadRandomProduct(mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>){
        // Unlike LoadProduct, this skips the AR-active check and the asset download step, and
        // without a key the handler is never called.
        if(mxt_apikey != null) {

            ApiService.getInstance(requireContext()).getRandomProduct(
                    { mxtProduct ->
                        launch {
                            // Runs in the fragment's own scope (job plus Main), which onDestroy
                            // cancels.
                            LoadProductWithCache(MXTBinaryManager.GetMXTProductBinary(mxtProduct.mxtProductID!!), mxtProduct, mxtCompletionHandler)
                        }
                    },
                    { exception ->
                        mxtCompletionHandler.OnFailure(exception)
                    })
        }
    }

    /**
     * Each listing method below fails at once with "Check Your Api Key" when no key is set;
     * otherwise the ApiService result is passed through unchanged.
     */
    open fun GetAllARProductCategories(completionHandler: MXTCompletionHandler<Array<ProductCategory>, Exception, Int>){
        if(mxt_apikey != null) {

            ApiService.getInstance(requireContext()).getProductCategories(
                    { categories -> completionHandler.OnSuccess(categories) },
                    { exception ->
                        completionHandler.OnFailure(exception)
                    })
        }else{
            completionHandler.OnFailure(Exception("Check Your Api Key"))
        }
    }



    /**
     * The context argument is not consulted; requireContext supplies the one ApiService needs, so
     * the fragment must be added.
     */
    open fun GetAllARProducts(context: Context, completionHandler: MXTCompletionHandler<ProductList, Exception, Int>){
        if(mxt_apikey != null) {

            ApiService.getInstance(requireContext()).getProductList(null,
                    { productlist -> completionHandler.OnSuccess(productlist) },
                    { exception ->
                        completionHandler.OnFailure(exception)
                    })
        }else{
            completionHandler.OnFailure(Exception("Check Your Api Key"))
        }
    }

    /**
     * Lists the products in one category, using the same key check as the other listing calls.
     */
    open fun GetAllARProductsForCategory(productCategory: ProductCategory, completionHandler: MXTCompletionHandler<ProductList, Exception, Int>){
        if(mxt_apikey != null) {

            ApiService.getInstance(requireContext()).getProductsForCategory(productCategory,
                    { productlist -> completionHandler.OnSuccess(productlist) },
                    { exception ->
                        completionHandler.OnFailure(exception)
                    })
        }else{
            completionHandler.OnFailure(Exception("Check Your Api Key"))
        }
    }

    /**
     * Lists the variant categories for a SKU, using the same key check as the other listing calls.
     */
    open fun GetAllARProductVariants(sku: String, completionHandler: MXTCompletionHandler<Array<VariantCategory>, Exception, Int>){
        if(mxt_apikey != null) {

            ApiService.getInstance(requireContext()).getProductVariants(sku,
                    { productlist -> completionHandler.OnSuccess(productlist) },
                    { exception ->
                        completionHandler.OnFailure(exception)
                    })
        }else{
            completionHandler.OnFailure(Exception("Check Your Api Key"))
        }
    }


    /**
     * Held on the fragment as well as on the surface, so a listener set before onAttach is handed
     * to the new surface's constructor there.
     */
    private var m_GLViewTouchListener: View.OnTouchListener?=null
    /**
     * Handler for MXT Touches
     */
    @Keep
    fun setGLViewTouchListener(touchlistener: View.OnTouchListener?){
        // Applied at once when a surface exists; otherwise it takes effect when onAttach builds
        // the surface.
        m_GLViewTouchListener = touchlistener
        if(mxt_GLSurface != null){
            mxt_GLSurface!!.TouchListener = m_GLViewTouchListener
        }
    }


    @Keep
    fun getGLViewTouchListener(): View.OnTouchListener? {
        return m_GLViewTouchListener
    }


    /**
     * Width of the render view, or null when there is none
     */
    @Keep
    fun GetGLWidth(): Float? {
        // Both size getters convert the surface's integer window size to Float and return null
        // between onDetach and the next onAttach.
        if(mxt_GLSurface != null) {
            return mxt_GLSurface!!.WindowWidth.toFloat()
        }
        return null
    }


    /**
     * Height of the render view, or null when there is none
     */
    @Keep
    fun GetGLHeight(): Float? {
        if(mxt_GLSurface != null) {
            return mxt_GLSurface!!.WindowHeight.toFloat()
        }
        return null
    }

    /**
     * Adds the rendersurface to a view object
     * @return
     * @param viewGroup
     */
    @Keep
    @SuppressLint("ClickableViewAccessibility")
    fun AddARView(viewGroup: ViewGroup): View?{

        // With no surface nothing is added and null is returned, so this must run after onAttach.
        if(mxt_GLSurface != null){
            val surfaceLP: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mxt_GLSurface!!.layoutParams = surfaceLP
            if (productDetailViewsEnabled) {
                // With detail views the inflated layout fills the group, and the render surface
                // goes into its surfaceView container instead of straight into viewGroup.
                val layoutInflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val productDetailView = layoutInflater.inflate(R.layout.view_product_detail, viewGroup, false) as ConstraintLayout
                val productDetailParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )

                productDetailView.layoutParams = productDetailParams

                viewGroup.addView(productDetailView)

                // The layout must contain a ConstraintLayout with id surfaceView; otherwise this
                // cast fails.
                val surfaceViewContainer = productDetailView.getViewById(R.id.surfaceView) as ConstraintLayout

                mxt_GLSurface!!.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )

                surfaceViewContainer.addView(mxt_GLSurface)
            } else {
                viewGroup.addView(mxt_GLSurface)
            }

            /**
             * CREATE DEBUG VIEW
             */
            DebugViewManager(requireActivity(), this, mxt_GLSurface!!)

            // The debug layout is added after the surface, so it sits later in the child order and
            // is drawn above it.
            viewGroup.addView(DebugViewManager.layout)
            if (productDetailViewsEnabled) {
                // The detail manager is set up only after the surface and views are in place,
                // because it receives both.
                ProductDetailViewManager.initialize(this, mxt_GLSurface!!, viewGroup)
            }
        }
        return mxt_GLSurface
    }

    @Keep
    fun StartAR(trackingMode: MXT_TRACKINGMODE) {
        // StartAR always ends in exactly one OnARStart call: true only when the surface was
        // started, false for every other path, including a missing key or an AR session that is
        // already valid.
        if (isAdded && mxt_apikey != null && !isARActive) {
            val currentActivity = activity
            // When ARCore is not installed the install-check flag is flipped and start fails, so
            // the next call checks with the opposite flag value.
            if (currentActivity != null && !ARCoreManager.isARCoreInstalled(currentActivity, ARCoreManager.mARCoreFirstInstallCheck)) {
                ARCoreManager.mARCoreFirstInstallCheck = !ARCoreManager.mARCoreFirstInstallCheck
            } else {
                ARCoreManager.mARCoreFirstInstallCheck = !ARCoreManager.mARCoreFirstInstallCheck

                // With camera permission the surface starts, and tracking is requested for any
                // mode other than NONE. Without it, permission is requested and OnARStart(false)
                // follows, so StartAR has to be called again after the user grants it.
                if (SupportUtil.hasCameraPermission(currentActivity!!)) {
                    mxt_GLSurface?.StartAR(currentActivity, trackingMode != MXT_TRACKINGMODE.NONE)

                    OnARStart(true)
                    return
                }
                SupportUtil.requestCameraPermission(this)
            }

            OnARStart(false)
            return
        }
        OnARStart(false)

    }
    @Keep
    fun PauseAR() {
        // OnARPause fires only when the fragment is added and the session is valid, even if the
        // surface is null.
        if (isAdded && isARActive) {
            if (mxt_GLSurface != null) {
                mxt_GLSurface!!.Pause()
            }
            OnARPause()
        }
    }

    @Keep
    fun StopAR() {
        // OnARStop is not called here; it comes from the stop callback that onAttach passes to the
        // surface.
        if (isAdded && isARActive) {
            if (mxt_GLSurface != null) {
                mxt_GLSurface!!.StopAR()
            }
        }
    }


    @Keep
    internal fun PlaneHitTest(origin: Vec3, hitTestPointLow: Vec3, hitTestPointHigh: Vec3,
                              planeCenter: Vec3, planeNormal: Vec3, hitPoint: Vec3): Float? {
        // Works as a vertical segment test. Rays from the origin along the normalized directions
        // toward both segment ends are tested against the plane, and hitPoint is written in place
        // only when a hit is found.
        if (mxt_GLSurface != null && isAdded && isARActive) {

            var hitTestPoint: Vec3? = hitTestPointLow;

            // intersectRayPlane returns a distance along the normalized direction, or null when
            // the ray misses the plane.
            var inter1: Float? = MXT_GLSurfaceView.intersectobj.intersectRayPlane(
                    origin,
                    (origin - hitTestPointHigh).normalize(),
                    planeCenter,
                    planeNormal
            )


            var inter2: Float? = MXT_GLSurfaceView.intersectobj.intersectRayPlane(
                    origin,
                    (origin - hitTestPointLow).normalize(),
                    planeCenter,
                    planeNormal
            )

            // Prefer the lower segment end, fall back to the upper one
            val intersect = if(inter2 != null) {
                hitTestPoint = hitTestPointLow;
                inter2
            } else if (inter1 != null) {
                hitTestPoint = hitTestPointHigh;
                inter1
            } else {
                hitTestPoint = null
                null
            }


            if(intersect != null) {

                // The direction is rebuilt from whichever end was chosen, so the hit point is
                // origin plus direction times the returned distance; the return value is that same
                // distance.
                val hitDirection: Vec3 = (origin - hitTestPoint!!).normalize()

                val calculatedHit = (origin + hitDirection * intersect)
                hitPoint.x = calculatedHit.x
                hitPoint.y = calculatedHit.y
                hitPoint.z = calculatedHit.z

                return intersect

            }
        }
        return null
    }

    /**
     * Projects a world position to screen coordinates with the origin at the top left.
     */
    @Keep
    fun PointToScreen(position: Vec3): Vec2? {
        if(mxt_GLSurface != null) {
            val screenPoint = mxt_GLSurface!!.projectWorldToScreen(position)
            if (screenPoint != null) {
                // The projection measures y from the bottom, so it is flipped. On a surface 2000
                // pixels high, a projected y of 500 becomes 1500.
                return Vec2(screenPoint.x, GetGLHeight()!! - screenPoint.y)
            }
        }
        return null
    }

    @Keep
    internal fun getNodesByProductInstanceId(): Map<String, MXTNode> {
        // Only nodes with a non-empty productInstance are indexed. If two nodes share an instance
        // ID, the later one in traversal order wins.
        val nodesByInstanceId = mutableMapOf<String, MXTNode>()
        mxt_GLSurface!!.baseNode.getAllChildProductNodes().forEach { childNode ->
            if (childNode.productInfo.productInstance.isNotEmpty()) {
                // Every lookup by product in this class goes through this map, so a product whose
                // node has an empty instance ID cannot be found.
                nodesByInstanceId[childNode.productInfo.productInstance] = childNode
            }
        }
        return nodesByInstanceId.toMap()
    }

    /**
     * Tests the screen point (x, y) against placed products.
     * Without [potentialProducts] only the first placed product is tested; otherwise the
     * closest hit product is returned in [potentialProducts].
     *
     * @return the hit distance, or null when nothing was hit
     */
    @Keep
    fun ProductHitTest(x: Float, y: Float, hitPoint: Vec3, hitPointonActivePlane: Vec3, potentialProducts: MutableList<MXTProduct>? = null): Float? {
        if(mxt_GLSurface != null && isAdded && isARActive){
            if(mxt_GLSurface!!.baseNode.children.size > 0) {
                if (potentialProducts == null) {
                    // In the simple form only the first child of baseNode is tested, whatever else
                    // is placed.
                    return mxt_GLSurface!!.DidIntersectProduct(x, y, hitPoint, hitPointonActivePlane, mxt_GLSurface!!.baseNode.children.get(0))
                } else {
                    var firsthitVal: Float? = null
                    var finalProduct: MXTProduct? = null
                    for (child in getNodesByProductInstanceId().values) {
                        val intersectionVal: Float? = mxt_GLSurface!!.DidIntersectProduct(x, y, hitPoint, hitPointonActivePlane, child)
                        // Keeps the smallest hit distance. For hits at 1.2 and then 0.8, the
                        // second replaces the first and its product copy is returned.
                        if (intersectionVal != null && (finalProduct == null || intersectionVal < firsthitVal!!)) {
                            firsthitVal = intersectionVal
                            finalProduct = child.productInfo.Copy()
                        }
                    }
                    if (finalProduct != null) {
                        // The list is cleared only when something was hit; on a miss it keeps its
                        // old contents and null is returned.
                        potentialProducts.clear()
                        potentialProducts.add(finalProduct)
                        return firsthitVal
                    }
                }
            }
        }
        return null
    }

    @Keep
    fun GetCartData(): Array<MXTProduct> {
        // Returns a snapshot array, so later cart changes do not show up in it.
        return cartItems.toTypedArray()
    }
    /**
     * Cart contents live on the fragment instance and are not cleared by any lifecycle method
     * here, only by ClearCartData.
     */
    internal val cartItems: MutableList<MXTProduct> = mutableListOf()

    @Keep
    fun ClearCartData() {
        cartItems.clear()
    }


    @Keep
    fun HideProductPicker() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            mxtProductPicker?.close()
        }
    }

    @Keep
    fun HideAddToCart() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            addToCartManager?.close()
        }
    }

    @Keep
    fun HideScanningGuidance() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            scanningGuidance?.close()
        }
    }

    @Keep
    fun ShowProductPicker() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            if (mxtProductPicker == null) {
                // The picker, cart and guidance managers are created on first show and reused
                // afterwards; their Hide methods do nothing until a Show has created them.
                mxtProductPicker = MXTProductPicker(this, mxt_GLSurface!!)
            }
            mxtProductPicker?.open()
        }
    }

    @Keep
    fun ShowAddToCart() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            if (addToCartManager == null) {
                addToCartManager = AddToCartManager(this,mxt_GLSurface!!)
            }
            addToCartManager?.open()
        }
    }

    @Keep
    fun ShowProductDetail(product: MXTProduct): Boolean {
        //Only Open Product Detail if not in Process or already open
        if(!productDetailMode && ProductDetailViewManager.exitAnimationComplete) {
            // Clears tooltips first so none stay over the product during detail view.
            TooltipManager.clearAll()
            // Looks the node up by instance ID, so a product with no placed node returns false and
            // nothing changes.
            val node = getNodesByProductInstanceId()[product.productInstance]
            if (node != null) {
                setProductDetailMode(true)
                // Finishes any running animation so the detail view starts from the node's final
                // position, then waits two frames before entering.
                NodeAnimationManager.finishNodeAnimation(node)
                NodeAnimationManager.waitForFrames(2) {
                    ProductDetailViewManager.enterProductDetail(node)
                }
                // The open callback fires right away, before the delayed detail entry has run.
                OnProductDetailOpen()
                return true
            }
        }
        return false
    }

    @Keep
    fun ExitProductDetail(): Boolean {
        // The mode ends only when the detail view accepts the exit (not while it is still entering).
        if(productDetailMode && ProductDetailViewManager.exitProductDetail()) {
            setProductDetailMode(false)
            return true
        }
        return false
    }

    @Keep
    fun ShowScanningGuidance() {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            if (scanningGuidance == null) {
                scanningGuidance = ScanningGuidance(this, mxt_GLSurface!!)
            }
            scanningGuidance?.open()
        }
    }

    @Keep
    fun HideBuiltInARReticle(): Boolean {
        if (mxt_GLSurface != null && isAdded) {
            // State 0 is applied to both the default and the custom reticle, so this hides
            // whichever one is in use.
            mxt_GLSurface!!.mxtdefaultreticle.SetState0()

            mxt_GLSurface!!.mxtcustomreticle.SetState0()
            return true
        }

        return false
    }

    @Keep
    fun UseBuiltInDefaultARReticle(size: Float, usePlacedProductSize: Boolean = false): Boolean {
        if(mxt_GLSurface != null && isAdded) {
            // useReticle selects the reticle: 1 for the default with the given size, 3 for the
            // default sized to the placed product, and 2 for the custom bitmaps.
            mxt_GLSurface!!.useReticle = if (usePlacedProductSize) 3 else 1;

            mxt_GLSurface!!.mxtdefaultreticle.showScale = size;
            // Marks the reticle setup as changed after showScale is set, so the new setup is
            // picked up as a whole.
            mxt_GLSurface!!.mxtdefaultreticle.didChangeSetup = true;

            return true;

        }

        return false
    }

    @Keep
    fun ShowBuiltInARReticleMode1(): Boolean {
        if (mxt_GLSurface != null && isAdded) {
            mxt_GLSurface!!.mxtdefaultreticle.SetState1()

            mxt_GLSurface!!.mxtcustomreticle.SetState1()
            return true
        }

        return false
    }

    @Keep
    fun ShowBuiltInARReticleMode2(): Boolean {
        if (mxt_GLSurface != null && isAdded) {
            mxt_GLSurface!!.mxtdefaultreticle.SetState2()

            mxt_GLSurface!!.mxtcustomreticle.SetState2()

            val cubeReticle = MXT_GLSurfaceView.cubeReticle;

            if(cubeReticle != null) {
                // Mode 2 also moves the shared cube reticle, if there is one, to PlaneFound.
                cubeReticle.cubeReticleState = MXTCubeReticle.ReticleState.PlaneFound
            }
            return true
        }
        return false
    }

    @Keep
    fun UseBuiltInCustomARReticle(_startingMode: Float, _reticle1: Bitmap?, _isFlippedReticle1: Boolean,
                                  _reticle2: Bitmap?, _isFlippedReticle2: Boolean,
                                  _reticle3: Bitmap?, _isFlippedReticle3: Boolean,
                                  _reticle4: Bitmap?, _isFlippedReticle4: Boolean
    ): Boolean {
        if(mxt_GLSurface != null && isAdded) {
            mxt_GLSurface!!.useReticle = 2;

            mxt_GLSurface!!.mxtcustomreticle.showScale = _startingMode;
            // Bitmap slots are filled out of argument order: slot 1 takes reticle 2, slot 2 takes
            // reticle 3, slot 3 takes reticle 1 and slot 4 takes reticle 4, and each flip flag
            // goes with its bitmap.
            mxt_GLSurface!!.mxtcustomreticle.bitmap1 = _reticle2;
            mxt_GLSurface!!.mxtcustomreticle.bitmap1flipped = _isFlippedReticle2;
            mxt_GLSurface!!.mxtcustomreticle.bitmap2 = _reticle3;
            mxt_GLSurface!!.mxtcustomreticle.bitmap2flipped = _isFlippedReticle3;
            mxt_GLSurface!!.mxtcustomreticle.bitmap3 = _reticle1;
            mxt_GLSurface!!.mxtcustomreticle.bitmap3flipped = _isFlippedReticle1;
            mxt_GLSurface!!.mxtcustomreticle.bitmap4 = _reticle4;
            mxt_GLSurface!!.mxtcustomreticle.bitmap4flipped = _isFlippedReticle4;

            mxt_GLSurface!!.mxtcustomreticle.didChangeSetup = true;

            return true;

        }

        return false
    }


    /**
     * Created in onAttach from the new surface; onDestroy clears the ReticleHelper instance.
     */
    internal var reticleHelper: ReticleHelper? = null


    @Keep
    open fun ShowTapToPlaceTooltip(){
        if (tooltipsEnabled) {
            if (tooltipManager == null) {
                // Needs a surface when tooltips are enabled, because the manager is built from
                // mxt_GLSurface.
                tooltipManager = TooltipManager(this, mxt_GLSurface!!)
            }
            tooltipManager?.showTapToPlace()
        }
    }

    @Keep
    internal fun UpdateProductNodePlane(productNode: MXTNode) {

        // Re-snaps a node to the highest support below or above it: either a horizontal upward
        // ARCore plane or a composable surface on another placed product. If none is found, a node
        // that sits on a product is dropped back to the base node.
        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0){

            NodeAnimationManager.finishNodeAnimation(productNode)

            // Find Start Connector
            val startConnector = productNode.productConnectors.lastOrNull { it.relationship == MXTNode.MXTProductConnector.ConnectorRelationship.CHILD } ?: return

            // The connector offset moves the probe from the node origin to its attach point. It is
            // also added back to the chosen support height when the node's y is set.
            val nodeParentOffset = startConnector.mpPosition

            // The probe runs from world y −2.5 to 2.5 above the attach point, so only supports
            // within that height band can be found.
            val segmentStart = (productNode.worldPosition + nodeParentOffset).apply{y = -2.5f}
            val segmentEnd = (productNode.worldPosition + nodeParentOffset).apply{y = 2.5f}

            var highestPlaneY: Float? = null

            // Only upward horizontal planes count, and a hit counts only inside the plane's
            // polygon. The plane's center y, not the hit y, is used as its height.
            MXT_ARCoreSessionManager.GetAllPlaneTrackables().forEach {

                val planeCenter = Vec3(it.centerPose.tx(), it.centerPose.ty(), it.centerPose.tz())

                if(it.type == Plane.Type.HORIZONTAL_UPWARD_FACING) {

                    val hitpoint = Vec3()
                    if(PlaneHitTest(productNode.worldPosition, segmentStart, segmentEnd, planeCenter, Vec3(0,1,0), hitpoint) != null) {


                        if(it.isPoseInPolygon(
                                        Pose(
                                                floatArrayOf(
                                                        hitpoint.x,
                                                        hitpoint.y,
                                                        hitpoint.z
                                                ),
                                                floatArrayOf(0f, 0f, 0f, 1f)
                                        )
                                ))
                        {
                            // Keeps the highest plane. For planes at y 0.0 and 0.7 that are both
                            // hit, highestPlaneY ends as 0.7.
                            if(highestPlaneY == null || planeCenter.y > highestPlaneY!!) {
                                highestPlaneY = planeCenter.y
                            }
                        }
                    }
                }
            }

            var highestSurface: MXTNode.ComposableSurfacePlane? = null

            // Looks for product surfaces on the node's siblings, skipping the node itself and any
            // node that cannot be a parent.
            getNodesByProductInstanceId().values.forEach { candidate ->

                if(candidate != productNode && candidate.isAPotentialParentNode()) {

                    //then evaluate any composable surfaces
                    candidate.getComposableSurfacePlanes().forEach { surface ->
                        if (startConnector.canConnectTo(surface.parentConnector)) {
                            val hitpoint = Vec3()

                            if (PlaneHitTest(
                                            productNode.worldPosition,
                                            segmentStart,
                                            segmentEnd,
                                            surface.getCenter(),
                                            Vec3(0, 1, 0),
                                            hitpoint
                                    ) != null
                            ) {
                                // containsPoint tests the hit against the surface outline on the
                                // x/z plane.
                                if (containsPoint(surface.getWorldPoints(), hitpoint)) {
                                    // The first matching surface is taken even when it lies below
                                    // a plane found earlier, because highestSurface is still null.
                                    // After that, only higher surfaces replace it.
                                    if(highestPlaneY == null || surface.getCenter().y > highestPlaneY!! || highestSurface == null) {
                                        highestPlaneY = surface.getCenter().y
                                        highestSurface = surface
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // hasExistingParent can only be true when nothing was found, so the xor amounts to:
            // something found, or the node still sits on a product and needs dropping to the base.
            val somethingFound = highestPlaneY != null
            val hasExistingParent = !somethingFound && productNode.parent != null && productNode.parent != mxt_GLSurface!!.baseNode

            //only update the planes/parents if the change in parent actually happened, otherwise let the object continue to be raised while selected
            if(somethingFound xor hasExistingParent) {

                val basePosition = productNode.worldPosition
                var nextParent: MXTNode? = null
                if(somethingFound) {
                    // When the highest support was an ARCore plane, highestSurface is null and the
                    // node goes to the base node.
                    nextParent = highestSurface?.parentNode ?: mxt_GLSurface!!.baseNode
                    basePosition.y = highestPlaneY!! + nodeParentOffset.y
                }
                else {
                    nextParent = mxt_GLSurface!!.baseNode
                    // With no support found, the node keeps its current parent's height plus its
                    // offset while it moves to the base node.
                    basePosition.y = productNode.parent!!.worldPosition.y + nodeParentOffset.y
                }

                // Reparents only when the parent changes. The position is rewritten when either
                // the parent or the support height differs from the node's current height minus
                // its offset.
                if(nextParent != productNode.parent || highestPlaneY != productNode.worldPosition.y + nodeParentOffset.y) {
                    if (nextParent != productNode.parent) {
                        // RemoveProduct detaches the node and moves its own children to the base
                        // before it is added to the new parent.
                        RemoveProduct(productNode.productInfo)
                        nextParent?.AddChildNode(productNode)
                    }

                    productNode.worldPosition = basePosition
                }
                // A lifted node resting on the base node keeps its lift height above the new base
                // height and is left lifted.
                if(productNode.lifted && productNode.parent == mxt_GLSurface!!.baseNode) {
                    productNode.worldPosition = productNode.worldPosition + Vec3(0f, productNode.liftAmount, 0f)
                    return
                }

                //at this point the object must be grounded
                if(productNode.parent != mxt_GLSurface!!.baseNode) {
                    // A node that ends up on another product is marked as not lifted, so
                    // RaiseProduct and LowerProduct treat it as grounded.
                    productNode.lifted = false
                }


            }
        }
    }

    /**
     * Even-odd test whether [point] lies inside the polygon [points] on the x/z plane.
     */
    @Keep
    internal fun containsPoint(points: Array<Vec3>?, point: Vec3): Boolean {
        // A null outline contains nothing; an empty one also returns false, because the loop never
        // runs.
        if (points == null) {
            return false
        }
        // Each pass tests the edge between the previous and current vertex, starting with the
        // closing edge from the last vertex to the first.
        var previous = points.size - 1
        var inside = false
        for (current in points.indices) {
            // An edge counts only when it straddles point.z in a half-open range and the point
            // lies left of the edge's x at that z. Flat edges fail the range test, so their
            // division is never reached.
            if (((points[current].z <= point.z && point.z < points[previous].z) ||
                            (points[previous].z <= point.z && point.z < points[current].z)) &&
                    point.x < (points[previous].x - points[current].x) * (point.z - points[current].z) /
                    (points[previous].z - points[current].z) + points[current].x) {
                // Each crossing flips the result. For the square (0,0),(1,0),(1,1),(0,1) in x/z
                // and point (0.5,0.5), only the edge from (1,0) to (1,1) counts, so inside ends
                // true.
                inside = !inside
            }
            previous = current
        }
        return inside
    }

    @Keep
    fun RevealPlacedProduct() : Boolean {
        if (mxt_GLSurface != null && isAdded && isARActive) {
            if (tooltipsEnabled) {
                if(tooltipManager == null) {
                    tooltipManager = TooltipManager(this, mxt_GLSurface!!)
                }
                tooltipManager?.hideTapToPlace()
            }
            // The cube reticle is switched to ProductRevealed before placement, whether or not the
            // queued node is placed.
            MXT_GLSurfaceView.cubeReticle?.cubeReticleState = MXTCubeReticle.ReticleState.ProductRevealed
            MXT_GLSurfaceView.newnodequeue.peekFirst()?.let {

                val product = it.productInfo.Copy()
                // The place event is sent before placement and counts the queued node as the next
                // product: with two placed it reports 3. Nothing is sent when the queue is empty.
                val productAnalytics = ProductAnalytics(product.name, product.sku, product.mxtProductID, getPlacedProducts().size + 1)
                val myjson = Gson().toJson(productAnalytics)
                PostAnalyticsEvent("AR", "Visualizer", MXTAnalyticsEventActionEnum.VCEventActionPlace, "Place Product", myjson)
            }

            // The returned result is the surface's own answer on whether the queued node was
            // placed.
            return mxt_GLSurface!!.PlaceQueuedNodeOnPlane()
        }
        return false
    }


    /**
     * Removes the product from the scene; its child products are moved to the base node.
     *
     * @param product - product or child product you are interested in
     */
    @Keep
    fun RemoveProduct(product: MXTProduct): Boolean{
        if (mxt_GLSurface != null && isAdded && isARActive) {
            if(!product.productInstance.isNullOrEmpty()) {
                // Only a placed instance with a non-empty ID can be removed; otherwise false is
                // returned and the scene is unchanged.
                getNodesByProductInstanceId()[product.productInstance]?.let { node ->

                    //Attempt to repair any breaking dependencies
                    val childNodes = node.getAllChildProductNodes()
                    childNodes.forEach {

                        val childWorldPosition = it.worldPosition
                        // Each child's height is set to its current parent's height plus its first
                        // connector's offset. It keeps its x and z and lands where the removed
                        // parent's surface had held it.
                        childWorldPosition.setY(it.parent!!.worldPosition.y + it.productConnectors[0].mpPosition.y)

                        // The recursive call detaches the child's own children before the child
                        // moves to the base node. The position is written after reparenting so the
                        // child ends at the captured world position.
                        RemoveProduct(it.productInfo)
                        mxt_GLSurface!!.baseNode.AddChildNode(it)
                        it.worldPosition = childWorldPosition

                    }
                    //Remove this node from the parent/child relationship
                    node.parent?.children?.remove(node)

                    //Finally check if and where valid snap points are
                    childNodes.forEach {
                        // Once the removed node has left the tree, each freed child is re-snapped
                        // and may land on another product or plane.
                        UpdateProductNodePlane(it)
                    }
                    return true
                }
            }
        }
        return false
    }

    @Keep
    fun GetRenderCameraVFOV(): Double {
        if(mxt_GLSurface != null){
            // Both field-of-view getters return 0.0 until the surface has camera intrinsics, which
            // is not a real angle.
            if(mxt_GLSurface!!.camIntrinsics != null){
                // The vertical axis uses the y focal length, and the result is 2 · atan(size /
                // (2 · fy)), the full angle from edge to edge. With fy 500 and a 640×480 image
                // this gives 2 · atan(480 / 1000) ≈ 51.3°.
                val y = mxt_GLSurface!!.camIntrinsics!!.getImageDimensions()[1]
                val orthoDistance = atan(y / (2.0 * mxt_GLSurface!!.camIntrinsics!!.getFocalLength()[1]))
                return Math.toDegrees(2.0 * orthoDistance)
            }
        }
        return 0.0;
    }

    @Keep
    fun GetRenderCameraHFOV(): Double {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camIntrinsics != null){
                // With fx 500 and a 640×480 image this gives 2 · atan(640 / 1000) ≈ 65.2°.
                val tempDeg = 2.0 * mxt_GLSurface!!.camIntrinsics!!.getFocalLength()[0]
                val x = mxt_GLSurface!!.camIntrinsics!!.getImageDimensions()[0]
                val orthoDistance = atan(x / tempDeg)
                return Math.toDegrees(2.0 * orthoDistance)
            }
        }
        return 0.0;
    }

    @Keep
    fun GetRenderCameraPosition(): Vec3? {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camPose != null){
                return Vec3(mxt_GLSurface!!.camPose!!.getTranslation()[0],
                        mxt_GLSurface!!.camPose!!.getTranslation()[1],
                        mxt_GLSurface!!.camPose!!.getTranslation()[2]
                )
            }
        }
        return null;
    }

    @Keep
    fun GetRenderCameraForward(): Vec3? {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camPose != null){
                // The camera looks down its negative z axis, so forward is the pose's z axis
                // negated.
                return (-Vec3(mxt_GLSurface!!.camPose!!.getZAxis()[0],
                        mxt_GLSurface!!.camPose!!.getZAxis()[1],
                        mxt_GLSurface!!.camPose!!.getZAxis()[2]
                ))
            }
        }
        return null;
    }

    @Keep
    fun GetRenderCameraRight(): Vec3? {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camPose != null){
                // Right and up are the pose's x and y axes as given, in world space.
                return Vec3(mxt_GLSurface!!.camPose!!.getXAxis()[0],
                        mxt_GLSurface!!.camPose!!.getXAxis()[1],
                        mxt_GLSurface!!.camPose!!.getXAxis()[2]
                )
            }
        }
        return null;
    }

    @Keep
    fun GetRenderCameraUp(): Vec3? {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camPose != null){
                return Vec3(mxt_GLSurface!!.camPose!!.getYAxis()[0],
                    mxt_GLSurface!!.camPose!!.getYAxis()[1],
                        mxt_GLSurface!!.camPose!!.getYAxis()[2]
                )
            }
        }
        return null;
    }

    @Keep
    fun GetRenderCameraRotation(): Quat? {
        if(mxt_GLSurface != null){
            if(mxt_GLSurface!!.camPose != null){
                val tempquat = floatArrayOf(0.0f,0.0f,0.0f,1.0f)
                // ARCore fills the array as x, y, z, w, while the glm Quat constructor takes w
                // first, so the values are reordered.
                mxt_GLSurface!!.camPose!!.getRotationQuaternion(tempquat, 0)
                return Quat(tempquat[3], tempquat[0], tempquat[1], tempquat[2])
            }
        }
        return null;
    }

    @Keep
    fun SetRenderCameraLookAt(cameraPosition:Vec3, targetPosition:Vec3, worldUpVector:Vec3){
        // lookAt builds a view matrix. Its inverse is the camera-to-world transform, whose
        // rotation becomes the quaternion that is stored.
        val tempquat = glm.quat_cast(glm.lookAt(cameraPosition, targetPosition, worldUpVector).inverse())
        SetRenderCameraPosition(cameraPosition)

        SetRenderCameraRotation(tempquat)

    }

    @Keep
    fun SetRenderCameraPosition(position:Vec3){
        if(mxt_GLSurface != null){
            // The values are written into the surface's existing arrays, so nothing is stored
            // while those arrays are null.
            if(mxt_GLSurface!!.externallySetCamPosition != null){
                mxt_GLSurface!!.externallySetCamPosition!![0] = position.x
                mxt_GLSurface!!.externallySetCamPosition!![1] = position.y
                mxt_GLSurface!!.externallySetCamPosition!![2] = position.z
            }
        }
    }

    @Keep
    fun SetRenderCameraRotation(rotation:Quat){
        if(mxt_GLSurface != null) {
            if (mxt_GLSurface!!.externallySetCamRotation != null) {
                // Stored in x, y, z, w order, the same order ARCore uses for pose quaternions.
                mxt_GLSurface!!.externallySetCamRotation!![0] = rotation.x
                mxt_GLSurface!!.externallySetCamRotation!![1] = rotation.y
                mxt_GLSurface!!.externallySetCamRotation!![2] = rotation.z
                mxt_GLSurface!!.externallySetCamRotation!![3] = rotation.w
            }
        }
    }

    /**
     * Translates the product along the x axis.
     */
    @Keep
    fun TranslateProductX(value: Float, product: MXTProduct? = null, updateParent: Boolean = false){
        // The translate, raise, lower and rotate calls below all do nothing in detail mode or when
        // baseNode has no children.
        if (productDetailMode) {
            return
        }

        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0) {

            // Falls back to the first child of baseNode when no product is given or its instance
            // ID is not found.
            var node: MXTNode = mxt_GLSurface!!.baseNode.children.get(0)
            if(product != null){
                getNodesByProductInstanceId()[product.productInstance]?.let { node = it }
            }

            // The node moves in world x. Without updateParent it may float off or into its support
            // until UpdateProductNodePlane runs.
            node.worldPosition = node.worldPosition + Vec3(value, 0, 0)
            if(updateParent) UpdateProductNodePlane(node)
        }

    }

    /**
     * Translates the product along the z axis.
     */
    @Keep
    fun TranslateProductZ(value: Float, product: MXTProduct? = null, updateParent: Boolean = false){
        if (productDetailMode) {
            return
        }

        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0) {

            var node: MXTNode = mxt_GLSurface!!.baseNode.children.get(0)
            if(product != null){
                getNodesByProductInstanceId()[product.productInstance]?.let { node = it }
            }

            node.worldPosition = node.worldPosition + Vec3(0, 0, value)
            if(updateParent) UpdateProductNodePlane(node)
        }

    }

    /**
     * Animates the product up along the y axis by [liftAmount].
     */
    @Keep
    fun RaiseProduct(product: MXTProduct? = null, liftAmount: Float) {

        if (productDetailMode) {
            return
        }

        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0) {

            var node: MXTNode = mxt_GLSurface!!.baseNode.children.get(0)
            if(product != null){
                getNodesByProductInstanceId()[product.productInstance]?.let { node = it }
            }

            /*
             * Only Raise Products Sitting on the Active Mxt Surface
             */
            if (node.parent != mxt_GLSurface!!.baseNode || node.lifted)
                // Only a grounded node sitting directly on the base node can rise; a product
                // resting on another product is left where it is.
                return
            // Any earlier animation is finished first so the lift starts from its final position.
            // liftAmount is saved for LowerProduct and UpdateProductNodePlane.
            NodeAnimationManager.finishNodeAnimation(node)
            node.liftAmount = liftAmount
            NodeAnimationManager.animateNodeInDirection(
                node,
                Vec3(0f, 1f, 0f),
                node.liftAmount,
                30
            ) {

            }
            // lifted is set as soon as the animation is started, not when it ends.
            node.lifted = true
        }
    }

    @Keep
    fun LowerProduct(product: MXTProduct? = null) {
        if (productDetailMode) {
            return
        }

        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0) {

            var node: MXTNode = mxt_GLSurface!!.baseNode.children.get(0)
            if(product != null){
                getNodesByProductInstanceId()[product.productInstance]?.let { node = it }
            }

            // Only a lifted node is lowered, and by its stored liftAmount, so a raise followed by
            // a lower returns it to its start height.
            if (!node.lifted)
                return
            NodeAnimationManager.finishNodeAnimation(node)
            NodeAnimationManager.animateNodeInDirection(
                node,
                Vec3(0f, -1f, 0f),
                node.liftAmount,
                30
            ) {

            }
            node.lifted = false
        }
    }

    /**
     * Rotates the product by the given angle about the y axis.
     */
    @Keep
    fun RotateProductDegrees(value: Float, product: MXTProduct?){
        if (productDetailMode) {
            return
        }

        if(mxt_GLSurface != null && mxt_GLSurface!!.baseNode.children.size > 0) {

            var node: MXTNode = mxt_GLSurface!!.baseNode.children.get(0)
            if(product != null){
                getNodesByProductInstanceId()[product.productInstance]?.let { node = it }
            }

            val tempQuat: Quat = Quat.angleAxis(glm.radians(value), Vec3(0, 1, 0))
            // Multiplying on the right turns the node about its own local y axis; 90 turns it a
            // quarter turn.
            node.localRotation = node.localRotation * tempQuat;

        }

    }

    /**
     * Returns the world position of the placed product, or null if it is not placed.
     */
    @Keep
    fun GetPlacedProductPosition(product: MXTProduct): Vec3?{
        getNodesByProductInstanceId()[product.productInstance]?.let {
            // Returns the world position from the instance lookup, unlike
            // getPlacedProductPosition, which returns the first child's local position.
            return it.worldPosition
        }
        return null
    }

    /**
     * Returns a copy of the product the placed product sits on, or null if there is none.
     */
    @Keep
    fun GetPlacedProductParent(product: MXTProduct) : MXTProduct? {
        // A parent whose product has an empty SKU gives null, just as having no parent does.
        getNodesByProductInstanceId()[product.productInstance]?.let { node ->
            if(node.parent != null && node.parent!!.productInfo.sku.isNotEmpty()) {
                return node.parent!!.productInfo.Copy()
            }
        }
        return null
    }

    /**
     * Places the product at the given pose.
     */
    @Keep
    fun PlaceProduct(mxtProduct: MXTProduct, placementpose: Pose, placedfromtap: Boolean = false, allowfromparent: Boolean = true){
        // The tracking event is logged before the checks, so it is sent even when placement fails
        // at once.
        MXTAnalytics.CreateNewEvent("AR", "Tracking", MXTAnalyticsEventActionEnum.VCEventActionSucceed, "Visualizer", (System.currentTimeMillis() / 1000).toString())

        if (mxt_apikey != null && isAdded && isARActive) {
            // Placement runs on the IO dispatcher in the fragment's scope. Ordinary exceptions are
            // turned into ProductPlaceFail on the main dispatcher, and cancellation is rethrown so
            // the coroutine still ends as cancelled.
            launch(Dispatchers.IO + exceptionHandler) {
                try {
                    placeProductAtPose(mxtProduct, false, false, placementpose)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    this@MXT3DCloudFragment.launch { ProductPlaceFail(mxtProduct) }
                }
            }

        }else{
            // With no key, a fragment that is not added or no valid session, failure is reported
            // synchronously on the caller's thread.
            ProductPlaceFail(mxtProduct)
        }
    }

    @Keep
    fun PlaceProduct(mxtProduct: MXTProduct, placementplane: Plane, placedfromtap: Boolean = false, allowfromparent: Boolean = true) {
        MXTAnalytics.CreateNewEvent("AR", "Tracking", MXTAnalyticsEventActionEnum.VCEventActionSucceed, "Visualizer", (System.currentTimeMillis() / 1000).toString())

        if (mxt_apikey != null && isAdded && isARActive) {

            // Without product detail views (single-product mode) a new product, such as another
            // variant, takes the place of the one shown.
            launch(Dispatchers.IO + exceptionHandler) {
                try {
                    // Passes the fragment so the plane placement can call back into it, with the
                    // replace flag set when detail views are disabled.
                    placeProductOnPlane(mxtProduct, this@MXT3DCloudFragment, !productDetailViewsEnabled, false, placementplane)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    this@MXT3DCloudFragment.launch { ProductPlaceFail(mxtProduct) }
                }
            }
        }else{
            ProductPlaceFail(mxtProduct)
        }
    }

    @Keep
    fun AnchorHitTest(px: Float, py: Float, plane: Plane, hitPoint: Vec3): Float? {
        if(mxt_GLSurface != null && isAdded && isARActive) {
            // The anchor and general plane hit tests pass straight through to the surface and
            // return null while AR is not active.
            return mxt_GLSurface!!.DidIntersectAnchor(px, py, plane, hitPoint)
        }
        return null
    }

    @Keep
    fun GeneralPlaneHitTest(px: Float, py: Float, planeCenter: Vec3, planeNormal: Vec3, hitPoint: Vec3): Float? {
        if(mxt_GLSurface != null && isAdded && isARActive) {
            return mxt_GLSurface!!.DidIntersectGeneralPlane(px, py, planeCenter, planeNormal, hitPoint)
        }
        return null
    }




    /**
     * Called when a new plane is detected.
     *
     * @param plane - the trackable plane
     */
    @Keep
    open fun ARNewPlaneFound(plane: Plane) { }

    @Keep
    open fun OnAddToSceneProductLoaded(mxtProduct: MXTProduct) {
    }

    @Keep
    open fun OnAddToCartClose(){
    }

    @Keep
    open fun OnAddToCartOpen(){

    }

    @Keep
    open fun OnProductPickerClose(){
    }

    @Keep
    open fun OnProductDetailClose(){
    }

    @Keep
    open fun OnProductDetailOpen(){
    }

    @Keep
    open fun OnProductPickerOpen(){

    }

    @Keep
    open fun OnAddToCartButtonPressed(){

    }

    @Keep
    open fun ProductPlaceSuccess(mxtProduct: MXTProduct){

    }

    @Keep
    open fun ProductPlaceFail(mxtProduct: MXTProduct){

    }

    /**
     * Called by the render view every frame before scene objects are rendered.
     */
    @Keep
    open fun OnPreRender(pGl: GL10?, width: Int, height: Int, viewmtx: FloatArray, projmtx: FloatArray) {}

    /**
     * Called by the render view every frame after scene objects are rendered.
     */
    @Keep
    open fun OnPostRender(pGl: GL10?, width: Int, height: Int, viewmtx: FloatArray, projmtx: FloatArray) {}

    /**
     * Called at the end of [StartAR]; [permissionGranted] is true only when AR was started.
     */
    @Keep
    open fun OnARStart(permissionGranted: Boolean) {
        // Subclasses that override this should call super to keep the launch select event.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Visualizer", (System.currentTimeMillis()/1000).toString())

    }

    @Keep
    open fun OnARTrackingChange(trackingState: TrackingState?) {}

    @Keep
    open fun OnARPause() {}

    @Keep
    open fun OnARStop() {
        // Logs both the launch exit and the navigation exit events; overrides need super for these
        // to be sent.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionExit, "Visualizer", "")
        MXTAnalytics.CreateNewEvent("AR", "Navigation", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Exit", "")
    }





    /**
     * These managers are created lazily by the Show and tooltip methods and stay null until then.
     */
    private var tooltipManager: TooltipManager? = null
    private var scanningGuidance: ScanningGuidance? = null
    private var mxtProductPicker: MXTProductPicker? = null

    /**
     * Reads the companion's shared tracking state, so every fragment reports the same value.
     */
    val activeARTrackingState: TrackingState?
        get() = mTempTrackingMode

    @Keep
    fun getGLOBALASSETDOWNLOADTIMEOUT(): Long {
        return GLOBALTIMEOUT
    }

    @Keep
    fun setGLOBALASSETDOWNLOADTIMEOUT(_new_timeout: Long){
        // Negative values are ignored. Zero is accepted and makes withTimeout fail every asset
        // download at once.
        if(_new_timeout >= 0){
            GLOBALTIMEOUT = _new_timeout;
        }
    }

    /**
     * isAdded is checked again here, so this stays false for a detached fragment even while a
     * session is running.
     */
    val isARActive: Boolean
        get() = isAdded && MXT_ARCoreSessionManager.isARSessionValid()

    @Keep
    fun getTooltipsEnabled(): Boolean {
        return tooltipsEnabled
    }

    @Keep
    fun setTooltipsEnabled(tooltipsEnabled: Boolean) {
        this.tooltipsEnabled = tooltipsEnabled
    }

    @Keep
    fun getProductDetailViewsEnabled(): Boolean {
        return productDetailViewsEnabled
    }

    @Keep
    fun setProductDetailViewsEnabled(productDetailViewsEnabled: Boolean) {
        this.productDetailViewsEnabled = productDetailViewsEnabled
    }

    @Keep
    internal fun getProductDetailMode(): Boolean {
        return productDetailMode
    }

    @Keep
    internal fun setProductDetailMode(productDetailMode: Boolean) {
        // The mode is forced to false when detail views are disabled, so the edit locks can only
        // engage when they are enabled.
        this.productDetailMode = if (productDetailViewsEnabled) productDetailMode else false
    }

    //Allows for Dev to temporarily toggle render debug views from outside renderview
    @Keep
    fun getRenderDebugViews(): Boolean? {
        if(DebugViewManager.visibility != null) {
            return DebugViewManager.visibility
        }
        return null
    }

    @Keep
    fun setRenderDebugViews(buildDebugViews: Boolean?) {
        // A null argument leaves the debug visibility unchanged.
        buildDebugViews?.let {
            DebugViewManager.visibility = it
        }

    }

    @Keep
    fun getPlacedProduct(): MXTProduct? {
        if(mxt_GLSurface != null) {
            if (mxt_GLSurface!!.baseNode.children.size > 0) {
                // These single-product getters read only the first child of baseNode. The position
                // and orientation are local and are returned without a copy, while the product is
                // returned as a copy.
                return mxt_GLSurface!!.baseNode.children.get(0).productInfo.Copy()
            }
        }
        return null
    }

    @Keep
    fun getPlacedProductPosition(): Vec3? {
        if(mxt_GLSurface != null) {
            if (mxt_GLSurface!!.baseNode.children.size > 0) {
                return mxt_GLSurface!!.baseNode.children.get(0).localPosition
            }
        }
        return null
    }

    @Keep
    fun getPlacedProductOrientation(): Quat? {
        if(mxt_GLSurface != null) {
            if (mxt_GLSurface!!.baseNode.children.size > 0) {
                return mxt_GLSurface!!.baseNode.children.get(0).localRotation
            }
        }
        return null
    }

    @Keep
    fun getPlacedProductBounds(): MXTBoundingBox? {
        if(mxt_GLSurface != null) {
            if (mxt_GLSurface!!.baseNode.children.size > 0) {
                return mxt_GLSurface!!.baseNode.children.get(0).boundingBox
            }
        }
        return null
    }

    @Keep
    fun getPlacedProducts(): Array<MXTProduct> {
        val products = mutableListOf<MXTProduct>()
        if(mxt_GLSurface != null) {
            // Covers every product node that getAllChildProductNodes returns, so nested products
            // are included, each as a copy.
            mxt_GLSurface!!.baseNode.getAllChildProductNodes().forEach {
                products.add(it.productInfo.Copy())
            }
        }
        return products.toTypedArray()
    }

    @Keep
    fun getPlacedProductsOrientations(): Array<Quat> {
        val quats = mutableListOf<Quat>()
        if(mxt_GLSurface != null) {
            // Takes only the direct children of baseNode, so its order and length can differ from
            // getPlacedProducts.
            mxt_GLSurface!!.baseNode.children.forEach {
                quats.add(it.localRotation)
            }
        }
        return quats.toTypedArray()
    }

    @Keep
    fun getPlacedProductsBounds(): Array<MXTBoundingBox> {
        val bounds = mutableListOf<MXTBoundingBox>()
        if(mxt_GLSurface != null) {
            mxt_GLSurface!!.baseNode.getAllChildProductNodes().forEach {
                // Nodes without bounds are skipped, so this array can be shorter than
                // getPlacedProducts.
                it.boundingBox?.let(bounds::add)
            }
        }
        return bounds.toTypedArray()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A new surface is built on each attach and its callbacks are wired to this fragment's
        // hooks: stop, pre-render, post-render, tracking change and new plane, in that order. Any
        // touch listener set beforehand is passed in as well.
        mxt_GLSurface = MXT_GLSurfaceView(context,
                {
                    OnARStop()
                },
                {pGL10, width, height, viewmtx, projmtx ->
                    OnPreRender(pGL10, width, height, viewmtx, projmtx)
                },
                { pGL10, width, height, viewmtx, projmtx ->
                    OnPostRender(pGL10, width, height, viewmtx, projmtx)
                },
                { trackingState ->
                    OnARTrackingChange(trackingState)
                },
                { plane->
                    ARNewPlaneFound(plane)
                },
                getGLViewTouchListener())


        mxt_GLSurface?.let {
            // ReticleHelper is built only after the surface exists, because it takes the surface.
            reticleHelper = ReticleHelper(this, it)
        }
        MXTLogging.WrappedLogPrintln("ON FRAGMENT ATTACH")

    }

    /**
     * Set in onCreate. Using launch before then throws, because the lateinit job is not yet
     * initialized.
     */
    lateinit var job: Job

    /**
     * The SupervisorJob lets one failed child coroutine leave the others running, and Main is the
     * default dispatcher for launch calls without one.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

     override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        job = SupervisorJob()
    }


    override fun onDestroy() {
        // AR is stopped before the job is cancelled, while the session can still be checked
        // through isARActive.
        StopAR()
        job.cancel()
        try{
            // Pending asset downloads from every fragment are cancelled under the downloader's
            // lock, so the list is not changed while it is iterated and cleared.
            MXTAssetDownloader.listofassetjobsLock.lock()
            for (assetJob in MXTAssetDownloader.listofassetjobs) {
                assetJob?.cancel()
            }
            MXTAssetDownloader.listofassetjobs?.clear()
        }finally {
            MXTAssetDownloader.listofassetjobsLock?.unlock()
        }

        TooltipManager.clearInstance()
        ReticleHelper.clearInstance()

        // These maps are shared by all instances, so destroying one fragment clears the cached
        // products, binaries, meshes, shaders, materials and textures for every fragment.
        MXTProductManager.ClearMXTProductMaps()
        MXTBinaryManager.ClearMXTProductBinaryMaps()
        MXTMeshManager.ClearMXTMeshObjectMaps()
        MXTShader.ClearMXTShaderMaps()
        MXTProductMaterial.ClearMXTProductMaterialMaps()
        MXTMaterial.ClearMXTMaterialMaps()
        MXTTexture.ClearMXTextureMaps()
        MXT_ARCoreSessionManager.StopSession()
        MXTLogging.WrappedLogPrintln("On Destroy Complete for 3DCloudFragment")

        /* Try and Reclaim Some Heap */
        System.gc()

        // The ARCore session is stopped before super.onDestroy runs.
        super.onDestroy()

    }



    override fun onDetach() {
        super.onDetach()
        // Dropping the surface makes the size getters, AddARView and most scene methods return
        // null or do nothing until the next onAttach.
        mxt_GLSurface = null
    }

    override fun onStop(){
        super.onStop()
        // Stop tracking
        if(isAdded && mxt_apikey != null){
            if(mxt_GLSurface != null) {
                // The surface is paused only while a key is set. createAnalytics runs on every
                // stop.
                mxt_GLSurface!!.Pause()
            }
        }

        MXTAnalytics.createAnalytics()

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, results: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, results)


        // Record a denied camera permission
        for (permissionIndex in permissions.indices) {
            // Only the first CAMERA entry is checked, and only a denial is logged; a grant sends
            // no event here.
            if (permissions[permissionIndex] == Manifest.permission.CAMERA) {
                if (results[permissionIndex] == PackageManager.PERMISSION_DENIED) {
                    PostAnalyticsCameraPermissions(false)
                    MXTLogging.WrappedLogPrintln("Camera Permissions Denied")
                }
                break
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // Stop tracking
        if(isAdded && mxt_apikey != null){
            if(mxt_GLSurface != null) {
                mxt_GLSurface!!.Pause()
            }
        }

        MXTLogging.WrappedLogPrintln("Pause Instantiated")
    }

    override fun onStart(){
        super.onStart()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }



    override fun onResume() {
        super.onResume()

        /**
         * Only resume while an AR session is active
         */
        if(isAdded && mxt_apikey != null && isARActive) {
            // Resumes only when the session is valid, so a fragment that never started AR stays
            // paused.
            if(mxt_GLSurface != null) {
                mxt_GLSurface!!.Resume()
            }
        }

    }

}
