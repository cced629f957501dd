/*
 * Runs a single product-detail session in which one picked product is shown alone in the 3D view,
 * over a blurred still of the camera image, where it can be rotated, zoomed, swapped for a variant
 * or deleted. enterProductDetail resets the session flags, records the picked node, asks for a
 * background capture and fetches variant categories 100 ms later. setUpProductDetail blurs that
 * image, animates copiedNode to a point in front of the camera and slides the layout in.
 * setNewCameraPose moves the camera, hangs the copy on a rotatable carrier node and opens the
 * session to touch and to exit. exitProductDetail then puts the camera and the copy back, or skips
 * that after a delete. All state lives in this one object, so only one session exists at a time,
 * and initialize must run before any other member.
 */
package com.branotor.cloud.product_detail

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.math.MathUtils

import com.google.android.material.button.MaterialButton
import com.google.ar.core.Pose
import com.branotor.cloud.R
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView

import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec2.Vec2
import glm_.vec3.Vec3
import glm_.vec4.Vec4

import java.util.ArrayList

import jp.wasabeef.blurry.Blurry

/**
 * Singleton, so every field below is shared by all callers and carries over from one session to
 * the next unless a method resets it.
 */
object ProductDetailViewManager {

    /**
     * Set only by initialize, and reading either one earlier throws; enterProductDetail and
     * finishExit check mxt_GLSurface with isInitialized first.
     */
    internal lateinit var fragment: MXT3DCloudFragment
    internal lateinit var mxt_GLSurface: MXT_GLSurfaceView
    /**
     * Product nodes detached from the scene graph for the session, filled by postBackgroundSet;
     * replaceOriginalNodeWithVariant swaps the variant node in for originalNode here.
     */
    internal val hiddenNodes: MutableList<MXTNode> = mutableListOf()
    /**
     * Pivot created in setNewCameraPose at the copy's world position; touch and zoom move or turn
     * it, and the copy moves with it.
     */
    internal var carrierNode : MXTNode? = null
    /**
     * The product node the user opened, which stays at its scene position while the copy is shown;
     * a variant swap replaces it.
     */
    internal var originalNode : MXTNode? = null
    /**
     * The node shown under carrierNode; setNewVariant replaces it with the new variant's node.
     */
    internal var copiedNode : MXTNode? = null

    /**
     * Both are captured from the picked node when a session starts.
     */
    internal var originalNodePosition = Vec3()
    internal var originalNodeRotation = Quat()

    /**
     * cameraUpVector is written by setNewCameraPose and fixNodeRotation, and cameraForwardVector
     * by fixNodeRotation only.
     */
    private var cameraUpVector = Vec3()
    private var cameraForwardVector = Vec3()

    /**
     * Mutated in place on each move event rather than reallocated.
     */
    private val V2_Finger0 = Vec2()
    private val V2_Finger0Delta = Vec2()

    /**
     * Null until the first onActionMove call, which only records the start pose; later calls use
     * and update these values.
     */
    private var panStartXDegrees: Float? = null
    private var panStartYDegrees: Float? = null
    /**
     * Built once in initialize from the layout's state at that time; each is that baseline plus
     * its own edits.
     */
    private lateinit var constraintsDrawerExpanded: ConstraintSet
    private lateinit var constraintsDrawerUnexpanded: ConstraintSet
    private lateinit var constraintsDrawerHidden: ConstraintSet
    private lateinit var constraintsDeleteOverlayShown: ConstraintSet
    /**
     * Replaced by a fresh dialog on each loadVariant call.
     */
    internal lateinit var productLoadingOverlay: Dialog;

    /**
     * Saved by setNewCameraPose before it changes anything; exitProductDetail and
     * updateOriginalNodePosition read oldCameraPose and oldPosition to undo the move.
     */
    private var oldRotation = Quat()
    private var oldPosition = Vec3()
    private var oldCameraPose: Pose? = null

    /**
     * Left false by enterProductDetail until setNewCameraPose runs; until then exitProductDetail
     * refuses to exit.
     */
    private var enterAnimationComplete = false
    /**
     * Set by exitProductDetail so the exit button does nothing on repeated taps.
     */
    private var exiting = false
    /**
     * Gates zoomIn, zoomOut and onActionMove; the delete overlay and exit turn it off.
     */
    private var interactable = false

    /**
     * The delete path sets this to false, so exitProductDetail neither restores the camera nor
     * puts the copy back in the scene.
     */
    internal var playExitAnimation = true
    private var variantDrawerExpanded = false

    /**
     * Set 100 ms after the blurred image is applied; postBackgroundSet clears it.
     */
    private var newBackgroundIsSet = false
    internal var exitAnimationComplete = true

    /**
     * Keyed by category name, so a later category with the same name replaces the earlier one;
     * mutableMapOf keeps insertion order.
     */
    private val variants = mutableMapOf<String, VariantCategory>()

    /**
     * Children of a deleted product, mapped to their vertical offset; filled by the confirm-delete
     * handler.
     */
    internal val productsToDrop: MutableMap<MXTNode, Float> = mutableMapOf()

