/*
 * Callback that opens the product detail view for the node it was constructed with.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.rendering.MXTNode

internal class MXT3DCloudFragmentShowProductDetail1(private val node:MXTNode) : () -> Unit {
    override fun invoke() {
        com.branotor.cloud.product_detail.ProductDetailViewManager.enterProductDetail(node)
    }
}
