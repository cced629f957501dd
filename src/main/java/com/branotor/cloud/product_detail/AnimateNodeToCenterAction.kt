/*
 * Deferred action that applies ProductDetailViewManager's new camera pose when invoked.
 */
package com.branotor.cloud.product_detail

internal object AnimateNodeToCenterAction: () -> Unit {
    override fun invoke() {
        ProductDetailViewManager.setNewCameraPose()
    }
}
