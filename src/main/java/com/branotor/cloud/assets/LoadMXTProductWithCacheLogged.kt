/*
 * Logs the product id, then loads the assembly product list for the held product and the given
 * MXTProduct through MXTProductManager.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct

class LoadMXTProductWithCacheLogged (
    private val product: Product?,
    private val mxtProduct: MXTProduct,
){
    operator fun invoke(): List<Pair<String, MXTProduct?>>? {
        val pid = product?.dataProduct?.productId
        // This runs even when product is null, and Kotlin string concatenation then prints the id
        // as "null".
        MXTLogging.WrappedLogPrintln("LoadMXTProductWithCache " + pid)
        // A null product returns null without loading.
        return product?.let {
            MXTProductManager.loadAssemblyProductList(
                it,
                mxtProduct
            )
        }
    }
}
