/*
 * Builds a product from inline JSON through BinaryReader with two materials, a standard one with
 * pluginId 0 and one with pluginId 1. Each is loaded through MXTMaterial, and the uniform values
 * and shader variant tags are then checked. Loading returns a key that GetMaterialFromVCN
 * resolves; loading the same material again gives the same key and the same instance. The material
 * maps are cleared at the end so these materials are not found by key in later tests.
 */
package com.branotor.cloud.rendering

import com.branotor.VisualCommerceCPP.BinaryReader
import glm_.vec4.Vec4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MXTMaterialTest {
    /**
     * Every material built here has product tiling (2, 1) with offset 0.5 and material tiling (3,
     * 1). The standard material's main UV transform is therefore (2·3, 1·1, 0.5, 0) = (6, 1, 0.5,
     * 0).
     */
    private fun material(vcn: String, pluginId: Int, vararg properties: Pair<String, String>) = """
        {"dataVirtualProductMaterial": {"pluginId": $pluginId, "scaleX": 2, "scaleY": 1, "offsetX": 0.5},
         "material": {"asset": {"dataAsset": {"vcn": "$vcn"}}, "dataMaterial": {"vcn": "$vcn", "scaleX": 3, "scaleY": 1},
          "materialProperties": [${properties.joinToString { "{\"name\": \"${it.first}\", \"nameValue\": \"${it.second}\"}" }}]}}"""

    @Test
    fun standardShaderPropertiesBecomeUniformValuesAndVariantTags() {
        val product = BinaryReader.loadBinaryFileData("""{"dataProduct": {"productId": "P1"}, "virtualProduct": {"virtualProductMaterials": [
            ${material("GLASS", 0, "_Mode" to "2", "_Color" to "FF800040", "_Cutoff" to "0.5", "_EmissionColor" to "00FF00FF", "_Metallic" to "0.25")},
            ${material("FABRIC", 1, "_Mode" to "1", "_Cutoff" to "0.5", "_OcclusionStrength" to "0.3", "_EmissionColor" to "00FF00FF")}]}}""".toByteArray())!!
        val (glassMaterial, fabricMaterial) = product.virtualProduct.virtualProductMaterials

        val glassKey = MXTMaterial.LoadMaterialFromVirtualProductMaterial(glassMaterial, null)
        val glass = MXTMaterial.GetMaterialFromVCN(glassKey)!!
        // _Mode 2 gives RenderMode 2 and the _ALPHA_BLEND tag; _Mode 1 on the fabric gives
        // _ALPHA_TEST below.
        assertEquals(2f, glass.RenderMode)
        assertEquals(setOf("_ALPHA_BLEND"), glass.m_ShaderVariantTags)
        // The colour string is read as RGBA bytes 255, 128, 0, 64, each divided by 255.
        assertEquals(Vec4(1f, 128 / 255f, 0f, 64 / 255f), glass._Color_v)
        assertEquals(Vec4(0f, 1f, 0f, 1f), glass._EmissionColor_v)
        assertEquals(0.5f, glass._Cutoff_v)
        assertEquals(0.25f, glass._Metallic_v)
        // the product's tiling times the material's, and the offsets added
        assertEquals(Vec4(6f, 1f, 0.5f, 0f), glass.u_MainUVTransform_v)
        // loaded once: the same material for the same key
        assertEquals(glassKey, MXTMaterial.LoadMaterialFromVirtualProductMaterial(glassMaterial, null))
        assertSame(glass, MXTMaterial.GetMaterialFromVCN(glassKey))

        // a plugin material takes its cutoff, occlusion and emission from the mesh's material and tiles its own maps as details
        val fabric = MXTMaterial.GetMaterialFromVCN(MXTMaterial.LoadMaterialFromVirtualProductMaterial(fabricMaterial, null))!!
        // The fabric's given cutoff 0.5, occlusion 0.3 and green emission are not used; the checks
        // below expect 0, 1 and opaque black. Its main transform stays (1, 1, 0, 0) while the
        // combined tiling moves to the detail transform, which is read from the second UV set.
        assertEquals(setOf("_ALPHA_TEST"), fabric.m_ShaderVariantTags)
        assertEquals(0f, fabric._Cutoff_v)
        assertEquals(1f, fabric._OcclusionStrength_v)
        assertEquals(Vec4(0f, 0f, 0f, 1f), fabric._EmissionColor_v)
        assertEquals(1f, fabric.u_DetailUseUV2_v)
        assertEquals(Vec4(6f, 1f, 0.5f, 0f), fabric.u_DetailUVTransform_v)
        assertEquals(Vec4(1f, 1f, 0f, 0f), fabric.u_MainUVTransform_v)
        MXTMaterial.ClearMXTMaterialMaps()
    }
}
