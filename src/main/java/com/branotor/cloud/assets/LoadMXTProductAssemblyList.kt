/*
 * Invoking the object loads the assembly product list for the held product through
 * MXTProductManager.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.product.MXTProduct

class LoadMXTProductAssemblyList (
    private val product: Product?,
    private val pid: Pair<String, MXTProduct?>,
){
    operator fun invoke(): List<Pair<String, MXTProduct?>>? {
        // A null product skips the load and returns null; only the pair's MXTProduct is passed on.
        return product?.let {
            MXTProductManager.loadAssemblyProductList(
                it,
                pid.second
            )
        }
    }
}
