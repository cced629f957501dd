/*
 * Scheduled action that marks the product detail exit as finished.
 */
package com.branotor.cloud.product_detail

internal object ExitCompleteAction: () -> Unit {
    override fun invoke() {
        ProductDetailViewManager.exitAnimationComplete = true
    }
}
