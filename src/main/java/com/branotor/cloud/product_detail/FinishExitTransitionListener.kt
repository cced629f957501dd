/*
 * Runs when the product detail exit transition ends. It resets the surface to normal rendering and
 * discards the detail scene. It then either starts the animated return of the original product or
 * treats the exit as a deletion. exitAnimationComplete is cleared first, so it stays false until
 * the chosen sequence sets it. The animated path chains ExitPositionOriginalNode and then
 * ExitRestoreHiddenNodes. The other path schedules drops and reports a Delete event.
 */
package com.branotor.cloud.product_detail

import android.transition.Transition
import com.google.gson.Gson
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.dto.ProductAnalytics
import com.branotor.cloud.fragment.MXT3DCloudFragment

internal class FinishExitTransitionListener: Transition.TransitionListener {
    override fun onTransitionEnd(transition: Transition) {
        ProductDetailViewManager.mxt_GLSurface?.productOnlyMode = false
        ProductDetailViewManager.mxt_GLSurface?.renderVideo = true
        // Clearing baseNode's children discards the detail scene; hidden nodes are put back below
        // through their own parent references.
        ProductDetailViewManager.mxt_GLSurface!!.baseNode.children.clear()
        ProductDetailViewManager.copiedNode = null
        ProductDetailViewManager.carrierNode = null
        ProductDetailViewManager.clearVariants()
        ProductDetailViewManager.exitAnimationComplete = false

        if (ProductDetailViewManager.playExitAnimation) {
            for (node in ProductDetailViewManager.hiddenNodes) {
                // Children of originalNode stay detached here; ExitRestoreHiddenNodes restores
                // them once the original has animated back.
                if (node.parent != null && node.parent != ProductDetailViewManager.originalNode && !(node.parent!!.children.contains(node))) {
                    node.parent?.children?.add(node)
                }
            }

            NodeAnimationManager.waitForFrames(2, ExitPositionOriginalNode)
        } else {
            for (node in ProductDetailViewManager.hiddenNodes) {
                if (node.parent != null && node.parent != ProductDetailViewManager.originalNode && !(node.parent!!.children.contains(node))) {
                    node.parent?.children?.add(node)
                }
            }
            ProductDetailViewManager.hiddenNodes.clear()
            ProductDetailViewManager.mxt_GLSurface?.renderShadow = true
            if (ProductDetailViewManager.productsToDrop.isEmpty()) {
                ProductDetailViewManager.exitAnimationComplete = true
            } else {
                for (node in ProductDetailViewManager.productsToDrop) {
                    // Each drop starts after two frames. The node and distance are copied into
                    // ExitDropNode when it is built, so clearing the map below does not affect the
                    // drop.
                    NodeAnimationManager.waitForFrames(2, ExitDropNode(node.key, node.value.toFloat()))
                }

                // Mark the exit complete once the 30-frame drop animations have run
                NodeAnimationManager.waitForFrames(31, ExitCompleteAction)
            }
            ProductDetailViewManager.productsToDrop.clear()

            val productNodes = ProductDetailViewManager.mxt_GLSurface!!.baseNode.getAllChildProductNodes()
            for (productNode in productNodes) {
                // Detaches any child, under any product node, that shares the original's
                // productInstance, so the deleted product leaves the scene.
                productNode.children.removeAll { it.productInfo.productInstance.equals(ProductDetailViewManager.originalNode!!.productInfo.productInstance) }
            }

            val originalNode = ProductDetailViewManager.originalNode!!
            val productInfo = originalNode.productInfo
            val gson = Gson()
            val productAnalytics = ProductAnalytics(productInfo.name, productInfo.sku, productInfo.mxtProductID, ProductDetailViewManager.fragment!!.getPlacedProducts().size)
            var metric = gson.toJson(productAnalytics)
            MXT3DCloudFragment.PostAnalyticsEvent("AR", "Product Detail", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Delete", metric)
        }

        // This runs in both branches straight away, so the fragment is told before the scheduled
        // animations finish.
        ProductDetailViewManager.fragment!!.OnProductDetailClose()
    }

    override fun onTransitionResume(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionStart(transition: Transition) {}
}