    val isBackgroundSet : Boolean
        get() = newBackgroundIsSet

    val isVariantDrawerExpanded : Boolean
        get() = variantDrawerExpanded

    /**
     * Wires the five buttons and builds the four constraint sets. ConstraintSet.clone copies the
     * layout as it is now, so initialize should run after the layout has its base constraints.
     */
    fun initialize(mxtFragment: MXT3DCloudFragment, glSurfaceView: MXT_GLSurfaceView, viewGroup: ViewGroup)
    {
        fragment = mxtFragment
        mxt_GLSurface = glSurfaceView

        viewGroup.findViewById<MaterialButton>(R.id.exitProductDetailButton).setOnClickListener {
            // Without this check, a second tap during an exit would start exit again.
            if (!exiting) {
                fragment.setProductDetailMode(true)
                fragment.ExitProductDetail()
            }
        }

        viewGroup.findViewById<MaterialButton>(R.id.deleteButton).setOnClickListener {
            showDelete()
        }

        viewGroup.findViewById<MaterialButton>(R.id.modifyButton).setOnClickListener {
            showOrHideDrawer()
        }

        // Sends the carrier, and so the copy, away from the camera. 100 ms after the animation's
        // completion callback, it detaches the deleted node's product children and exits without
        // the return animation.
        viewGroup.findViewById<MaterialButton>(R.id.confirmDeleteButton).setOnClickListener {
            val camPose = mxt_GLSurface.camPose!!

            // Get the normalized forward direction of the camera
            val worldForward = -Vec3(camPose.getZAxis()[0], camPose.getZAxis()[1], camPose.getZAxis()[2]).normalize()

            // A point 300 units beyond the carrier along the view direction, which moves the
            // product deep into the distance.
            val offscreenPosition = carrierNode!!.worldPosition  +  worldForward * 300

            NodeAnimationManager.animateNodeToPoint(carrierNode!!, offscreenPosition, 60, {

                Handler(Looper.getMainLooper()).postDelayed({
                    hiddenNodes.remove(originalNode)

                    // Cleared so that only the children of this deletion are recorded.
                    productsToDrop.clear()

                    for (node in hiddenNodes) {
                        // Only hidden nodes whose parent is the deleted node count, and a
                        // non-empty sku marks a product, the same test postBackgroundSet uses.
                        if (node.parent == originalNode) {
                            if (node.productInfo.sku.length > 0) {
                                // The world position is read before reparenting and written back
                                // after, so the child keeps its place in world space under
                                // baseNode.
                                val worldPos = node.worldPosition

                                node.parent = glSurfaceView.baseNode
                                node.worldPosition = worldPos

                                // track the child connector of the product
                                var childProductConnectorForParent: MXTNode.MXTProductConnector? = null
                                // If several connectors are CHILD, the last one in the list wins.
                                for (connector in node.productConnectors)
                                {
                                    if (connector.relationship == MXTNode.MXTProductConnector.ConnectorRelationship.CHILD) {
                                        childProductConnectorForParent = connector
                                    }
                                }

                                // Example with a connector: child at world y 1.0, parent at y 0.2
                                // and connector local y 0.75 give connector y 0.95 and an offset
                                // of 0.05. Without a connector the offset is 1.0 - 0.2 = 0.8. Only
                                // y components are used, and the parent's rotation is not applied
                                // to the connector.
                                var yOffset: Float
                                if (childProductConnectorForParent != null) {
                                    val connectorLocalPosition = childProductConnectorForParent.mpPosition

                                    // Grab the world position of the parent and apply the local offset
                                    val connectorWorldPosition = originalNode!!.worldPosition.y + connectorLocalPosition.y

                                    // Calculate the exact vertical distance (the pivot height) from the child's origin to the connector
                                    val pivotHeight = node.worldPosition.y - connectorWorldPosition

                                    yOffset = pivotHeight
                                } else {
                                    yOffset = node.worldPosition.y - originalNode!!.worldPosition.y
                                }

                                productsToDrop[node] = yOffset
                            }
                        }
                    }

                    // Clearing this makes exitProductDetail skip re-adding the deleted copy to the
                    // scene.
                    playExitAnimation = false
                    fragment.setProductDetailMode(true)
                    fragment.ExitProductDetail()
                }, 100)
            })
        }

        viewGroup.findViewById<MaterialButton>(R.id.cancelDeleteButton).setOnClickListener {
            hideDelete()
            showProductDetail()
        }

        val layout = viewGroup.findViewById<ConstraintLayout>(R.id.productDetailLayout)

        // The surface view fills the layout from top to bottom, and the other views keep their
        // cloned constraints.
        constraintsDrawerHidden = ConstraintSet()
        constraintsDrawerHidden.clone(layout)
        constraintsDrawerHidden.connect(
            R.id.surfaceView,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )
        constraintsDrawerHidden.connect(
            R.id.surfaceView,
            ConstraintSet.BOTTOM,
            R.id.productDetailLayout,
            ConstraintSet.BOTTOM
        )

        // With its top cleared and its bottom pinned to the layout bottom, the options view sits
        // on the bottom edge at its own height; the exit button's top is pinned to the layout top.
        constraintsDrawerExpanded = ConstraintSet()
        constraintsDrawerExpanded.clone(layout)
        constraintsDrawerExpanded.clear(R.id.optionsViews, ConstraintSet.TOP)
        constraintsDrawerExpanded.connect(
            R.id.optionsViews,
            ConstraintSet.BOTTOM,
            R.id.productDetailLayout,
            ConstraintSet.BOTTOM
        )
        constraintsDrawerExpanded.connect(
            R.id.surfaceView,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )
        constraintsDrawerExpanded.connect(
            R.id.surfaceView,
            ConstraintSet.BOTTOM,
            R.id.productDetailLayout,
            ConstraintSet.BOTTOM
        )
        constraintsDrawerExpanded.clear(R.id.exitProductDetailButton, ConstraintSet.BOTTOM)
        constraintsDrawerExpanded.connect(
            R.id.exitProductDetailButton,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )

        // Here the options view starts just below the guideline, so the guideline decides how much
        // of it shows.
        constraintsDrawerUnexpanded = ConstraintSet()
        constraintsDrawerUnexpanded.clone(layout)
        constraintsDrawerUnexpanded.clear(R.id.optionsViews, ConstraintSet.TOP)
        constraintsDrawerUnexpanded.connect(
            R.id.optionsViews,
            ConstraintSet.TOP,
            R.id.guideline,
            ConstraintSet.BOTTOM
        )
        constraintsDrawerUnexpanded.clear(R.id.exitProductDetailButton, ConstraintSet.BOTTOM)
        constraintsDrawerUnexpanded.connect(
            R.id.exitProductDetailButton,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )

        // Delete overlay: the buttons sit at the bottom and the two texts stack at the top. The
        // last edit in this block re-anchors surfaceView's top below the product name and clears
        // its bottom, so of the first two surfaceView connects only the later edits take effect.
        constraintsDeleteOverlayShown = ConstraintSet()
        constraintsDeleteOverlayShown.clone(layout)
        constraintsDeleteOverlayShown.connect(
            R.id.surfaceView,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )
        constraintsDeleteOverlayShown.connect(
            R.id.surfaceView,
            ConstraintSet.BOTTOM,
            R.id.productDetailLayout,
            ConstraintSet.BOTTOM
        )
        constraintsDeleteOverlayShown.clear(R.id.deleteButtons, ConstraintSet.TOP)
        constraintsDeleteOverlayShown.connect(
            R.id.deleteButtons,
            ConstraintSet.BOTTOM,
            R.id.productDetailLayout,
            ConstraintSet.BOTTOM
        )
        constraintsDeleteOverlayShown.clear(R.id.deleteTextView, ConstraintSet.BOTTOM)
        constraintsDeleteOverlayShown.connect(
            R.id.deleteTextView,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )
        constraintsDeleteOverlayShown.clear(R.id.deleteProductNameTextView, ConstraintSet.BOTTOM)
        constraintsDeleteOverlayShown.connect(
            R.id.deleteProductNameTextView,
            ConstraintSet.TOP,
            R.id.deleteTextView,
            ConstraintSet.BOTTOM
        )
        constraintsDeleteOverlayShown.clear(R.id.exitProductDetailButton, ConstraintSet.BOTTOM)
        constraintsDeleteOverlayShown.connect(
            R.id.exitProductDetailButton,
            ConstraintSet.TOP,
            R.id.productDetailLayout,
            ConstraintSet.TOP
        )
        constraintsDeleteOverlayShown.clear(R.id.surfaceView, ConstraintSet.BOTTOM)
        constraintsDeleteOverlayShown.connect(
            R.id.surfaceView,
            ConstraintSet.TOP,
            R.id.deleteProductNameTextView,
            ConstraintSet.BOTTOM
        )
    }

