/*
 * A suspending call that loads mesh material for the pair's string key through MXTProductManager.
 */
package com.branotor.cloud.assets

import com.branotor.cloud.product.MXTProduct

class LoadMXTProductMeshMaterial (
    private val pid: Pair<String, MXTProduct?>,
){
    suspend operator fun invoke(): Boolean? =
        MXTProductManager.LoadProductMeshMaterial(
            pid.first
        )
}
