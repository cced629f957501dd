/*
 * Final step of the animated exit: it reattaches hidden nodes to their parents, empties
 * hiddenNodes, marks the exit complete and turns shadows back on.
 */
package com.branotor.cloud.product_detail

internal object ExitRestoreHiddenNodes : () -> Unit {
    override fun invoke() {
        for (node in ProductDetailViewManager.hiddenNodes) {
            // The contains check stops a node that is already attached from being added twice.
            if (node.parent != null && !(node.parent!!.children.contains(node))) {
                node.parent?.children?.add(node)
            }
        }
        ProductDetailViewManager.hiddenNodes.clear()
        ProductDetailViewManager.exitAnimationComplete = true
        ProductDetailViewManager.mxt_GLSurface?.renderShadow = true
        ProductDetailViewManager.originalNode!!.showShadow = true
    }
}