    /**
     * With a null image, setBackgroundImage does nothing and isBackgroundSet stays false; the node
     * animation and the layout transition still run.
     */
    internal fun setUpProductDetail(image: Bitmap?) {
        val context = fragment.requireContext()
        setBackgroundImage(context, image)

        animateNodeToCenter()
        showProductDetail()
    }

    /**
     * Does nothing if initialize has not run. Resets every flag so the new session is closed to
     * touch and to exit until setNewCameraPose finishes.
     */
    fun enterProductDetail(productNode: MXTNode) {
        if (::mxt_GLSurface.isInitialized) {
            interactable = false
            exiting = false
            playExitAnimation = true
            enterAnimationComplete = false
            exitAnimationComplete = true

            originalNode = productNode
            originalNodePosition = productNode.worldPosition
            originalNodeRotation = originalNode!!.localRotation

            productsToDrop.clear()

            // Clears the last session's variants and hidden nodes before the new capture and fetch
            // begin.
            clearVariants()
            hiddenNodes.clear()
            mxt_GLSurface.backgroundCaptor.getNewBackgroundImage(EnterProductDetailCaptor())
            // Only OnSuccess is overridden, so on failure variants stays empty from clearVariants
            // and showOrHideDrawer will not open the drawer.
            Handler(Looper.getMainLooper()).postDelayed({
                // fetch the variants of the product
                fragment.GetAllARProductVariants(originalNode!!.productInfo.sku,
                    object : MXTCompletionHandler<Array<VariantCategory>, Exception, Int> {
                    override fun OnSuccess(result: Array<VariantCategory>) {
                        super.OnSuccess(result)
                        setVariants(result)
                    }
                })
            }, 100.toLong())
        }

    }

