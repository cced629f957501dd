/*
 * Suspends while MXTTexture.LoadMXTTexture loads the asset variant's texture, which may be null.
 */
package com.branotor.cloud.assets

import com.branotor.cloud.rendering.MXTTexture

suspend fun loadProductMeshMaterialTexture(assetvariant: String): MXTTexture? {
    return MXTTexture.LoadMXTTexture(assetvariant)
}
