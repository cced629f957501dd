/*
 * Loads the textures needed to show a product's mesh. It fetches the product binary by pid and
 * loads the mesh from the first variant whose id ends in ".vc" (any case). It then collects
 * texture ids from that mesh's default material and from every virtual product material, and loads
 * them all concurrently. Returns null if the binary, the mesh or any texture load fails; otherwise
 * it returns true only when a ".vc" variant was found.
 */
package com.branotor.cloud.assets

import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.rendering.MXTTexture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadProductMeshMaterial(pid: String): Boolean? {
    MXTLogging.WrappedLogPrintln("LoadProductMeshMaterial pid $pid")

    val productData = MXTBinaryManager.GetMXTProductBinary(pid) ?: return null

    val mxtTextureIds = arrayListOf<String>()

    var setMeshAsset = false

    productData.virtualProduct?.mesh?.asset?.variants?.let {
        it.firstOrNull { variant ->
            variant.id.endsWith(".vc", true)
        }?.let { dataVariant ->
            setMeshAsset = true

            val meshObject = MXTMeshManager.LoadMXTMeshObject(dataVariant.id) ?: return null

            //load the default mesh material first for the default mesh
            productData.virtualProduct.mesh.material?.materialTextures?.forEach {
                // A texture whose variants yield no id is skipped instead of failing the whole
                // load.
                mxtTextureIds.add(MXTTexture.GetTextureID(it.texture.asset.variants) ?: return@forEach)
            }
        }
    }

    // Without virtualProductMaterials only the default mesh textures collected above are
    // loaded.
    productData.virtualProduct?.virtualProductMaterials?.forEach {
        it.material.materialTextures.forEach { materialTexture ->
            mxtTextureIds.add(MXTTexture.GetTextureID(materialTexture.texture.asset.variants) ?: return@forEach)
        }
    }

    if (mxtTextureIds.size > 0) {
        val deferredList = mxtTextureIds.map {
            async(start = CoroutineStart.LAZY) {
                loadProductMeshMaterialTexture(it)
            }
        }

        // All loads start before the first await, so they run side by side. The first null result
        // returns null at once, and the other started loads keep running in the caller's scope.
        deferredList.forEach {
            it.start()
        }

        deferredList.forEach {
            it.await() ?: return null
        }
    }

    return setMeshAsset
}