    /**
     * Returns false with nothing changed while the enter sequence is unfinished, so the caller
     * knows the exit did not start.
     */
    fun exitProductDetail(): Boolean {
        if (!enterAnimationComplete) {
            return false
        }
        exiting = true
        interactable = false

        // The camera restore also needs a saved pose, which only setNewCameraPose stores.
        if (playExitAnimation && oldCameraPose != null) {
            // restore the camera pose from before entering product detail
            mxt_GLSurface.externallySetCamPosition[0] = oldCameraPose!!.tx()
            mxt_GLSurface.externallySetCamPosition[1] = oldCameraPose!!.ty()
            mxt_GLSurface.externallySetCamPosition[2] = oldCameraPose!!.tz()
            mxt_GLSurface.externallySetCamRotation[0] = oldCameraPose!!.qx()
            mxt_GLSurface.externallySetCamRotation[1] = oldCameraPose!!.qy()
            mxt_GLSurface.externallySetCamRotation[2] = oldCameraPose!!.qz()
            mxt_GLSurface.externallySetCamRotation[3] = oldCameraPose!!.qw()

            // Moves the copy from the carrier back to baseNode. oldPosition was a world position
            // and is written here as the local position under baseNode.
            hiddenNodes.remove(originalNode!!)
            carrierNode!!.children.clear()
            mxt_GLSurface.baseNode.children.add(copiedNode!!)
            copiedNode!!.localPosition = oldPosition

            // fixNodeRotation turns the copy toward the restored camera, and a -11.25° turn about
            // X is then added.
            fixNodeRotation(oldCameraPose!!, copiedNode!!, copiedNode!!.worldPosition)
            copiedNode!!.localRotation = copiedNode!!.localRotation * Quat(Vec3(glm.radians(-11.25f), 0f, 0f))
        }

        finishExit()
        return true
    }

    /**
     * Shows the blocking dialog, then asks for the product summary with a LoadVariantAction for
     * this product; the lambda passed last dismisses the dialog.
     */
    fun loadVariant(productId: String) {
        val product = MXTProduct()
        product.mxtProductID = productId

        val context = fragment.requireContext()
        showProductLoadingDialog(context)

        ApiService.getInstance(fragment.requireContext()).getProductSummary(product, LoadVariantAction(product), {
            productLoadingOverlay.dismiss()
        })
    }

    /**
     * Returns null if the node cannot be created. If there is no camera pose, the node is returned
     * without being queued or placed.
     */
    fun placeNode(mxtProduct: MXTProduct): MXTNode? {
        val node = MXTNode.CreateWithProduct(mxtProduct.mxtProductID!!, null, true)
        if (node != null) {
            node.productInfo.CopyTo(mxtProduct)

            val camPose = mxt_GLSurface.camPose
            if (camPose != null) {
                val camPosition = Vec3(camPose.getTranslation()[0], camPose.getTranslation()[1], camPose.getTranslation()[2])
                val worldForward = -Vec3(camPose.getZAxis()[0], camPose.getZAxis()[1], camPose.getZAxis()[2]).normalize()

                // place the node on the floor in front of the camera
                val position = Vec3(camPosition.x, 0, camPosition.z) + worldForward * 1.75

                // The shared queue is cleared under its lock before this node goes in, so
                // AddNewNodes only places this one node.
                try {
                    MXT_GLSurfaceView.newnodequeueLock.lock()
                    MXT_GLSurfaceView.newnodequeue.clear()
                    MXT_GLSurfaceView.newnodequeue.addLast(node)
                } finally {
                    MXT_GLSurfaceView.newnodequeueLock.unlock()
                }

                mxt_GLSurface.AddNewNodes(position, Quat(), false, false)
            }
        }
        return node
    }

    /**
     * placeNode has just added the new node to the scene, so it is taken back out of baseNode and
     * takes the copy's local pose under the carrier. Then the hidden original is swapped for the
     * same variant as well.
     */
    fun setNewVariant(mxtProduct: MXTProduct) {
        val node = placeNode(mxtProduct)
        mxt_GLSurface.baseNode.children.remove(node)

        if (node != null) {
            carrierNode!!.children.add(node)
            node.localPosition = copiedNode!!.localPosition
            node.localRotation = copiedNode!!.localRotation
            carrierNode!!.children.remove(copiedNode!!)
            copiedNode = node

            replaceOriginalNodeWithVariant()
        }
    }

