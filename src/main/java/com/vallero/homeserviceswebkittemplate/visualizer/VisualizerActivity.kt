/*
 * Hosts an AR product visualizer: it reads product and variant data from the launch intent, embeds
 * a VisualizerFragment, starts AR tracking once the fragment transaction commits, and updates its
 * own UI from the fragment's delegate callbacks. Flags such as sessionStarted, productLoaded,
 * paused and trackingActive are shared between the lifecycle methods and those callbacks, and they
 * decide what updateControlVisibility and updateButtonStates show.
 * FeaturesManager.isMultiproductEnabled picks one of two paths for overlays, tracking help, cart
 * and product swap. Closing goes through a confirmation dialog and StopAR, and the fragment's
 * onArStopped callback then finishes the activity.
 */
package com.vallero.homeserviceswebkittemplate.visualizer

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.google.ar.core.TrackingState
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.managers.BobAnimationManager
import com.vallero.homeserviceswebkittemplate.managers.ClientConfigurationsManager
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.managers.ScreenshotManager
import com.vallero.homeserviceswebkittemplate.shared.models.CartItem
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.vallero.homeserviceswebkittemplate.shared.visualizer.OverlayStyle
import com.vallero.homeserviceswebkittemplate.shared.visualizer.OverlayView
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerDelegate
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerFragment
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerVariantDrawer
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.extensions.MXT_TRACKINGMODE
import com.branotor.cloud.fragment.MXT3DCloudFragment

import dialogs.AlertDialogBuilder

import kotlinx.android.synthetic.main.activity_visualizer.*

import transition.LayoutTransitions

/**
 * Screen for placing a product in AR, with controls for adding it to the cart, sharing a snapshot,
 * swapping variants and closing.
 */
class VisualizerActivity : BackgroundLocationPermissionActivity() {
    private lateinit var visualizerFragment: VisualizerFragment

    /**
     * Set only when the intent carries a VisualizerProductInformation with a non-null product, yet
     * onShareClicked and the variant drawer read it, so those paths need the intent to have
     * supplied one.
     */
    private lateinit var currentProduct: VisualizerProduct
    private lateinit var variants: List<VisualizerProduct>
    /**
     * Non-null only while the variant drawer is open; updateControlVisibility then shows the
     * drawer in place of the buttons, and onDismiss sets it back to null.
     */
    private var variantDrawer: VisualizerVariantDrawer? = null
    /**
     * Holds the most recently shown overlay; onResume shows the initial overlay only while this is
     * still null.
     */
    private var overlayController: OverlayView? = null
    /**
     * The handler and runnable run onTrackingPausedCheck 10 seconds after a resume that follows a
     * pause.
     */
    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    /**
     * Becomes true when the initial overlay is dismissed; tracking help and help text depend on
     * it.
     */
    private var sessionStarted = false
    private var exitRequested = false // Track if user explicitly requested exit
    private var productLoaded = false
    /**
     * Set in onPause and cleared by onTrackingPausedCheck; while it is true, tracking changes
     * leave the help text as it is.
     */
    private var paused = false

    /**
     * True while the product detail is open; onConfigurationChanged uses it to hide the buttons
     * again after rotation.
     */
    private var trackingActive = false

    /**
     * Kept so that onDestroy can dismiss the load error dialog.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Passed to the fragment on every onResume.
     */
    private var renderDebugViews = false
    /**
     * Snapshot of the layout as inflated; it is reapplied to undo the tooltip constraints.
     */
    private val visualizerConstraints = ConstraintSet()
    /**
     * Same layout with the tooltip's top tied to its layout's top; it is applied briefly after the
     * first placement in multi-product mode.
     */
    private val tooltipConstraints = ConstraintSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        setContentView(com.bobsfurniture.retail.R.layout.activity_visualizer)

