/*
 * Animates originalNode back to its refreshed recorded position and rotation over 30 frames with
 * its shadow off, then runs ExitRestoreHiddenNodes.
 */
package com.branotor.cloud.product_detail

internal object ExitPositionOriginalNode : () -> Unit {
    override fun invoke() {
        ProductDetailViewManager.updateOriginalNodePosition()
        ProductDetailViewManager.originalNode!!.showShadow = false
        NodeAnimationManager.animateNodeToPoint(ProductDetailViewManager.originalNode!!, ProductDetailViewManager.originalNodePosition, ProductDetailViewManager.originalNodeRotation, 30, ExitRestoreHiddenNodes)
    }
}