    /**
     * Makes a second node of the variant for the product's scene position, with the old original's
     * world pose. It is detached from baseNode and put in hiddenNodes in place of the old one, so
     * it stays hidden for the rest of the session.
     */
    private fun replaceOriginalNodeWithVariant() {
        val node = placeNode(copiedNode!!.productInfo)
        if (node != null) {
            node.worldPosition = originalNode!!.worldPosition
            node.localRotation = originalNode!!.localRotation
            mxt_GLSurface.baseNode.children.remove(node)

            hiddenNodes.remove(originalNode)
            originalNode = node
            hiddenNodes.add(node)
        }
    }

    /**
     * Does nothing when no variants are loaded; otherwise flips the state and animates the change
     * over 600 ms.
     */
    fun showOrHideDrawer() {
        if (variants.isNotEmpty()) {
            variantDrawerExpanded = !variantDrawerExpanded

            val layout = fragment.requireActivity().findViewById<ConstraintLayout>(R.id.productDetailLayout)
            val transition = ChangeBounds()
            transition.interpolator = AnticipateOvershootInterpolator(1.0f)
            transition.duration = 600
            TransitionManager.beginDelayedTransition(layout, transition)

            val constraints = if (variantDrawerExpanded) constraintsDrawerExpanded else constraintsDrawerUnexpanded
            constraints.applyTo(layout)
        }
    }

    /**
     * Runs only if variants were loaded. The cast assumes the fragment's context is an Activity
     * and the list adapter is a VariantCategoryListAdapter.
     */
    internal fun clearVariants() {
        if (variants.isNotEmpty()) {
            val context = fragment.requireContext()
            val variantDrawer = (context as Activity).findViewById<ConstraintLayout>(R.id.variantDrawer)
            if (variantDrawer != null) {
                val categoriesList = variantDrawer.findViewById<ListView>(R.id.variantCategoriesList)
                if (categoriesList != null) {
                    (categoriesList.adapter as VariantCategoryListAdapter).clear()
                }
                val noOptionsTextView = variantDrawer.findViewById<TextView>(R.id.noOptionsTextView)
                if (noOptionsTextView != null) {
                    noOptionsTextView.visibility = View.VISIBLE
                }
            }
            variants.clear()
        }
    }

    /**
     * An empty array leaves the current variants as they are.
     */
    private fun setVariants(categories: Array<VariantCategory>) {
        if (categories.isNotEmpty()) {
            variants.clear()

            // A set, so IDs shared between attributes count once. Example: two categories whose
            // attributes all list the same single ID give a size of 1, and the drawer stays empty.
            val productIds = mutableSetOf<String>()
            for (category in categories) {
                if (category.attributes != null) {
                    for (attribute in category.attributes!!) {
                        productIds.addAll(attribute.productIds)
                    }
                }
            }

            // only show the drawer when there is more than one product to choose from
            if (productIds.size < 2) {
                // variants was cleared above, so this return leaves the drawer with nothing to
                // show.
                return
            }

            for (category in categories) {
                variants[category.name] = category
            }

            val context = fragment.requireContext()
            val variantDrawer = (context as Activity).findViewById<View>(R.id.variantDrawer) as ConstraintLayout
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflation attaches the category view to the drawer, once; later entries reuse it.
            val categoriesList = variantDrawer.findViewById<ListView>(R.id.variantCategoriesList) ?: inflater.inflate(R.layout.view_variant_categories, variantDrawer)
                .findViewById<View>(R.id.variantCategoriesList) as ListView
            // The adapter lists categories in map insertion order, and the selected entry is the
            // ID of the current originalNode.
            val adapter = VariantCategoryListAdapter(context, ArrayList<VariantCategory>(variants.values))
            categoriesList.adapter = adapter
            adapter.selectedProductId = originalNode!!.productInfo.mxtProductID!!

            (variantDrawer.findViewById<View>(R.id.noOptionsTextView) as TextView).visibility = View.GONE
        }
    }

