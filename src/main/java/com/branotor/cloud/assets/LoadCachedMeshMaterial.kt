/*
 * Loads a product's mesh material by its ID for loadMXTProduct's first load job.
 */
package com.branotor.cloud.assets

import com.branotor.cloud.product.MXTProduct

internal suspend fun loadCachedMeshMaterial(mxtProduct: MXTProduct): Boolean? {
    // A null ID throws NullPointerException here.
    val mxtProductID = mxtProduct.mxtProductID!!
    return MXTProductManager.LoadProductMeshMaterial(mxtProductID)
}
