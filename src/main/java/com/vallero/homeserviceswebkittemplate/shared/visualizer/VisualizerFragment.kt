/*
 * Hosts an AR product visualizer on top of MXT3DCloudFragment: it reads a
 * VisualizerProductInformation from its arguments, builds a full-screen GL view with a reticle,
 * and once AR starts it loads the product and places it on the first plane in range. Placement
 * runs in stages: a successful place schedules a tap-to-place prompt, the next tap confirms
 * placement, and later taps open product detail. Base-fragment callbacks for AR, overlays and the
 * cart are forwarded to the VisualizerDelegate given at construction. The companion object creates
 * instances and launches the hosting activity once a camera permission request comes back granted.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.CATEGORY_DEFAULT
import android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
import android.graphics.BitmapFactory
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.ar.core.Plane
import com.google.ar.core.TrackingState
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import com.vallero.homeserviceswebkittemplate.shared.models.ProductTouchHandler
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.CustomProductHolder
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.vallero.homeserviceswebkittemplate.visualizer.VisualizerActivity
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct

import dialogs.AlertDialogBuilder

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VisualizerFragment(val delegate: VisualizerDelegate) :
    MXT3DCloudFragment() {

    /**
     * Set in onCreateView from AddARView; stays null when there is no context or the returned view
     * is not a GLSurfaceView.
     */
    var arView: GLSurfaceView? = null
        get() = field
        set(value) {
            field = value
        }

    private var productInfo: VisualizerProductInformation? = null
    /**
     * Left uninitialized when the arguments carry no product, so OnARStart checks isInitialized
     * before using it. A LoadProduct success replaces it with the loaded product.
     */
    private lateinit var currentProduct: MXTProduct
    /**
     * Holds the first plane that passed the height check in ARNewPlaneFound. Once set it is not
     * replaced, so later planes are ignored.
     */
    private var plane: Plane? = null

    /**
     * Becomes true in showTapToPlaceDelayed and is not reset anywhere in this class. Because of
     * that, every later placement can be confirmed by a tap.
     */
    var isPlacementReady: Boolean = false
        private set

    /**
     * Set by the first tap once placement is ready, and cleared again on each LoadProduct success.
     * That lets a newly loaded product be confirmed with a fresh tap.
     */
    var isPlacementConfirmed: Boolean = false
        private set

    // region Fragment Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses the same key that launchVisualizer puts on the intent. A missing value or one of
        // the wrong type becomes null through the safe cast, and the early return then leaves
        // currentProduct uninitialized.
        productInfo = arguments?.get("vcProductInfo") as? VisualizerProductInformation
        val product = productInfo?.product ?: return
        currentProduct = product.asMXTProduct()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Returned as null when there is no context, so no layout is built.
        var view: View? = null
        context?.let {
            val layout = FrameLayout(it)
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            arView = AddARView(layout) as? GLSurfaceView
            view = layout
            val assets = it.assets
            assets?.let {
                // Both bitmaps are decoded whichever reticle branch runs; use closes each asset
                // stream after decoding.
                val ringBitmap = assets.open("reticle-ring.png").use { BitmapFactory.decodeStream(it) }
                val crosshairBitmap = assets.open("reticle-center-crosshair.png").use { BitmapFactory.decodeStream(it) }

                // With multiproduct on, the built-in default reticle is used at size 0.1f.
                // Otherwise the custom reticle is built from the ring and crosshair images at
                // 0.4f.
                if (FeaturesManager.isMultiproductEnabled) {
                    UseBuiltInDefaultARReticle(0.1f, true)
                } else {
                    UseBuiltInCustomARReticle(
                        0.4f,
                        null,
                        false,
                        ringBitmap,
                        false,
                        ringBitmap,
                        true,
                        crosshairBitmap,
                        false
                    )
                }

                ShowBuiltInARReticleMode1()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion

    fun hasOtherVariants(): Boolean {
        // A null variants list means there are no alternatives. Example: variants [A, B] with
        // product A filters to [B], which gives true; variants [A] filters to nothing, which gives
        // false.
        val variants = productInfo?.variants ?: return false
        val hasVariants = variants.filter { it != productInfo?.product }
        return hasVariants.isNotEmpty()
    }

    override fun OnARStart(isProductViewer: Boolean) {
        super.OnARStart(isProductViewer)

        // Shows an error dialog instead of loading when onCreate found no product. Dismissing the
        // dialog stops AR through stopArOnDismiss.
        if (!::currentProduct.isInitialized) {
            context?.let {
                AlertDialogBuilder(it)
                    .setTitle("Oops!")
                    .setMessage("We're having trouble loading this product from our servers. Please try again later.")
                    .setPositiveButton("Close", null)
                    .setOnDismissListener { stopArOnDismiss(it) }
                    .show()
            }
            return
        }

        // The analytics event receives a Copy of the product, not the instance that loadProduct
        // goes on to use.
        MXT3DCloudFragment.PostAnalyticsEventLaunch(currentProduct.Copy())

        if (FeaturesManager.isMultiproductEnabled) {
            ShowScanningGuidance()
        }

        // Passing firstPlacement = false skips the loading-dialog broadcast. The completion
        // handlers still send the hide broadcast when loading ends.
        loadProduct(currentProduct, firstPlacement = false)
    }

    override fun OnARStop() {
        super.OnARStop()
        // Calls onDetach directly before telling the delegate that AR stopped.
        onDetach()
        delegate.onArStopped()
    }

    override fun OnARTrackingChange(trackingState: TrackingState?) {
        super.OnARTrackingChange(trackingState)
        delegate.onTrackingStateChanged(trackingState)
    }

    override fun OnProductDetailOpen() {
        super.OnProductDetailOpen()
        delegate.onProductDetailOpened()
    }

    override fun OnProductDetailClose() {
        super.OnProductDetailClose()
        delegate.onProductDetailClosed()
    }

    override fun OnProductPickerClose() {
        super.OnProductPickerClose()
        delegate.onOverlayClosed()
    }

    override fun OnAddToCartOpen() {
        super.OnAddToCartOpen()
        delegate.onOverlayOpened()
    }

    override fun OnAddToCartClose() {
        super.OnAddToCartClose()
        delegate.onOverlayClosed()
    }

    override fun OnAddToCartButtonPressed() {
        super.OnAddToCartButtonPressed()

        // Hide the add to cart UI once an item has been added to the cart.
        HideAddToCart()
        delegate.onAddToCartPressed()
    }

    override fun OnAddToSceneProductLoaded(product: MXTProduct) {
        super.OnAddToSceneProductLoaded(product)
        loadProduct(product, firstPlacement = false)
    }

    override fun ARNewPlaneFound(plane: Plane) {
        super.ARNewPlaneFound(plane)

        //Place new products once a plane is found
        if (this.plane == null && plane.centerPose.translation[1] <= -0.4f
            && plane.centerPose.translation[1] >= -2.0f) {
            this.plane = plane
            // Together with the plane check in loadProduct's success handlers, this places the
            // product whichever comes first, the plane or the finished load.
            placeOnPlane(currentProduct)

            if (FeaturesManager.isMultiproductEnabled) {
                HideScanningGuidance()
            }
        }
    }

    override fun ProductPlaceFail(product: MXTProduct) {
        super.ProductPlaceFail(product)
        Log.d("MGT", "Failed to place product: ${product.sku}")
    }

    override fun ProductPlaceSuccess(product: MXTProduct) {
        super.ProductPlaceSuccess(product)
        if (!isPlacementConfirmed) {
            // Waits 500 ms on the main looper before showing the prompt, and only while placement
            // is still unconfirmed.
            Handler(Looper.getMainLooper()).postDelayed({ showTapToPlaceDelayed() }, 500)
        }
    }

    private fun stopArOnDismiss(dialog: DialogInterface) {
        StopAR()
    }

    fun loadProduct(mxtProduct: MXTProduct, firstPlacement: Boolean) {
        // Only a first placement broadcasts the loading dialog. Every success and failure path
        // below broadcasts its dismissal.
        if (firstPlacement) {
            UIReceiver.sendDialog(WebkitApplication.getInstance(), true)
        }
        // Completion handler for the cache-loading branch. Unlike the LoadProduct handler, it does
        // not change currentProduct or isPlacementConfirmed.
        val productHandler = object : MXTCompletionHandler<MXTProduct, Exception, Int> {
            override fun OnFailure(result: Exception) {
                super.OnFailure(result)
                UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                delegate.onProductLoaded(false)
            }

            override fun OnProgress(progress: Int) {
                super.OnProgress(progress)
            }

            override fun OnSuccess(result: MXTProduct) {
                super.OnSuccess(result)
                MXTLogging.WrappedLogPrintln("result ${result.mac}")
                UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                delegate.onProductLoaded(true)

                val currentPlane = plane
                if (currentPlane != null) {
                    PlaceProduct(result, currentPlane)
                }
            }
        }
        // App id specific loading through the custom data product cache
        if ("com.example.storeone" == "com.example.storetwo") {
            GlobalScope.launch {
                MXT3DCloudFragment.LoadProductWithCache(CustomProductHolder.customDataProduct!!, mxtProduct, productHandler)
            }
        } else {
            LoadProduct(mxtProduct, object : MXTCompletionHandler<MXTProduct, Exception, Int> {
                override fun OnFailure(result: Exception) {
                    super.OnFailure(result)
                    UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                    delegate.onProductLoaded(false)
                }

                override fun OnProgress(progress: Int) {
                    super.OnProgress(progress)
                }

                // A successful load resets confirmation and adopts the loaded product as
                // currentProduct. It then places the product right away if a plane is already
                // known.
                override fun OnSuccess(product: MXTProduct) {
                    super.OnSuccess(product)
                    UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                    isPlacementConfirmed = false
                    currentProduct = product
                    delegate.onProductLoaded(true)

                    val currentPlane = plane
                    if (currentPlane != null) {
                        PlaceProduct(product, currentPlane, false, false)

                        if (FeaturesManager.isMultiproductEnabled) {
                            HideScanningGuidance()
                        }

                    }
                }
            })
        }
    }

    companion object {
        /**
         * Attaches arguments to the new instance so onCreate can read the product info from them.
         */
        fun newInstance(arguments: Bundle?, delegate: VisualizerDelegate): VisualizerFragment {
            return VisualizerFragment(delegate).apply {
                this.arguments = arguments
            }
        }

        fun launchVisualizer(context: Context, productInfo: VisualizerProductInformation) {
            // The completion handler runs when the permission result arrives through
            // PermissionRequestReceiver.
            val permRequest = PermissionRequest("android.permission.CAMERA", 44).apply {
                completionHandler = { permission, granted ->
                    if (permission == "android.permission.CAMERA" && granted) {
                        (context as? Activity)?.let {
                            // The product info goes into the intent under the same key that
                            // onCreate reads.
                            val id = Intent(context, VisualizerActivity::class.java).apply {
                                putExtra("vcProductInfo", productInfo)
                            }

                            // A context that is not an Activity cannot start the activity for a
                            // result, so only a log line is written in that case.
                            it.startActivityForResult(id, 51)
                        } ?: MXTLogging.WrappedLogPrintln("Only allowed to launch this activity with a context that is also an activity")
                    } else {
                        // Reached for any result other than a granted camera permission. When the
                        // system says a rationale should be shown, the request's own rationale
                        // text is used; otherwise, or when the context is not an Activity, a
                        // dialog offers to open the app's settings.
                        val builder = if ((context as? Activity)?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, this@apply.permission) } == true) {
                            AlertDialogBuilder(context)
                                .setTitle(rationaleTitle)
                                .setMessage(rationaleMessage)
                                .setNeutralButton("Close") { _, _ -> Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show() }
                        } else {
                            AlertDialogBuilder(context)
                                .setTitle("Camera Permissions Required")
                                .setMessage("The camera is required to show the products in AR. Please go to settings and allow camera access to continue.")
                                .setPositiveButton("Settings") { _, _ ->
                                    val settingsIntent = Intent()
                                    settingsIntent.action = ACTION_APPLICATION_DETAILS_SETTINGS
                                    settingsIntent.addCategory(CATEGORY_DEFAULT)
                                    // The package URI targets this app's details page.
                                    settingsIntent.data = Uri.parse("package:" + context.packageName)
                                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is
                                    // started from a non-Activity context. The other two flags
                                    // keep the settings screen out of the back stack and out of
                                    // recents.
                                    settingsIntent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                                    settingsIntent.addFlags(FLAG_ACTIVITY_NO_HISTORY)
                                    settingsIntent.addFlags(FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                    context.startActivity(settingsIntent)
                                }
                                .setNeutralButton("Close") { _, _ -> Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show() }
                        }
                        builder.show()
                    }
                }
            }

            PermissionRequestReceiver.sendPermissionRequest(context, permRequest)
        }
    }

    private fun showTapToPlaceDelayed() {
        ShowTapToPlaceTooltip()
        isPlacementReady = true
        delegate.onPlacementReady()

        // Checks confirmation again because a tap can confirm placement during the 500 ms delay
        // once isPlacementReady is already true from an earlier placement.
        if (!isPlacementConfirmed) {
            ShowBuiltInARReticleMode2()
        }
    }

    private fun placeOnPlane(product: MXTProduct) {
        plane?.let {
            PlaceProduct(product, it)
        }
    }

    fun isActiveTrackingState(trackingState: TrackingState): Boolean {
        // Returns false while the fragment has no active tracking state, even if the passed state
        // matches nothing.
        return (activeARTrackingState != null) && (trackingState == activeARTrackingState)
    }

    private fun finishPlacement() {
        // Notifies the delegate first and then reveals the placed product.
        delegate.onPlacementConfirmed()
        RevealPlacedProduct()
    }

    /**
     * Runs during construction, before any lifecycle callback. The multiproduct flag is read here
     * once and decides whether detail views and tooltips are enabled.
     */
    init {
        setProductDetailViewsEnabled(FeaturesManager.isMultiproductEnabled)
        setTooltipsEnabled(FeaturesManager.isMultiproductEnabled)
        setGLViewTouchListener(object : ProductTouchHandler(this) {
            override fun onClickDetected(product: MXTProduct?) {
                // The first tap after placement is ready confirms placement. isPlacementConfirmed then
                // blocks further confirmations until a LoadProduct success resets it. Other taps
                // open product detail instead.
                if (isPlacementReady && !isPlacementConfirmed) {
                    isPlacementConfirmed = true
                    finishPlacement()
                    HideBuiltInARReticle()
                } else {
                    // A tap that hit no product does nothing. A product tap lowers it, reports an
                    // open overlay and shows its detail.
                    product ?:return
                    LowerProduct(product)
                    delegate.onOverlayOpened()
                    ShowProductDetail(product)
                }
            }
        })
    }
}
