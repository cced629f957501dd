/*
 * Caches product-material records built from native VirtualProductMaterial objects in one map held
 * in the companion object, so every caller shares it.
 * LoadProductMaterialFromVirtualProductMaterial checks the map first, then has MXTMaterial load
 * the material; on success it copies the native identifiers into a new record, stores it and
 * returns it. The getKey overloads build the same kind of space-separated key from either a native
 * object or a stored record. ClearMXTProductMaterialMaps empties the cache, so later loads go
 * through MXTMaterial again.
 */
package com.branotor.cloud.rendering

import com.branotor.VisualCommerceCPP.Material
import com.branotor.VisualCommerceCPP.VirtualProductMaterial
import com.branotor.cloud.logging.MXTLogging

internal class MXTProductMaterial {

    internal var MaterialIndex : Byte = 0
    internal var MeshIndex : Byte = 0

    internal var ID: Int = -1
    internal var GroupID: String = ""

    internal var MXTMaterialVCN: String = ""

    //
    // ProductMaterial Map
    //
    companion object {
        /**
         * Keyed by getKey strings; stays filled until ClearMXTProductMaterialMaps is called.
         */
        internal val PRODUCTMATERIAL_MAP = hashMapOf<String, MXTProductMaterial>()

         /**
         * Clears the products product material map
         *
         */
        internal fun ClearMXTProductMaterialMaps() {
            PRODUCTMATERIAL_MAP.clear()
        }

        internal fun LoadProductMaterialFromVirtualProductMaterial(
            virtualProductMaterial: VirtualProductMaterial
            , materialAssetOverride: Material?
            , useColor: Boolean = false
        ): MXTProductMaterial? {
            // A cached entry is reused only when no override is given, because an override changes
            // which material is loaded.
            if (PRODUCTMATERIAL_MAP.containsKey(getKey(virtualProductMaterial)) && materialAssetOverride == null) {
                return PRODUCTMATERIAL_MAP[getKey(virtualProductMaterial)]
            }
            // Override lookups use the two VCNs joined with no separator, e.g. "ab" + "cd" gives
            // "abcd".
            if (materialAssetOverride != null && PRODUCTMATERIAL_MAP.containsKey(virtualProductMaterial.material.asset.dataAsset.vcn + materialAssetOverride.asset.dataAsset.vcn)) {
                return PRODUCTMATERIAL_MAP[virtualProductMaterial.material.asset.dataAsset.vcn + materialAssetOverride.asset.dataAsset.vcn]
            }

            val MXTMaterialVCN: String? = MXTMaterial.LoadMaterialFromVirtualProductMaterial(virtualProductMaterial, materialAssetOverride, useColor)
            // A null or empty VCN means loading failed: nothing is cached and null is returned.
            if (MXTMaterialVCN != null && MXTMaterialVCN.isNotEmpty()) {
                val pm = MXTProductMaterial()
                pm.ID = virtualProductMaterial.dataVirtualProductMaterial.id
                pm.GroupID = virtualProductMaterial.dataVirtualProductMaterial.groupId
                pm.MaterialIndex = virtualProductMaterial.dataVirtualProductMaterial.materialIndex
                pm.MeshIndex = virtualProductMaterial.dataVirtualProductMaterial.meshIndex

                pm.MXTMaterialVCN = MXTMaterialVCN

                MXTLogging.WrappedLogPrintln("MATERIAL id " + virtualProductMaterial.dataVirtualProductMaterial.id)
                MXTLogging.WrappedLogPrintln("MATERIAL group id " + virtualProductMaterial.dataVirtualProductMaterial.groupId)
                MXTLogging.WrappedLogPrintln("MATERIAL mat index " + virtualProductMaterial.dataVirtualProductMaterial.materialIndex)
                MXTLogging.WrappedLogPrintln("MATERIAL mesh index " + virtualProductMaterial.dataVirtualProductMaterial.meshIndex)
                // Stored under the key built from the record, whose last field is the loaded
                // material VCN, not the virtualProductVcn used by the lookup above.
                PRODUCTMATERIAL_MAP[getKey(pm)] = pm
                return pm
            }
            return null

        }

        /**
         * Bytes print as decimal numbers, e.g. id 12, mesh 0, material 3, VCN "x" gives "12 0 3
         * x".
         */
        fun getKey(id: Int, meshIndex: Byte, materialIndex: Byte, materialVcn: String): String {
            return "" + id + " " + meshIndex + " " + materialIndex + " " + materialVcn
        }

        fun getKey(productMaterial: VirtualProductMaterial): String {
            val key = getKey(
                productMaterial.dataVirtualProductMaterial.id
                , productMaterial.dataVirtualProductMaterial.meshIndex
                , productMaterial.dataVirtualProductMaterial.materialIndex
                , productMaterial.dataVirtualProductMaterial.virtualProductVcn
            )
            return key
        }

        fun getKey(productMaterial: MXTProductMaterial): String {
            val key = getKey(
                productMaterial.ID
                , productMaterial.MeshIndex
                , productMaterial.MaterialIndex
                , productMaterial.MXTMaterialVCN
            )
            return key
        }
    }
}