        // If the extra is missing or of another type, the block is skipped and both lateinit
        // fields stay unset; if only product is null, variants is still set.
        val productInfo = intent.getSerializableExtra("vcProductInfo")
        (productInfo as? VisualizerProductInformation)?.let {
            it.product?.let { singleProduct ->
                currentProduct = singleProduct
            }
            variants = it.variants
        }

        // Both the close button and the back key go through confirmClose.
        closeButton.setOnClickListener { confirmClose() }

        // Action buttons start hidden, and updateControlVisibility shows them once placement is
        // confirmed.
        addToCart.hide()
        addToCart.setOnClickListener { onAddToCartClicked(it) }

        snapAndShare.hide()
        snapAndShare.setOnClickListener { onShareClicked(it) }

        moreOptions.hide()
        if (FeaturesManager.isMultiproductEnabled) {
            // In multi-product mode this button shows an add icon and opens the product picker
            // instead of the variant drawer.
            moreOptions.setImageResource(com.bobsfurniture.retail.R.drawable.ic_add)
        }
        moreOptions.setOnClickListener { onSwapProductClicked(it) }

        // The fragment gets the same intent extras, and the delegate below receives all of its UI
        // events.
        visualizerFragment = VisualizerFragment.newInstance(intent.extras, object : VisualizerDelegate {
            override fun onProductLoaded(isLoading: Boolean) {
                // False means the product failed to load.
                if (isLoading) {
                    // productLoaded gates tracking help, and the initial overlay's dismiss handler
                    // checks it.
                    productLoaded = true
                    // Only hide in single product mode
                    if (!FeaturesManager.isMultiproductEnabled) {
                        // In multi-product mode the loading view was already hidden in onCreate.
                        productLoadingView.hide(true)
                    }
                } else {
                    if (!isLoading) {
                        // The failure dialog is posted to the main looper instead of being shown
                        // from this callback.
                        postLoadErrorDialog()
                    }
                }
            }

            override fun onPlacementConfirmed() {
                //This will happen everytime a product was placed on AR (tap)

                updateControlVisibility()

                // ARManager.catalogVisible is shared state, so the motion transition and the
                // tooltip listener run only on the first placement while the flag is false, not on
                // later taps.
                if (!ARManager.catalogVisible) {
                    ARManager.catalogVisible = true

                    if (FeaturesManager.isMultiproductEnabled) {
                        // Of the four listener methods, only the completion callback acts.
                        findViewById<MotionLayout>(com.bobsfurniture.retail.R.id.motionLayout).addTransitionListener(object :
                            MotionLayout.TransitionListener {
                            override fun onTransitionChange(
                                motionLayout: MotionLayout?,
                                startId: Int,
                                endId: Int,
                                progress: Float,
                            ) {
                                // Do nothing
                            }

                            override fun onTransitionStarted(motionLayout: MotionLayout?, currentId: Int, progress: Int) {
                                // Do nothing
                            }

                            override fun onTransitionTrigger(
                                p0: MotionLayout?,
                                p1: Int,
                                p2: Boolean,
                                p3: Float,
                            ) {
                                // Do nothing
                            }

                            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                                // Animates the switch to the tooltip constraints.
                                LayoutTransitions.beginDelayed(findViewById<ConstraintLayout>(com.bobsfurniture.retail.R.id.parentLayout))

                                tooltipConstraints.applyTo(findViewById(com.bobsfurniture.retail.R.id.parentLayout))

                                // Restore the original constraints after a delay
                                val duration = 5_000L
                                // After 5000 ms the original constraints are restored with the
                                // same animation, moving the tooltip back.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    LayoutTransitions.beginDelayed(findViewById<ConstraintLayout>(com.bobsfurniture.retail.R.id.parentLayout))
                                    visualizerConstraints.applyTo(findViewById(com.bobsfurniture.retail.R.id.parentLayout))
                                }, duration)
                            }

                        })
                    }
                    // Runs in both modes; in single-product mode no listener is added, so the
                    // tooltip constraints are never applied.
                    findViewById<MotionLayout>(com.bobsfurniture.retail.R.id.motionLayout).transitionToEnd()
                }

