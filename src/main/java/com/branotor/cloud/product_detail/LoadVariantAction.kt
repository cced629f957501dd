/*
 * Loads the product given at construction; the invoke argument only goes to the completion, which
 * reports it on failure.
 */
package com.branotor.cloud.product_detail

import com.branotor.cloud.product.MXTProduct

internal class LoadVariantAction(private val product: MXTProduct): (MXTProduct) -> Unit {
    override fun invoke(mxtProduct: MXTProduct) {
        ProductDetailViewManager.fragment!!.LoadProduct(product, LoadVariantCompletion(mxtProduct))
    }
}