    private fun showProductLoadingDialog(context: Context) {
        // Not dismissed by touches outside the dialog; it is sized to 85% of screen width and 40%
        // of screen height, for example 918 x 936 px on a 1080 x 2340 display.
        val dialog = Dialog(context)
        productLoadingOverlay = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_product_loading_overlay)
        dialog.setCanceledOnTouchOutside(false)

        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val width = (displayMetrics.widthPixels * 0.85).toInt()
        val height = (displayMetrics.heightPixels * 0.4).toInt()
        dialog.window?.setLayout(width, height)
        dialog.show()
    }

    /**
     * Blurs the image at radius 25 after downsampling by 8 into the background view, then marks
     * the background as set 100 ms later.
     */
    private fun setBackgroundImage(context: Context?, image: Bitmap?) {
        if (context != null && image != null) {
            val backgroundImageView = (context as Activity).findViewById<View>(R.id.backgroundImageView) as ImageView
            Blurry.with(context).radius(25).sampling(8).from(image).into(backgroundImageView)

            Handler(Looper.getMainLooper()).postDelayed({
                newBackgroundIsSet = true
            }, 100)
        }
    }

    // Point the camera at the copied node and attach the node to a carrier node that can be rotated
    internal fun setNewCameraPose() {
        // The pose, rotation and world position from before the move are kept so exitProductDetail
        // and updateOriginalNodePosition can undo it.
        oldCameraPose = mxt_GLSurface.camPose!!
        oldRotation = copiedNode!!.localRotation
        oldPosition = copiedNode!!.worldPosition
        // The copy's rotation is reset to identity, so the camera placement below is measured in
        // world axes.
        copiedNode!!.localRotation = Quat()

        val camPose = mxt_GLSurface.camPose!!
        val camPosition = Vec3(camPose.getTranslation()[0], camPose.getTranslation()[1], camPose.getTranslation()[2])
        val distance = glm.distance(camPosition, copiedNode!!.worldPosition)

        // With identity rotation, this puts the camera the same distance away on the world +Z side
        // of the node. Example: node (1, 0, -1) and camera at the origin give a distance of about
        // 1.414 and a camera at (1, 0, 0.414).
        val newCamPosition = copiedNode!!.worldPosition -
                (copiedNode!!.localRotation * -Vec3(0f, 0f, 1f)).normalize() * distance
        cameraUpVector = copiedNode!!.localRotation * Vec3(0f, 1f, 0f)
        // lookAtPoint gives an orientation aimed from the new camera at the node, and its inverse
        // is written as the camera rotation.
        val newCamRotation = lookAtPoint(newCamPosition, copiedNode!!.worldPosition, cameraUpVector).toQuat().inverse()

        mxt_GLSurface.externallySetCamPosition[0] = newCamPosition.x
        mxt_GLSurface.externallySetCamPosition[1] = newCamPosition.y
        mxt_GLSurface.externallySetCamPosition[2] = newCamPosition.z
        mxt_GLSurface.externallySetCamRotation[0] = newCamRotation.x
        mxt_GLSurface.externallySetCamRotation[1] = newCamRotation.y
        mxt_GLSurface.externallySetCamRotation[2] = newCamRotation.z
        mxt_GLSurface.externallySetCamRotation[3] = newCamRotation.w

        // The carrier sits at the copy's position and the copy at its local origin, so turning the
        // carrier spins the product in place instead of swinging it around.
        carrierNode = MXTNode("detail", null)
        carrierNode!!.worldPosition = copiedNode!!.worldPosition
        mxt_GLSurface.baseNode.AddChildNode(carrierNode!!)

        mxt_GLSurface.baseNode.children.remove(copiedNode)
        carrierNode!!.AddChildNode(copiedNode!!)
        copiedNode!!.localPosition = Vec3()

        // The copy is turned 180° about Y, and the carrier starts pitched 22.5°, which is the
        // upper limit onActionMove allows.
        copiedNode!!.localRotation = copiedNode!!.localRotation * Quat.angleAxis(glm.radians(180f), Vec3(0, 1, 0))
        carrierNode!!.localRotation = Quat(Vec3(glm.radians(22.5f), 0, 0))

        // Only now can touches act and exitProductDetail succeed.
        interactable = true
        enterAnimationComplete = true
    }

    /**
     * Builds the camera's up vector from the pose quaternion, with glm taking w first, and sets
     * the node's rotation from a basis aimed from the node toward the camera.
     */
    internal fun fixNodeRotation(cameraPose: Pose, node: MXTNode, nodePosition: Vec3) {
        val cameraPosition = Vec3(cameraPose.tx(), cameraPose.ty(), cameraPose.tz())
        cameraUpVector = Quat(cameraPose.qw(), cameraPose.qx(), cameraPose.qy(), cameraPose.qz()) * Vec3(0f, 1f, 0f)
        cameraForwardVector = (cameraPosition - nodePosition).normalize()
        node.localRotation = lookAtPoint(nodePosition, cameraPosition, cameraUpVector).toQuat()
    }

    // Express the point in the local space defined by the given position and rotation
    private fun inverseTransformPoint(position: Vec3, rotation: Quat, point: Vec3): Vec3 {
        val offset = point - position
        val localPoint = Vec3()
        localPoint.x = offset.dot((rotation * Vec3(1, 0, 0)).normalize())
        localPoint.y = offset.dot((rotation * Vec3(0, 1, 0)).normalize())
        localPoint.z = offset.dot((rotation * Vec3(0, 0, 1)).normalize())
        return localPoint
    }

    /**
     * Forward points from the target back to the eye, and right and newUp complete an orthogonal
     * basis written as the first three matrix columns. If up is parallel to from - to, the cross
     * product is zero and normalizing it gives non-finite values.
     */
    private fun lookAtPoint(from: Vec3, to: Vec3, up: Vec3): Mat4 {
        val forward = (from - to).normalize()
        val right = up.cross(forward).normalize()
        val newUp = forward.cross(right)

        val matrix = Mat4()
        matrix[0] = Vec4(right, 0)
        matrix[1] = Vec4(newUp, 0)
        matrix[2] = Vec4(forward, 0)
        return matrix
    }

    /**
     * Drops stale child links first. It then re-expresses the copy's pre-session position relative
     * to the old camera and rebuilds it relative to the current camera, so the original keeps the
     * placement it had in view when the session began, faced toward the camera and turned -22.5°
     * about X.
     */
    internal fun updateOriginalNodePosition() {
        recursivelyCheckChildren(mxt_GLSurface.baseNode)

        oldCameraPose?.let {
            val cameraPosition = Vec3(it.tx(), it.ty(), it.tz())
            val cameraRotation = Quat(it.qw(), it.qx(), it.qy(), it.qz())
            val localPosition = inverseTransformPoint(cameraPosition, cameraRotation, oldPosition)

            val newCamPose = mxt_GLSurface.camPose!!
            val newCamPosition = Vec3(newCamPose.tx(), newCamPose.ty(), newCamPose.tz())
            val newCamRotation = Quat(newCamPose.qw(), newCamPose.qx(), newCamPose.qy(), newCamPose.qz())

            val baseNode = mxt_GLSurface.baseNode
            // A temporary node at the current camera pose acts as the frame. It is removed from
            // baseNode's children right after use, and originalNode is handed back to its old
            // parent.
            val tempParentNode = MXTNode("temp", baseNode)

            tempParentNode.worldPosition = newCamPosition
            tempParentNode.localRotation = newCamRotation

            val originalParent = originalNode!!.parent
            originalNode!!.SetParentNode(tempParentNode)
            originalNode!!.localPosition = localPosition

            mxt_GLSurface.baseNode.children.remove(tempParentNode)

            originalNode!!.SetParentNode(originalParent)

            fixNodeRotation(newCamPose, originalNode!!, originalNode!!.worldPosition)
            originalNode!!.localRotation = originalNode!!.localRotation * Quat(Vec3(glm.radians(-22.5f), 0f, 0f))

            // Assumes originalNode had a parent. It is re-added only if missing, so the parent's
            // list does not gain a duplicate.
            if (!originalParent!!.children.contains(originalNode)) {
                originalParent.children.add(originalNode!!)
            }
        }
    }

    /**
     * Walks a copy of each children list, so removing entries during the loop is allowed. A child
     * whose parent field points elsewhere is dropped from this list instead of being descended
     * into.
     */
    private fun recursivelyCheckChildren (node : MXTNode?) {
        if (node == null) {
            return
        }

        // remove children that are disconnected from their parent
        for (child in node.children.toList()) {
            if (child.parent != node) {
                node.children.remove(child)
            } else {
                recursivelyCheckChildren(child)
            }
        }
    }

    /**
     * Hides every product node except the original, the copy and the carrier. They are removed
     * from baseNode and from each product node's children, and the renderer switches to
     * product-only mode with video off.
     */
    fun postBackgroundSet() {
        newBackgroundIsSet = false

        mxt_GLSurface.baseNode.children.add(originalNode!!)

        // hide other products
        val nodesByProductInstanceId = fragment.getNodesByProductInstanceId()
        for (node in nodesByProductInstanceId.values) {
            if (!(node == originalNode || node == copiedNode || node == carrierNode)) {
                if (node.productInfo.sku.length > 0) {
                    hiddenNodes.add(node)
                }
            }
        }
        for (node in mxt_GLSurface.baseNode.getAllChildProductNodes()) {
            node.children.removeAll(hiddenNodes)
            node.children.remove(originalNode)
        }
        mxt_GLSurface.baseNode.children.removeAll(hiddenNodes)
        mxt_GLSurface.baseNode.children.remove(originalNode)

        // don't render video
        mxt_GLSurface.renderVideo = false

        mxt_GLSurface.productOnlyMode = true
    }

    /**
     * Waits 200 ms, then animates the copy to getCenterPoint with 30 as the step argument and
     * AnimateNodeToCenterAction as the completion.
     */
    private fun animateNodeToCenter() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            NodeAnimationManager.animateNodeToPoint(copiedNode!!, getCenterPoint(), 30, AnimateNodeToCenterAction)
        }, 200)
    }

    /**
     * Needs a camera pose and a bounding box on copiedNode, or the !! operators throw.
     */
    internal fun getCenterPoint() : Vec3 {
        var camPose = mxt_GLSurface.camPose!!

        val camPosition = Vec3(camPose.getTranslation()[0], camPose.getTranslation()[1], camPose.getTranslation()[2])

        // Get the normalized forward direction of the camera
        val worldForward = Vec3(camPose.getZAxis()[0], camPose.getZAxis()[1], camPose.getZAxis()[2]).normalize() * -1

        val boundingBox = copiedNode!!.boundingBox!!
        // The distance between center - extents/2 and center + extents/2 equals the length of
        // extents. Example: extents (0.6, 0.8, 0) have length 1.0, giving 1.7 units in front of
        // the camera.
        var size = glm.distance(boundingBox.center - (boundingBox.extents / 2), (boundingBox.center + (boundingBox.extents/2)))
        size *= 1.7f

        val centerPoint = camPosition + worldForward * size

        return centerPoint
    }

    /**
     * The slower 1200 ms transition slides in the unexpanded drawer layout.
     */
    private fun showProductDetail() {
        val layout = fragment.requireActivity().findViewById<ConstraintLayout>(R.id.productDetailLayout)
        val transition = ChangeBounds()
        transition.interpolator = AnticipateOvershootInterpolator(1.0f)
        transition.duration = 1200
        TransitionManager.beginDelayedTransition(layout, transition)
        constraintsDrawerUnexpanded.applyTo(layout)
    }

    /**
     * Locks touches while the confirm overlay is up, and fills in the name of the product that
     * would be deleted.
     */
    private fun showDelete() {
        interactable = false

        val layout = fragment.requireActivity().findViewById<ConstraintLayout>(R.id.productDetailLayout)
        val transition = ChangeBounds()
        transition.interpolator = AnticipateOvershootInterpolator(1.0f)
        transition.duration = 600
        TransitionManager.beginDelayedTransition(layout, transition)
        constraintsDeleteOverlayShown.applyTo(layout)
        val productNameTextView = layout.findViewById<TextView>(R.id.deleteProductNameTextView)
        productNameTextView.setText(copiedNode!!.productInfo.name)
    }

    /**
     * Re-enables touches and snaps back to the hidden layout with no transition.
     */
    private fun hideDelete() {
        interactable = true
        val layout = fragment.requireActivity().findViewById<ConstraintLayout>(R.id.productDetailLayout)
        constraintsDrawerHidden.applyTo(layout)
    }

    /**
     * Applies the hidden set immediately through hideDelete, then runs a 400 ms transition to the
     * same set with FinishExitTransitionListener attached.
     */
    private fun finishExit() {
        hideDelete()

        if (::mxt_GLSurface.isInitialized) {
            val layout = fragment.requireActivity().findViewById<ConstraintLayout>(R.id.productDetailLayout)
            val transition = ChangeBounds()
            transition.interpolator = AnticipateOvershootInterpolator(1.0f)
            transition.duration = 400
            transition.addListener(FinishExitTransitionListener())
            TransitionManager.beginDelayedTransition(layout, transition)
            constraintsDrawerHidden.applyTo(layout)
        }
    }

    /**
     * Moves the carrier along the camera's +Z axis, toward the viewer, by delta/10 units (delta 2
     * moves it 0.2). The step is skipped if it would bring the carrier within 1.5 units of the
     * camera.
     */
    internal fun zoomIn(delta: Float) {
        if (!interactable) return

        val camPose = mxt_GLSurface.camPose!!
        val camPosition = Vec3(camPose.tx(), camPose.ty(), camPose.tz())
        val cameraForward = Vec3(camPose.getZAxis()[0], camPose.getZAxis()[1], camPose.getZAxis()[2])

        val cameraRight = cameraForward.normalize() / 10 * delta

        val newPosition = carrierNode!!.worldPosition + cameraRight

        if (glm.distance(camPosition, newPosition) > 1.5) {
            carrierNode!!.worldPosition = newPosition
        }
    }

    /**
     * The opposite step, away from the viewer, with no distance limit.
     */
    internal fun zoomOut(delta: Float) {
        if (!interactable) return

        val camPose = mxt_GLSurface.camPose!!
        val cameraForward = Vec3(camPose.getZAxis()[0], camPose.getZAxis()[1], camPose.getZAxis()[2])
        val cameraRight = cameraForward.normalize() / 10 * delta

        val newPosition = carrierNode!!.worldPosition  - cameraRight

        carrierNode!!.worldPosition = newPosition
    }

    /**
     * The first event only records the carrier's angles and the finger position. Each later event
     * uses only the movement since the previous event, at 0.4° per pixel: vertical drag sets pitch
     * clamped to 0..22.5°, horizontal drag sets yaw clamped to -80..80°. Example: pitch 10° and a
     * 20 px drag down give 18°.
     */
    fun onActionMove(e: MotionEvent) {
        if (!interactable) return

        if (panStartXDegrees == null) {
            panStartXDegrees = glm.degrees(glm.eulerAngles(carrierNode!!.localRotation).x);
            panStartYDegrees = glm.degrees(glm.eulerAngles(carrierNode!!.localRotation).y);

            V2_Finger0.x = e.rawX
            V2_Finger0.y = e.rawY

            return
        }

        V2_Finger0Delta.x = e.rawX - V2_Finger0.x
        V2_Finger0Delta.y = e.rawY - V2_Finger0.y

        V2_Finger0.x = e.rawX
        V2_Finger0.y = e.rawY

        val xRotation = MathUtils.clamp(panStartXDegrees!! + (V2_Finger0Delta.y * 0.4f), 0f, 22.5f)
        val yRotation = MathUtils.clamp(panStartYDegrees!! + (V2_Finger0Delta.x * 0.4f), -80f, 80f)
        val rotation = Vec3(glm.radians(xRotation), glm.radians(yRotation), 0f)
        carrierNode!!.localRotation = Quat(rotation)

        // The angles are read back from the new quaternion, so the next event adds onto the
        // clamped values.
        panStartXDegrees = Math.toDegrees(glm.eulerAngles(carrierNode!!.localRotation).x.toDouble()).toFloat()
        panStartYDegrees = Math.toDegrees(glm.eulerAngles(carrierNode!!.localRotation).y.toDouble()).toFloat()
    }


}