                // The placement animation plays on every placement, unlike the one-time transition
                // above.
                BobAnimationManager.playAnimation(productPlacedBob,
                    productPlacedSpeechBubble,
                    null,
                    BobAnimationManager.BobAnimation.PRODUCT_PLACED)
            }

            override fun onPlacementReady() {
                // Posted to the main looper so the TextView is changed on the UI thread.
                Handler(Looper.getMainLooper()).post {
                    helpText.text = getString(com.bobsfurniture.retail.R.string.visualizerHelpTextTapToPlace)
                }
            }

            override fun onProductDetailClosed() {
               // Closing the detail clears trackingActive and brings the controls back.
               trackingActive = false
               updateControlVisibility()
            }

            override fun onAddToCartPressed() {
                // Posts the add-to-cart analytics event with a value of 0.0f before the cart is
                // read.
                MXT3DCloudFragment.PostAnalyticsEventAddToCart(0.0f)

                // If the fragment's cart data is empty, cartSelections stays as it was and nothing
                // is sent, but ClearCartData still runs below.
                val cartData = visualizerFragment.GetCartData()
                if (cartData.isNotEmpty()) {
                    // Cleared first so that cartSelections holds only this cart's items, each as a
                    // key mapped to null.
                    ClientConfigurationsManager.cartSelections.clear()

                    val selectedProducts = mutableListOf<CartItem>()
                    for (item in cartData) {
                        val cartItem = CartItem()
                        cartItem.productId = item.webID
                        cartItem.sku = item.sku
                        cartItem.name = item.name
                        // Sets result code 52 for the caller, the same code onAddToCartClicked
                        // uses.
                        setResult(52)
                        selectedProducts.add(cartItem)

                        ClientConfigurationsManager.cartSelections[cartItem] = null
                    }

                    // For example, two cart entries produce one addToCart call with an array of
                    // two CartItems, each with productId, sku and name.
                    ARManager.addToCart(selectedProducts.toTypedArray())
                }

                visualizerFragment.ClearCartData()
            }

            override fun onOverlayClosed() {
                updateControlVisibility()
            }

            override fun onTrackingStateChanged(trackingState: TrackingState?) {
                // Multi-product mode ignores tracking changes completely.
                if (FeaturesManager.isMultiproductEnabled) return

                // Acts only after the initial overlay has been dismissed, the product has loaded,
                // and the activity is not waiting on its post-resume pause check; any current
                // overlay is dismissed first.
                if (sessionStarted && productLoaded && !paused) {
                    overlayController?.dismiss()
                    Handler(Looper.getMainLooper()).post {
                        updateTrackingHelp(trackingState, this@VisualizerActivity)
                    }
                }
            }

            /**
             * @param trackingState Passed in from their delegate callback.
             * @param context The current context (Activity) for string resources.
             */
            private fun updateTrackingHelp(trackingState: TrackingState?, context: VisualizerActivity) {
                // Reads the activity's synthetic helpText view through the passed context.
                val helpText = context.helpText

                // While tracking, tap-to-place shows only when placement is ready but not yet
                // confirmed; in every other case the scanning text is set, and
                // updateControlVisibility then hides it if a product is placed.
                if (trackingState == TrackingState.TRACKING) {
                    if (context.visualizerFragment.isPlacementReady &&
                        !(context.visualizerFragment.isPlacementConfirmed)) {
                            helpText.text = context.getString(com.bobsfurniture.retail.R.string.visualizerHelpTextTapToPlace)
                    } else {
                        helpText.text = context.getString(com.bobsfurniture.retail.R.string.visualizerHelpTextScanning)
                    }
                    context.updateControlVisibility()
                } else {
                    // Any state other than TRACKING sets the scanning text and hides all buttons.
                    helpText.text = context.getString(com.bobsfurniture.retail.R.string.visualizerHelpTextScanning)
                    context.updateButtonStates()
                }

                // Show tracking state OverlayView if the trackingState is PAUSED
                if (trackingState == TrackingState.PAUSED) {
                    // Stored in overlayController so that the next tracking change dismisses it.
                    context.overlayController = OverlayView.show(OverlayStyle.TrackingChanged)
                }
            }

            override fun onProductDetailOpened() {
                // Opening the product detail sets trackingActive and hides every button.
                trackingActive = true
                updateButtonStates()
            }

            override fun onOverlayOpened() {
                updateButtonStates()
                // The refresh control is hidden while an overlay is open.
                refreshControlsView.visibility = View.INVISIBLE
            }

            override fun onArStopped() {
                // Resets the close flag before finishing, so confirmClose will show its dialog
                // again.
                exitRequested = false
                finish()
            }
        })

        // StartAR is called from runOnCommit, so it runs only after the fragment has been added.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction
            .add(com.bobsfurniture.retail.R.id.visualizerContainer, visualizerFragment)
            .runOnCommit {
                startArTracking()
            }
            .commit()

        mHandler = Handler(Looper.getMainLooper())
        mRunnable = Runnable { onTrackingPausedCheck() }

        // Only show progress bar in single product mode initially
        if (FeaturesManager.isMultiproductEnabled) {
            // In multi-product mode the loading view is hidden at once; in single-product mode it
            // stays until onProductLoaded reports success.
            productLoadingView.hide(false)
        }

        // Cloned before any tooltip change, so it records the layout as inflated.
        visualizerConstraints.clone(
            findViewById<ConstraintLayout>(com.bobsfurniture.retail.R.id.parentLayout)
        )

        tooltipConstraints.clone(findViewById<ConstraintLayout>(com.bobsfurniture.retail.R.id.parentLayout))
        // This connection is the only difference between the two constraint sets.
        tooltipConstraints.connect(
            com.bobsfurniture.retail.R.id.moreOptionsTooltip,
            ConstraintSet.TOP,
            com.bobsfurniture.retail.R.id.moreOptionsTooltipLayout,
            ConstraintSet.TOP
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so that the error dialog does not outlive the activity's window.
        errorDialog?.dismiss()
    }



    /**
     * Hides every control. Help text stays visible only once the session has started and
     * placement is not yet confirmed.
     */
    private fun updateButtonStates() {
        helpText.visibility = if (sessionStarted && !visualizerFragment.isPlacementConfirmed) View.VISIBLE else View.GONE
        variantDrawer?.visibility = View.GONE
        snapAndShare.hide(true)
        moreOptions.hide(true)
        addToCart.hide(true)
    }

    private fun onSwapProductClicked(view: View) {
        // Controls are hidden first, and onDismiss of the drawer restores them through
        // updateControlVisibility.
        updateButtonStates()

        if (FeaturesManager.isMultiproductEnabled) {
            visualizerFragment.ShowProductPicker()
        }
        else {
            MXT3DCloudFragment.PostAnalyticsEvent(
                "AR",
                "Main Controls",
                MXTAnalyticsEventActionEnum.VCEventActionSelect,
                "Product Swap",
                ""
            )
            // The drawer is built from the current product and its variants, and it is stored so
            // updateControlVisibility shows it in place of the buttons.
            variantDrawer = VisualizerVariantDrawer.create(object : VisualizerVariantDrawer.VariantListener {
                override fun onProductChanged(product: VisualizerProduct) {
                    currentProduct = product
                    // Reloads the chosen variant in the fragment and updates currentProduct, so
                    // later share analytics use its id.
                    visualizerFragment.loadProduct(product.asMXTProduct(), true)
                    // mxtProductID is force-unwrapped, so a product without an id throws here.
                    MXT3DCloudFragment.PostAnalyticsEvent(
                        "AR",
                        "Product Variant",
                        MXTAnalyticsEventActionEnum.VCEventActionSelect,
                        product.asMXTProduct().mxtProductID!!,
                        ""
                    )
                }

                override fun onDismiss() {
                    // The reference is cleared before updateControlVisibility, so the buttons
                    // return instead of the drawer.
                    variantDrawer = null
                    updateControlVisibility()
                }
            }, VisualizerProductInformation(currentProduct, variants))
        }
    }

    private fun startArTracking() {
        // Starts the fragment's AR session in ARCore tracking mode.
        visualizerFragment.StartAR(MXT_TRACKINGMODE.ARCORE)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Without a super call, back never closes the screen directly; it only opens the close
        // confirmation.
        confirmClose()
    }

    override fun onConfigurationChanged(newConfig:Configuration){
        super.onConfigurationChanged(newConfig)

        // After rotation, the overlay and the drawer rebuild their layouts for the new
        // configuration.
        overlayController?.refreshLayout()

        variantDrawer?.reloadLayouts()

        findViewById<MotionLayout>(com.bobsfurniture.retail.R.id.motionLayout)?.run {
            // The motion scene is reloaded and rebuilt so its transitions use the current
            // configuration's layout.
            loadLayoutDescription(com.bobsfurniture.retail.R.xml.visualizer_motion_scene)
            rebuildScene()
        }

        // Refresh button states when rotating while tracking
        if (trackingActive) {
            updateButtonStates()
        }
    }


    override fun onResume() {
        super.onResume()

        // Orientation is unlocked while resumed and locked again in onPause.
        requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED

        // Only show overlay in single product mode
        if (!FeaturesManager.isMultiproductEnabled) {
            // The initial overlay appears only in single-product mode, before the session has
            // started, on a resume with no pause before it, and while no overlay is held.
            if (overlayController == null && !sessionStarted && !paused) {
                val styleOverlay = OverlayStyle.Initial
                // On dismiss, if the product has not loaded yet, UIReceiver.sendDialog is called;
                // then the session counts as started and help text is shown.
                styleOverlay.onDismiss = {
                    if (!productLoaded) {
                        UIReceiver.sendDialog(WebkitApplication.getInstance(), true)
                    }
                    sessionStarted = true
                    // Show help text after overlay is dismissed
                    helpText.visibility = View.VISIBLE
                }
                overlayController = OverlayView.show(styleOverlay)
            }

            updateControlVisibility()
        }

        // After a pause, the pending check is removed and posted again, so repeated resumes leave
        // one check 10000 ms out.
        if (paused) {
            mHandler.removeCallbacks(mRunnable)
            mHandler.postDelayed(mRunnable, 10000)
        }
        visualizerFragment.setRenderDebugViews(renderDebugViews)
    }

    override fun onPause() {
        super.onPause()
        // Locks orientation, marks the activity paused, and cancels any pending check.
        requestedOrientation = SCREEN_ORIENTATION_LOCKED
        paused = true
        mHandler.removeCallbacks(mRunnable)
    }

    private fun onTrackingPausedCheck() {
        // Don't check tracking state for multi-product mode
        if (FeaturesManager.isMultiproductEnabled) return

        if (paused) {
            paused = false
            // paused is cleared first so tracking callbacks resume, and the tracking-changed
            // overlay shows only if the fragment reports PAUSED as the active state.
            val trackingState = visualizerFragment.isActiveTrackingState(TrackingState.PAUSED)

            if (trackingState) {
                overlayController = OverlayView.show(OverlayStyle.TrackingChanged)
            }
        }
    }

    private fun onAddToCartClicked(view: View) {
        if (FeaturesManager.isMultiproductEnabled) {
            // Multi-product mode hands add-to-cart to the fragment and skips the analytics and
            // cart code below.
            visualizerFragment.ShowAddToCart()
            return
        }
        MXT3DCloudFragment.PostAnalyticsEventAddToCart(0.0f)

        // When nothing is placed, the result is null and nothing is added, though the analytics
        // event has already been posted.
        val placedProduct = visualizerFragment.getPlacedProduct()
        if (placedProduct != null) {
            val cartItem = CartItem()
            cartItem.productId = placedProduct.webID
            cartItem.sku = placedProduct.sku
            setResult(52)
            // Sends a single item with productId and sku only; the multi-item path in
            // onAddToCartPressed also sets name.
            ARManager.addToCart(arrayOf(cartItem))
        }
    }

    /**
     * Handles the share button click event.
     * This method is called when the user clicks on the share button.
     * This function passes the current AR view to the screenshot manager.
     */

    private fun onShareClicked(view: View?) {
        // The share event carries currentProduct.clientProductId, which reflects the last variant
        // picked in the drawer.
        MXT3DCloudFragment.PostAnalyticsEvent(
            "AR",
            "Social",
            MXTAnalyticsEventActionEnum.VCEventActionSelect,
            "Share",
            currentProduct.clientProductId
        )
        // Hands the fragment's AR view to ScreenshotManager for capture.
        ScreenshotManager.capture(visualizerFragment.arView)
    }

    private fun confirmClose() {
        // Once the user confirms, exitRequested stays true, so further back or close presses show
        // no dialog until onArStopped resets it.
        if (!isFinishing && !exitRequested) {
            // Cancel does nothing; Yes sets exitRequested, posts the exit event and calls StopAR,
            // and onArStopped later finishes the activity.
            AlertDialogBuilder(this)
                .setTitle("Close Visualizer")
                .setMessage("Are you sure you want to close the visualizer experience?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Yes, Close") { dialog, which ->
                    exitRequested = true // Set flag to prevent future dialogs
                    MXT3DCloudFragment.PostAnalyticsEvent(
                        "AR",
                        "Navigation",
                        MXTAnalyticsEventActionEnum.VCEventActionSelect,
                        "Exit",
                        ""
                    )
                    visualizerFragment.StopAR()
                }
                .show()
        }
    }

    // Dialogs must be shown on the main thread.
    private fun postLoadErrorDialog() {
        // If the activity is already finishing, no dialog is posted.
        if (!isFinishing) {
            Handler(Looper.getMainLooper()).post {
                showLoadErrorDialog()
            }
        }
    }

    private fun showLoadErrorDialog() {
        // Kept in errorDialog for onDestroy; Ok calls StopAR and finishes at once instead of
        // waiting for onArStopped.
        errorDialog = AlertDialogBuilder(this)
            .setTitle("Cannot Load Product")
            .setMessage(
                "There was a problem reaching our servers to load your product. Please try again."
            )
            .setNeutralButton(
                "Ok"
            ) { dialog: DialogInterface?, which: Int ->
                visualizerFragment.StopAR()
                finish()
            }.show()
    }

    /**
     * Before placement only the help text is shown; after placement the help text is hidden and
     * either the open drawer or the action buttons are shown.
     */
    private fun updateControlVisibility() {
        if (!visualizerFragment.isPlacementConfirmed) {
            helpText.visibility = View.VISIBLE

            return
        }

        helpText.visibility = View.GONE

        if (variantDrawer != null) {
            variantDrawer?.visibility = View.VISIBLE
        } else {
            snapAndShare.show(true)
            addToCart.show(true)

            // In single-product mode with no other variants, more-options stays hidden and both
            // tooltip views are removed with GONE.
            if (FeaturesManager.isMultiproductEnabled || visualizerFragment.hasOtherVariants()) {
                moreOptions.show(true)
            } else {
                moreOptionsTooltip.visibility = View.GONE
                moreOptionsTooltipLayout.visibility = View.GONE
            }
        }
    }
}
