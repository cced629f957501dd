/*
 * Builds and caches descriptions of GPU materials from product material data, then drives the
 * OpenGL ES 3.0 state for drawing with them. LoadMaterialFromVirtualProductMaterial reads named
 * properties into uniform values, texture names and a set of shader variant tags. It stores the
 * result in the shared MATERIAL_MAP under a key string and returns that key, and
 * GetMaterialFromVCN fetches the material later by that key. At draw time InitMaterialDrawState
 * lazily builds the shader variant for the tags, uploads matrices, uniforms and textures to fixed
 * texture units, and sets blend state by render mode; DeInitMaterialDrawState resets that state
 * after each successful Init. GetMXTShaderAttribArrayPointers passes the attribute locations found
 * during Init to the mesh renderer.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import com.branotor.cloud.logging.MXTLogging
import glm_.vec3.Vec3
import glm_.vec4.Vec4
import kotlin.random.Random

/**
 * One instance exists per cache key. It holds the values parsed at load time (the _v and _n
 * fields) and also the GL locations and texture handles filled in while drawing. Every draw that
 * looks up the same key therefore reuses the same instance and its resolved texture handles.
 */
class MXTMaterial {
    companion object {
        /**
         * Process-wide cache keyed by the string that LoadMaterialFromVirtualProductMaterial
         * returns. A key already present here is never rebuilt until ClearMXTMaterialMaps empties
         * the map.
         */
        internal val MATERIAL_MAP = HashMap<String, MXTMaterial>()
        /**
         * Drops every cached material. Later loads make new instances, so shader handles and
         * texture handles start again from their initial values of 0 and -1.
         */
        internal fun ClearMXTMaterialMaps() {
            MATERIAL_MAP.clear()
        }

        /**
         * Returns null when the key was never loaded or when the map has been cleared since it was
         * loaded.
         */
        internal fun GetMaterialFromVCN(vcn: String) : MXTMaterial? {
            return MATERIAL_MAP.get(vcn)
        }

        /**
         * Parses one product material into a cached MXTMaterial and returns its key. In plugin
         * mode (pluginId above 0, or pbrGlow set) the product material's main textures become
         * detail layers, and main-surface maps, occlusion, emission and cutoff come from
         * meshMaterial. Otherwise every value comes from the product material. Texture properties
         * hold a vcn that is matched against the material's texture entries and resolved through
         * MXTTexture.
         */
        internal fun LoadMaterialFromVirtualProductMaterial(virtualProductMaterial : com.branotor.VisualCommerceCPP.VirtualProductMaterial, meshMaterial : com.branotor.VisualCommerceCPP.Material?, pbrGlow : Boolean = false) : String
        {
            MXTLogging.WrappedLogPrintln("Main Material  " + virtualProductMaterial.material.asset.dataAsset.vcn +  " Mesh Material" + meshMaterial?.asset?.dataAsset?.vcn)
            // usingPlugin decides three things: the shape of the key, which properties the first
            // loop skips, and which of the two UV-transform branches below runs.
            val usingPlugin = virtualProductMaterial.dataVirtualProductMaterial.pluginId > 0 || pbrGlow
            // Example: a plugin material with vcn "P" on a mesh whose material vcn is "M" gets the
            // key "PM". The same product material on two meshes with different materials therefore
            // yields two separate entries. In plugin mode with meshMaterial null, the key is just
            // "P".
            val vcn = if (usingPlugin && meshMaterial != null) { virtualProductMaterial.material.asset.dataAsset.vcn + meshMaterial.asset.dataAsset.vcn } else { virtualProductMaterial.material.asset.dataAsset.vcn.toString() }
            // On a hit the cached instance is left unchanged. A later call that maps to the same
            // key but has different mesh material properties does not alter it.
            if (MATERIAL_MAP.containsKey(vcn)) { return vcn }
            val mat = MXTMaterial()
            mat.MaterialVCN = vcn
            mat.PluginID = virtualProductMaterial.dataVirtualProductMaterial.pluginId
            MXTLogging.WrappedLogPrintln("PLUGIN ID " + mat.PluginID)
            MXTLogging.WrappedLogPrintln("MATERIAL mat vcn " + mat.MaterialVCN)
            // Properties are applied in list order, so a name that appears twice keeps its last
            // value. Names the when does not list are ignored.
            for (p in virtualProductMaterial.material.materialProperties) {
                // Numeric values go through toFloat, which throws NumberFormatException on text
                // that is not a number. Such an exception leaves this call before anything is
                // cached.
                when(p.name) {
                    "_Mode" ->
                    {  mat.RenderMode = p.nameValue.toFloat()  }

                    "_Color" ->
                    {
                        // _Color is read as eight hex digits, two per channel in the order red,
                        // green, blue, alpha, each divided by 255. For example "FF800040" gives
                        // (1.0, 0.502, 0.0, 0.251). A string shorter than eight characters throws
                        // from substring, and a non-hex pair throws from toInt(16).
                        val r = p.nameValue.substring(0, 2).toInt(16) / 255.0f
                        val g = p.nameValue.substring(2, 4).toInt(16) / 255.0f
                        val b = p.nameValue.substring(4, 6).toInt(16) / 255.0f
                        val a = p.nameValue.substring(6, 8).toInt(16) / 255.0f
                        mat._Color_v = Vec4(r, g, b, a)
                    }
                    "_Glossiness" ->
                    {   mat._Glossiness_v = p.nameValue.toFloat()   }

                    "_GlossMapScale" ->
                    {   mat._GlossMapScale_v = p.nameValue.toFloat()   }

                    "_Metallic" ->
                    {   mat._Metallic_v = p.nameValue.toFloat()   }

                    "_MSecondTileset" ->
                    {   mat._MSecondTileset_v = p.nameValue.toFloat()  }

                    "_BumpScale" ->
                    {   mat._BumpScale_v = p.nameValue.toFloat()   }

                    "_OcclusionStrength" ->
                    {   if (usingPlugin) {                          } else {                              mat._OcclusionStrength_v = p.nameValue.toFloat()                                    }
                    }

                    "_AOSecondTileset" ->
                    {   mat._AOSecondTileset_v = p.nameValue.toFloat()  }

                    "_EmissionColor" ->
                    {
                        // In plugin mode the emission color is skipped here and taken from
                        // meshMaterial further down.
                        if (usingPlugin) {
                        } else {
                            val r = p.nameValue.substring(0, 2).toInt(16) / 255.0f
                            val g = p.nameValue.substring(2, 4).toInt(16) / 255.0f
                            val b = p.nameValue.substring(4, 6).toInt(16) / 255.0f
                            val a = p.nameValue.substring(6, 8).toInt(16) / 255.0f
                            mat._EmissionColor_v = Vec4(r, g, b, a)
                        }
                    }

                    "_Cutoff" ->
                    {
                        // In plugin mode the cutoff is skipped here as well; the mesh material's
                        // _Cutoff supplies it below.
                        if (usingPlugin) {
                        } else {
                            mat._Cutoff_v = p.nameValue.toFloat()
                        }
                    }

                    "_MainTex" ->
                    {
                        // The property value is a texture vcn, and the first texture entry with
                        // that vcn is used. The stored name is the TextureVCN of the resolved
                        // MXTTexture, not the property value. The tag is added only when all three
                        // lookups succeed, so an unresolved texture leaves its map out of the
                        // shader variant.
                        val vcn = p.nameValue
                        val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                        if (td != null) {
                            val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                            if (textureId != null) {
                                val texture = MXTTexture.GetMXTTexture(textureId)
                                if (texture != null) {
                                    mat._MainTex_n = texture.TextureVCN
                                    mat.m_ShaderVariantTags.add("_ALBEDO_MAP")
                                }
                            }
                        }
                    }

                    "_BumpMap" ->
                    {
                        // Same lookup pattern as _MainTex. In plugin mode the result is moved to
                        // the detail normal slot after the loop.
                        val vcn = p.nameValue
                        val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                        if (td != null) {
                            val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                            if (textureId != null) {
                                val texture = MXTTexture.GetMXTTexture(textureId)
                                if (texture != null) {
                                    mat._BumpMap_n = texture.TextureVCN
                                    mat.m_ShaderVariantTags.add("_NORMAL_MAP")
                                }
                            }
                        }
                    }

                    "_MetallicGlossMap" ->
                    {
                        // The metallic gloss map is kept in both modes, and its tag later
                        // overrides _Metallic_v and _Glossiness_v.
                        val vcn = p.nameValue
                        val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                        if (td != null) {
                            val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                            if (textureId != null) {
                                val texture = MXTTexture.GetMXTTexture(textureId)
                                if (texture != null) {
                                    mat._MetallicGlossMap_n = texture.TextureVCN
                                    mat.m_ShaderVariantTags.add("_METALLIC_GLOSS_MAP")
                                }
                            }
                        }
                    }

                    "_OcclusionMap" ->
                    {
                        // In plugin mode occlusion is skipped here; only the mesh material's
                        // _OcclusionMap can set it.
                        if (usingPlugin) {
                        } else {
                            val vcn = p.nameValue
                            val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                            if (td != null) {
                                val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                if (textureId != null) {
                                    val texture = MXTTexture.GetMXTTexture(textureId)
                                    if (texture != null) {
                                        mat._OcclusionMap_n = texture.TextureVCN
                                        mat.m_ShaderVariantTags.add("_OCCLUSION_MAP")
                                    }
                                }
                            }
                        }
                    }

                    "_EmissionMap" ->
                    {
                        // In plugin mode the emission map is skipped here; the mesh material's
                        // _EmissionMap supplies it below.
                        if (usingPlugin) {
                        } else {
                            val vcn = p.nameValue
                            val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                            if (td != null) {
                                val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                if (textureId != null) {
                                    val texture = MXTTexture.GetMXTTexture(textureId)
                                    if (texture != null) {
                                        mat._EmissionMap_n = texture.TextureVCN
                                        mat.m_ShaderVariantTags.add("_EMISSION_MAP")
                                    }
                                }
                            }
                        }
                    }

                    "_DetailAlbedoMap" ->
                    {
                        // In plugin mode the product's own detail maps are ignored, because its
                        // main maps are moved into the detail slots below.
                        if (usingPlugin) {
                        } else {
                            val vcn = p.nameValue
                            val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                            if (td != null) {
                                val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                if (textureId != null) {
                                    val texture = MXTTexture.GetMXTTexture(textureId)
                                    if (texture != null) {
                                        mat._DetailAlbedoMap_n = texture.TextureVCN
                                        mat.m_ShaderVariantTags.add("_DETAIL_ALBEDO")
                                    }
                                }
                            }
                        }
                    }

                    "_DetailNormalMap" ->
                    {
                        // In plugin mode this is skipped for the same reason; the product's
                        // _BumpMap becomes the detail normal instead.
                        if (usingPlugin) {
                        } else {
                            val vcn = p.nameValue
                            val td = virtualProductMaterial.material.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                            if (td != null) {
                                val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                if (textureId != null) {
                                    val texture = MXTTexture.GetMXTTexture(textureId)
                                    if (texture != null) {
                                        mat._DetailNormalMap_n = texture.TextureVCN
                                        mat.m_ShaderVariantTags.add("_DETAIL_NORMAL")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // RenderMode values 1, 2 and 3 each add one alpha tag. A value of 0, or any other
            // value, adds none. InitMaterialDrawState changes GL blend state only for 2 and 3.
            if (mat.RenderMode == 1.0f)
            {
                mat.m_ShaderVariantTags.add("_ALPHA_TEST")
            }
            else if (mat.RenderMode == 2.0f)
            {
                mat.m_ShaderVariantTags.add("_ALPHA_BLEND")
            }
            else if (mat.RenderMode == 3.0f)
            {
                mat.m_ShaderVariantTags.add("_ALPHA_PREMULTIPLY")
            }

            // This runs after the loop, so it wins regardless of property order. With a metallic
            // gloss texture, _Metallic_v becomes 1.0 and _Glossiness_v takes _GlossMapScale_v; for
            // example, a _GlossMapScale of 0.8 replaces a _Glossiness of 0.3.
            if (mat.m_ShaderVariantTags.contains("_METALLIC_GLOSS_MAP")) {
                mat._Metallic_v = 1.0f;
                mat._Glossiness_v = mat._GlossMapScale_v;
            }

            if (usingPlugin)
            {
                // Plugin mode fixes these values whatever the properties said. This is the only
                // place in this file that sets u_DetailUseUV2_v to anything other than its default
                // of 0.
                mat._AOSecondTileset_v = 0.0f
                mat._MSecondTileset_v = 1.0f
                mat._BumpScale_v = 1.0f
                mat._DetailBumpScale_v = 1.0f
                mat.u_DetailUseUV2_v = 1.0f
                // Detail tiling multiplies the product scale by the material scale, and the
                // offsets add. For example, scaleX values of 2.0 and 1.5 give 3.0, and offsetX
                // values of 0.1 and 0.25 give 0.35.
                mat.u_DetailUVTransform_v.x = virtualProductMaterial.dataVirtualProductMaterial.scaleX * virtualProductMaterial.material.dataMaterial.scaleX
                mat.u_DetailUVTransform_v.y = virtualProductMaterial.dataVirtualProductMaterial.scaleY * virtualProductMaterial.material.dataMaterial.scaleY
                if (mat.PluginID > 1) {
                    // For PluginID above 1 the detail offsets are random values in [0, 1), chosen
                    // once when the material is built. Because the result is cached they stay
                    // fixed until the map is cleared, and each rebuild picks new ones.
                    mat.u_DetailUVTransform_v.z = Random.nextFloat()
                    mat.u_DetailUVTransform_v.w = Random.nextFloat()
                } else {
                    mat.u_DetailUVTransform_v.z = virtualProductMaterial.dataVirtualProductMaterial.offsetX + virtualProductMaterial.material.dataMaterial.offsetX
                    mat.u_DetailUVTransform_v.w = virtualProductMaterial.dataVirtualProductMaterial.offsetY + virtualProductMaterial.material.dataMaterial.offsetY
                }

                // The product's normal map becomes the detail normal map, and the main normal slot
                // is emptied so the mesh material's _BumpMap below can fill it.
                if (mat.m_ShaderVariantTags.contains("_NORMAL_MAP"))
                {
                    mat.m_ShaderVariantTags.remove("_NORMAL_MAP")
                    mat.m_ShaderVariantTags.add("_DETAIL_NORMAL")
                    mat._DetailNormalMap_n = mat._BumpMap_n
                    mat._BumpMap_n = ""
                    mat._DetailBumpScale_v = 1.0f
                }

                // Likewise the product's albedo becomes the detail albedo and is tagged
                // _DETAILBLEND_MULTIPLY. The main albedo slot is emptied for the mesh material.
                // For any non-zero render mode _DetailAlpha_v is set to 1.0; otherwise it stays 0.
                if (mat.m_ShaderVariantTags.contains("_ALBEDO_MAP"))
                {
                    mat.m_ShaderVariantTags.remove("_ALBEDO_MAP")
                    mat.m_ShaderVariantTags.add("_DETAIL_ALBEDO")
                    mat._DetailAlbedoMap_n = mat._MainTex_n
                    mat._MainTex_n = ""
                    if(mat.RenderMode != 0.0f) {
                        mat._DetailAlpha_v = 1.0f
                    }
                    mat.m_ShaderVariantTags.add("_DETAILBLEND_MULTIPLY")
                }
                // usingPlugin is always true inside this branch, so only the null check decides.
                // With meshMaterial null, the main-surface slots stay empty and untagged.
                if (usingPlugin && meshMaterial != null) {
                    for (p in meshMaterial.materialProperties) {
                        when(p.name)
                        {
                            "_OcclusionStrength" ->
                            {
                                // An occlusion strength of exactly 1.0 becomes 0.65 only when
                                // PluginID is below 1. Inside this branch that means the call came
                                // with pbrGlow set and a pluginId of 0 or less.
                                mat._OcclusionStrength_v = p.nameValue.toFloat()
                                if (mat.PluginID < 1 && mat._OcclusionStrength_v == 1.0f) {
                                    mat._OcclusionStrength_v = 0.65f
                                }
                            }
                            "_EmissionMap" ->
                            {
                                // Unlike the first loop, these cases add the tag before resolving
                                // the texture. If resolution fails the tag stays but the name
                                // remains empty, and InitMaterialDrawState then skips binding that
                                // slot.
                                mat.m_ShaderVariantTags.add("_EMISSION_MAP")
                                val vcn = p.nameValue
                                val td = meshMaterial.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                                if (td != null) {
                                    val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                    if (textureId != null) {
                                        val texture = MXTTexture.GetMXTTexture(textureId)
                                        if (texture != null) {
                                            mat._EmissionMap_n = texture.TextureVCN
                                        }
                                    }
                                }
                            }
                            "_EmissionColor" ->
                            {
                                // Uses the same eight-hex-digit RGBA layout as _Color, and the
                                // same exceptions apply on short or non-hex text.
                                val r = p.nameValue.substring(0, 2).toInt(16) / 255.0f
                                val g = p.nameValue.substring(2, 4).toInt(16) / 255.0f
                                val b = p.nameValue.substring(4, 6).toInt(16) / 255.0f
                                val a = p.nameValue.substring(6, 8).toInt(16) / 255.0f
                                mat._EmissionColor_v = Vec4(r, g, b, a)
                            }
                            "_Cutoff" ->
                            {
                                // This is the only place a plugin-mode material takes a cutoff
                                // value; otherwise _Cutoff_v stays 0.
                                mat._Cutoff_v = p.nameValue.toFloat()
                            }
                            "_MainTex" ->
                            {
                                // The tag is set first, as with _EmissionMap; _MainTex_n was
                                // emptied above, so it stays empty if the lookup fails.
                                mat.m_ShaderVariantTags.add("_ALBEDO_MAP")
                                val vcn = p.nameValue
                                val td = meshMaterial.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                                if (td != null) {
                                    val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                    if (textureId != null) {
                                        val texture = MXTTexture.GetMXTTexture(textureId)
                                        if (texture != null) {
                                            mat._MainTex_n = texture.TextureVCN
                                        }
                                    }
                                }
                            }
                            "_OcclusionMap" ->
                            {
                                // The occlusion tag also makes InitMaterialDrawState upload
                                // _OcclusionStrength_v and _AOSecondTileset_v, whose value here
                                // was fixed at 0.
                                mat.m_ShaderVariantTags.add("_OCCLUSION_MAP")
                                val vcn = p.nameValue
                                val td = meshMaterial.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                                if (td != null) {
                                    val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                    if (textureId != null) {
                                        val texture = MXTTexture.GetMXTTexture(textureId)
                                        if (texture != null) {
                                            mat._OcclusionMap_n = texture.TextureVCN
                                        }
                                    }
                                }
                            }
                            "_BumpMap" ->
                            {
                                // The main normal slot was cleared above, so only this mesh
                                // texture can fill it.
                                mat.m_ShaderVariantTags.add("_NORMAL_MAP")
                                val vcn = p.nameValue
                                val td = meshMaterial.materialTextures.firstOrNull { it.texture.asset.dataAsset.vcn == vcn }
                                if (td != null) {
                                    val textureId = MXTTexture.GetTextureID(td.texture.asset.variants)
                                    if (textureId != null) {
                                        val texture = MXTTexture.GetMXTTexture(textureId)
                                        if (texture != null) {
                                            mat._BumpMap_n = texture.TextureVCN
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a plugin, the main transform uses the plain scale and offset fields and
                // the detail transform uses the detail fields. Both follow the same
                // multiply-scales, add-offsets rule as the plugin branch.
                mat.u_MainUVTransform_v.x = virtualProductMaterial.dataVirtualProductMaterial.scaleX * virtualProductMaterial.material.dataMaterial.scaleX
                mat.u_MainUVTransform_v.y = virtualProductMaterial.dataVirtualProductMaterial.scaleY * virtualProductMaterial.material.dataMaterial.scaleY
                mat.u_MainUVTransform_v.z = virtualProductMaterial.dataVirtualProductMaterial.offsetX + virtualProductMaterial.material.dataMaterial.offsetX
                mat.u_MainUVTransform_v.w = virtualProductMaterial.dataVirtualProductMaterial.offsetY + virtualProductMaterial.material.dataMaterial.offsetY

                mat.u_DetailUVTransform_v.x = virtualProductMaterial.dataVirtualProductMaterial.detailScaleX * virtualProductMaterial.material.dataMaterial.detailScaleX
                mat.u_DetailUVTransform_v.y = virtualProductMaterial.dataVirtualProductMaterial.detailScaleY * virtualProductMaterial.material.dataMaterial.detailScaleY
                mat.u_DetailUVTransform_v.z = virtualProductMaterial.dataVirtualProductMaterial.detailOffsetX + virtualProductMaterial.material.dataMaterial.detailOffsetX
                mat.u_DetailUVTransform_v.w = virtualProductMaterial.dataVirtualProductMaterial.detailOffsetY + virtualProductMaterial.material.dataMaterial.detailOffsetY
            }

            // The final values are logged once per newly built material; cache hits return before
            // this point.
            MXTLogging.WrappedLogPrintln("_Mode " + mat.RenderMode)
            MXTLogging.WrappedLogPrintln("_Color " + mat._Color_v)
            MXTLogging.WrappedLogPrintln("_Glossiness " + mat._Glossiness_v)
            MXTLogging.WrappedLogPrintln("_GlossMapScale " + mat._GlossMapScale_v)
            MXTLogging.WrappedLogPrintln("_Metallic " + mat._Metallic_v)
            MXTLogging.WrappedLogPrintln("_MSecondTileset " + mat._MSecondTileset_v)
            MXTLogging.WrappedLogPrintln("_BumpScale " + mat._BumpScale_v)
            MXTLogging.WrappedLogPrintln("_OcclusionStrength " + mat._OcclusionStrength_v)
            MXTLogging.WrappedLogPrintln("_AOSecondTileset " + mat._AOSecondTileset_v)
            MXTLogging.WrappedLogPrintln("_EmissionColor " + mat._EmissionColor_v)
            MXTLogging.WrappedLogPrintln("_DetailAlpha " + mat._DetailAlpha_v)
            MXTLogging.WrappedLogPrintln("_DetailBumpScale " + mat._DetailBumpScale_v)
            MXTLogging.WrappedLogPrintln("_DetailUseUV2 " + mat.u_DetailUseUV2_v)
            MXTLogging.WrappedLogPrintln("_Cutoff " + mat._Cutoff_v)
            MXTLogging.WrappedLogPrintln("_MainTex " + mat._MainTex_n)
            MXTLogging.WrappedLogPrintln("_BumpMap " + mat._BumpMap_n)
            MXTLogging.WrappedLogPrintln("_OcclusionMap " + mat._OcclusionMap_n)
            MXTLogging.WrappedLogPrintln("_MetalicGlossMap " + mat._MetallicGlossMap_n)
            MXTLogging.WrappedLogPrintln("_EmissionMap " + mat._EmissionMap_n)
            MXTLogging.WrappedLogPrintln("_DetailAlbedoMap " + mat._DetailAlbedoMap_n)
            MXTLogging.WrappedLogPrintln("_DetailNormalMap " + mat._DetailNormalMap_n)
            for (v in mat.m_ShaderVariantTags) {
                MXTLogging.WrappedLogPrintln("SHADER DEFINE $v")
            }
            MXTLogging.WrappedLogPrintln("u_MainUVTransform_v " + mat.u_MainUVTransform_v)
            MXTLogging.WrappedLogPrintln("u_DetailUVTransform_v " + mat.u_DetailUVTransform_v)
            // The material is cached only after all parsing has succeeded, so an exception above
            // leaves no partial entry under the key.
            MATERIAL_MAP.put(vcn,mat)
            return vcn
        }
    }

    /**
     * Shader defines that select the shader variant. Being a set, repeated adds collapse into one
     * entry. The set must be final before the first draw, because CheckShader builds the variant
     * once and keeps its handle.
     */
    internal var m_ShaderVariantTags : MutableSet<String> = mutableSetOf()
    /**
     * A value of 0 means no program yet. CheckShader retries creation on every call while it stays
     * 0.
     */
    private var m_ShaderHandle : Int = 0
    /**
     * True when the error shader stands in. InitMaterialDrawState then uploads only the matrices.
     */
    private var m_ShaderUsingError : Boolean = false
    /**
     * Attribute locations are overwritten on every InitMaterialDrawState from the program in use.
     * glGetAttribLocation yields -1 for an attribute the program does not have.
     */
    internal var a_Position  = 0 //: Attribute Location
    internal var a_Normal = 0 //: Attribute Location
    internal var a_Tangent = 0 //: Attribute Location
    internal var a_UV = 0 //: Attribute Location
    internal var a_UV2 = 0 //: Attribute Location

    /**
     * Parsed from _Mode and compared exactly against the renderMode argument of
     * InitMaterialDrawState.
     */
    internal var RenderMode = 0.0f
    internal var PluginID : Int = 0
    internal var MaterialVCN  : String = ""
    /**
     * Each uniform location field holds the value from the last draw; InitMaterialDrawState looks
     * it up again on every call.
     */
    internal var u_VPMatrix = 0 //: Uniform Location
    internal var u_ModelMatrix = 0 //: Uniform Location
    internal var u_NormalMatrix = 0 //: Uniform Location
    internal var u_TangentMatrix = 0 //: Uniform Location
    internal var u_MainUVTransform = 0 //: Uniform Location
    /**
     * Per the load code, x and y hold the scale and z and w hold the offset; the default (1, 1, 0,
     * 0) leaves UVs unchanged.
     */
    internal var u_MainUVTransform_v = Vec4(1.0f,1.0f,0.0f,0.0f) //: Uniform Location Value
    internal var u_DetailUVTransform = 0 //: Uniform Location
    internal var u_DetailUVTransform_v  = Vec4(1.0f,1.0f,0.0f,0.0f) //: Uniform Location Value
    internal var u_DetailUseUV2 = 0 //: Uniform Location
    internal var u_DetailUseUV2_v = 0.0f //: Uniform Location Value
    internal var u_RevealerSettings = 0 //: Uniform Location
    /**
     * Only x and y are written in this file, and only at draw time.
     */
    internal var u_RevealerSettings_v  = Vec4(0.0f,0.0f,0.0f,0.0f) //: Uniform Location Value

    internal var _Color = 0 //: Uniform Location
    internal var _Color_v = Vec4(1.0f,1.0f,1.0f,1.0f) //: Uniform Location Value
    internal var _Metallic = 0 //: Uniform Location
    internal var _Metallic_v = 0.0f //: Uniform Location Value
    internal var _Glossiness = 0 //: Uniform Location
    internal var _Glossiness_v = 0.5f //: Uniform Location Value
    internal var _GlossMapScale_v = 0.5f //: Uniform Location Value
    internal var _BumpScale = 0 //: Uniform Location
    internal var _BumpScale_v = 1.0f //: Uniform Location Value
    internal var _OcclusionStrength = 0 //: Uniform Location
    internal var _OcclusionStrength_v = 1.0f //: Uniform Location Value
    internal var _AOSecondTileset = 0 //: Uniform Location
    internal var _AOSecondTileset_v = 0.0f //: Uniform Location Value
    internal var _EmissionColor = 0 //: Uniform Location
    internal var _EmissionColor_v = Vec4(0.0f,0.0f,0.0f,1.0f) //: Uniform Location Value
    internal var _DetailAlpha = 0 //: Uniform Location
    internal var _DetailAlpha_v = 0.0f //: Uniform Location Value
    internal var _DetailBumpScale = 0 //: Uniform Location
    internal var _DetailBumpScale_v = 0.0f //: Uniform Location Value
    internal var _Cutoff = 0 //: Uniform Location
    internal var _Cutoff_v = 0.0f //: Uniform Location Value
    internal var _MSecondTileset = 0 //: Uniform Location
    internal var _MSecondTileset_v = 0.0f //: Uniform Location Value

    internal var _MainTex = 0 //: Uniform Location
    internal var _MainTex_n = "" //: Texture VCN
    /**
     * Texture handle fields use -1 to mean not yet resolved. The first draw that finds a non-empty
     * name asks MXTTexture for the handle and keeps any result other than -1 for later draws.
     */
    internal var _MainTex_h = -1 //: Texture Handle
    internal var _BumpMap = 0 //: Uniform Location
    internal var _BumpMap_n = "" //: Texture VCN
    internal var _BumpMap_h = -1 //: Texture Handle
    internal var _MetallicGlossMap = 0 //: Uniform Location
    internal var _MetallicGlossMap_n = "" //: Texture VCN
    internal var _MetallicGlossMap_h = -1 //: Texture Handle
    internal var _OcclusionMap = 0 //: Uniform Location
    internal var _OcclusionMap_n = "" //: Texture VCN
    internal var _OcclusionMap_h = -1 //: Texture Handle
    internal var _EmissionMap = 0 //: Uniform Location
    internal var _EmissionMap_n = "" //: Texture VCN
    internal var _EmissionMap_h = -1 //: Texture Handle
    internal var _DetailAlbedoMap = 0 //: Uniform Location
    internal var _DetailAlbedoMap_n = "" //: Texture VCN
    internal var _DetailAlbedoMap_h = -1 //: Texture Handle
    internal var _DetailNormalMap = 0 //: Uniform Location
    internal var _DetailNormalMap_n = "" //: Texture VCN
    internal var _DetailNormalMap_h = -1 //: Texture Handle
    internal var u_EnvironmentMap = 0 //: Uniform Location
    /**
     * Despite its name, this holds the uniform location of u_EnvironmentMap and is set on each
     * draw. The cube map texture itself comes from MXTCubeMapLoader.
     */
    internal var u_EnvironmentMapHandle = -1 //: Uniform Location
    internal var u_lightColor = 0 //: Uniform Location
    /**
     * The light defaults last only until the first draw with a non-error shader, which replaces
     * them from MXTLightingSettings.
     */
    internal var u_lightColor_v = Vec3(0.95f, 0.95f, 0.95f) //: Uniform Location Value
    internal var u_lightDirection = 0 //: Uniform Location
    internal var u_lightDirection_v = Vec3(-0.39539, -0.95346, -0.48604) //: Uniform Location Value
    internal var u_lightDiffuseIntensity = 0 //: Uniform Location
    internal var u_lightDiffuseIntensity_v = 1.0f //: Uniform Location Value
    internal var u_lightSpecularIntensity = 0 //: Uniform Location
    internal var u_lightSpecularIntensity_v = 1.0f //: Uniform Location Value
    internal var u_CameraPos = 0 //: Uniform Location

    /**
     * Builds the standard variant for the current tags on first use, and falls back to the shared
     * error shader if that fails. It returns false only when both fail. A success is kept in
     * m_ShaderHandle, so later calls create nothing.
     */
    private fun CheckShader() : Boolean
    {
        if (m_ShaderHandle == 0) {
            // A nonzero result from CreateStandardShaderVariant counts as success, and the handle
            // is then fetched using the same tag set.
            if (MXTShader.CreateStandardShaderVariant(m_ShaderVariantTags) != 0) {
                MXTLogging.WrappedLogPrintln("Standard shader created")
                m_ShaderHandle = MXTShader.GetStandardShaderVariantHandle(m_ShaderVariantTags)
                m_ShaderUsingError = false
            } else {
                MXTLogging.WrappedLogPrintln("Standard shader not created")
                if (MXTShader.CreateDefaultErrorShader() != 0) {
                    MXTLogging.WrappedLogPrintln("Error shader created")
                    m_ShaderHandle = MXTShader.GetDefaultErrorShaderHandle()
                    m_ShaderUsingError = true
                } else {
                    MXTLogging.WrappedLogPrintln("Error shader not created")
                    m_ShaderHandle = 0
                }
            }
        }

        return m_ShaderHandle != 0
    }

    /**
     * Must run after InitMaterialDrawState, since the locations are only filled in there and are 0
     * before that. UV locations of -1 are left out, so the list holds 0, 1 or 2 entries with a_UV
     * first. Position, normal and tangent are passed as they are, including -1.
     */
    internal fun GetMXTShaderAttribArrayPointers() : MXTMeshRenderer.MXTShaderAttribArrayPointers {
        var UVs : ArrayList<Int> = arrayListOf()
        if (a_UV != -1)
            UVs.add(a_UV)
        if (a_UV2 != -1)
            UVs.add(a_UV2)
        return MXTMeshRenderer.MXTShaderAttribArrayPointers(a_Position,a_Normal,a_Tangent,UVs)
    }

    /**
     * Reverses InitMaterialDrawState: depth writes back on, blending and culling off for modes 2
     * and 3, units 0 to 6 unbound as 2D textures, unit 7 unbound as a cube map, and no program in
     * use. GL_TEXTURE7 is left as the active unit.
     */
    internal fun DeInitMaterialDrawState() {
        // The depth mask is reset unconditionally, which matches the glDepthMask(false) that Init
        // sets for modes 2 and 3.
        GLES30.glDepthMask(true)
        if (RenderMode == 2.0f || RenderMode == 3.0f){
            GLES30.glDisable(GLES30.GL_BLEND)
            GLES30.glDisable(GLES30.GL_CULL_FACE)
        }

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 1)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 2)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 3)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 4)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 5)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 6)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 7)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, 0)

        GLES30.glUseProgram(0)
    }

    /**
     * Prepares GL state to draw with this material and returns whether drawing may go ahead. When
     * shaderHandle is given, that program is used and CheckShader is skipped; when it is null, the
     * material's own lazily built program is used. It returns false before binding any program if
     * no program can be made or if renderMode differs from RenderMode. This lets a caller draw
     * materials in separate passes by mode.
     */
    internal fun InitMaterialDrawState(
            campos : Vec3,
            vpMatrixArray : FloatArray,
            mMatrixArray : FloatArray,
            nMatrixArray : FloatArray,
            tMatrixArray : FloatArray,
            renderMode : Float,
            shaderHandle : Int? ) : Boolean {
        if (shaderHandle == null) {
            if (!CheckShader()) {
                return false
            }
        }
        // Exact float comparison: for example, 2.0 only matches materials whose _Mode parsed to 2.
        if (renderMode != RenderMode) { return false }

        // When shaderHandle is null, m_ShaderHandle is nonzero here because CheckShader succeeded.
        val h = shaderHandle ?: m_ShaderHandle

        // Uniform uploads go to the program currently in use, so glUseProgram must come before the
        // location lookups and uploads.
        GLES30.glUseProgram(h)
        a_Position = GLES30.glGetAttribLocation(h, "a_Position")
        a_Normal = GLES30.glGetAttribLocation(h, "a_Normal")
        a_Tangent = GLES30.glGetAttribLocation(h, "a_Tangent")
        a_UV = GLES30.glGetAttribLocation(h, "a_UV")
        a_UV2 = GLES30.glGetAttribLocation(h, "a_UV2")

        u_VPMatrix = GLES30.glGetUniformLocation(h, "u_VPMatrix");
        // Each matrix array is sent as one 4x4 column-major matrix starting at index 0, so every
        // array needs at least 16 floats. A uniform the program lacks gives -1 and is skipped.
        if (u_VPMatrix != -1) { GLES30.glUniformMatrix4fv(u_VPMatrix, 1, false, vpMatrixArray, 0)}

        u_ModelMatrix = GLES30.glGetUniformLocation(h, "u_ModelMatrix");
        if (u_ModelMatrix != -1) { GLES30.glUniformMatrix4fv(u_ModelMatrix, 1, false, mMatrixArray, 0)}

        u_NormalMatrix = GLES30.glGetUniformLocation(h, "u_NormalMatrix");
        if (u_NormalMatrix != -1) { GLES30.glUniformMatrix4fv(u_NormalMatrix, 1, false, nMatrixArray, 0)}

        u_TangentMatrix = GLES30.glGetUniformLocation(h, "u_TangentMatrix");
        if (u_TangentMatrix != -1) { GLES30.glUniformMatrix4fv(u_TangentMatrix, 1, false, tMatrixArray, 0)}

        // The error shader gets only the four matrices. All material uniforms, textures and blend
        // changes are skipped, and the method still returns true below.
        if (!m_ShaderUsingError) {
            u_MainUVTransform = GLES30.glGetUniformLocation(h, "u_MainUVTransform")
            if (u_MainUVTransform != -1) { GLES30.glUniform4f(u_MainUVTransform, u_MainUVTransform_v.x, u_MainUVTransform_v.y, u_MainUVTransform_v.z, u_MainUVTransform_v.w) }

            u_DetailUVTransform = GLES30.glGetUniformLocation(h, "u_DetailUVTransform")
            if (u_DetailUVTransform != -1) { GLES30.glUniform4f(u_DetailUVTransform, u_DetailUVTransform_v.x, u_DetailUVTransform_v.y, u_DetailUVTransform_v.z, u_DetailUVTransform_v.w) }

            u_DetailUseUV2 = GLES30.glGetUniformLocation(h, "u_DetailUseUV2")
            if (u_DetailUseUV2 != -1) { GLES30.glUniform1f(u_DetailUseUV2, u_DetailUseUV2_v) }

            u_RevealerSettings = GLES30.glGetUniformLocation(h, "u_RevealerSettings")
            if (u_RevealerSettings != -1) {
                // y is pinned at -1000, and x is read from MXTProductRevealer on each draw. z and
                // w are sent as they stand.
                u_RevealerSettings_v.x = MXTProductRevealer.REVEALHEIGHT()
                u_RevealerSettings_v.y = -1000.0f
                GLES30.glUniform4f(u_RevealerSettings, u_RevealerSettings_v.x, u_RevealerSettings_v.y, u_RevealerSettings_v.z, u_RevealerSettings_v.w)
            }

            _Color = GLES30.glGetUniformLocation(h, "_Color")
            if (_Color != -1) { GLES30.glUniform4f(_Color, _Color_v.r, _Color_v.g, _Color_v.b, _Color_v.a) }

            _Metallic = GLES30.glGetUniformLocation(h, "_Metallic")
            if (_Metallic != -1) { GLES30.glUniform1f(_Metallic, _Metallic_v) }

            _Glossiness = GLES30.glGetUniformLocation(h, "_Glossiness")
            if (_Glossiness != -1) { GLES30.glUniform1f(_Glossiness, _Glossiness_v) }

            _BumpScale = GLES30.glGetUniformLocation(h, "_BumpScale")
            if (_BumpScale != -1) { GLES30.glUniform1f(_BumpScale, _BumpScale_v) }

            //Texture Slot = 0
            if (m_ShaderVariantTags.contains("_ALBEDO_MAP")) {
                // All texture blocks follow one pattern: the tag decides whether a slot is used,
                // an empty name skips it, and the handle is resolved on first need and kept. Units
                // are fixed per map (0 albedo, 1 normal, 2 occlusion, 3 metallic gloss, 4 detail
                // albedo, 5 detail normal, 6 emission, 7 environment), and DeInitMaterialDrawState
                // unbinds those same units.
                if (_MainTex_n.isNotEmpty()) {
                    if (_MainTex_h == -1) {
                        _MainTex_h = MXTTexture.GetTextureHandleFor(_MainTex_n)
                    }
                    if (_MainTex_h != -1) {
                        _MainTex = GLES30.glGetUniformLocation(h, "_MainTex")
                        if (_MainTex != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _MainTex_h)
                            GLES30.glUniform1i(_MainTex, 0)
                        }
                    }
                }
            }

            //Texture Slot = 1
            if (m_ShaderVariantTags.contains("_NORMAL_MAP")) {
                if (_BumpMap_n.isNotEmpty()) {
                    if (_BumpMap_h == -1) {
                        _BumpMap_h = MXTTexture.GetTextureHandleFor(_BumpMap_n)
                    }
                    if (_BumpMap_h != -1) {
                        _BumpMap = GLES30.glGetUniformLocation(h, "_BumpMap")
                        if (_BumpMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 1)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _BumpMap_h)
                            GLES30.glUniform1i(_BumpMap, 1)
                        }
                    }
                }
            }

            //Texture Slot = 6
            if (m_ShaderVariantTags.contains("_EMISSION_MAP")) {
                if (_EmissionMap_n.isNotEmpty()) {
                    if (_EmissionMap_h == -1) {
                        _EmissionMap_h = MXTTexture.GetTextureHandleFor(_EmissionMap_n)
                    }
                    if (_EmissionMap_h != -1) {
                        _EmissionMap = GLES30.glGetUniformLocation(h, "_EmissionMap")
                        if (_EmissionMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 6)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _EmissionMap_h)
                            GLES30.glUniform1i(_EmissionMap, 6)
                        }
                    }
                }
            }

            //Texture Slot = 4
            if (m_ShaderVariantTags.contains("_DETAIL_ALBEDO")) {
                if (_DetailAlbedoMap_n.isNotEmpty()) {
                    if (_DetailAlbedoMap_h == -1) {
                        _DetailAlbedoMap_h = MXTTexture.GetTextureHandleFor(_DetailAlbedoMap_n)
                    }
                    if (_DetailAlbedoMap_h != -1) {
                        _DetailAlbedoMap = GLES30.glGetUniformLocation(h, "_DetailAlbedoMap")
                        if (_DetailAlbedoMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 4)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _DetailAlbedoMap_h)
                            GLES30.glUniform1i(_DetailAlbedoMap, 4)
                        }
                    }
                }
            }

            //Texture Slot = 5
            if (m_ShaderVariantTags.contains("_DETAIL_NORMAL")) {
                if (_DetailNormalMap_n.isNotEmpty()) {
                    if (_DetailNormalMap_h == -1) {
                        _DetailNormalMap_h = MXTTexture.GetTextureHandleFor(_DetailNormalMap_n)
                    }
                    if (_DetailNormalMap_h != -1) {
                        _DetailNormalMap = GLES30.glGetUniformLocation(h, "_DetailNormalMap")
                        if (_DetailNormalMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 5)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _DetailNormalMap_h)
                            GLES30.glUniform1i(_DetailNormalMap, 5)
                        }
                    }
                }
            }

            //Texture Slot = 2
            if (m_ShaderVariantTags.contains("_OCCLUSION_MAP")) {
                // Occlusion strength and _AOSecondTileset are uploaded whenever the occlusion tag
                // is set, even if the texture itself then fails to resolve or bind.
                _OcclusionStrength = GLES30.glGetUniformLocation(h, "_OcclusionStrength")
                if (_OcclusionStrength != -1) { GLES30.glUniform1f(_OcclusionStrength, _OcclusionStrength_v) }

                _AOSecondTileset = GLES30.glGetUniformLocation(h, "_AOSecondTileset")
                if (_AOSecondTileset != -1) { GLES30.glUniform1f(_AOSecondTileset, _AOSecondTileset_v) }

                if (_OcclusionMap_n.isNotEmpty()) {
                    if (_OcclusionMap_h == -1) {
                        _OcclusionMap_h = MXTTexture.GetTextureHandleFor(_OcclusionMap_n)
                    }
                    if (_OcclusionMap_h != -1) {
                        _OcclusionMap = GLES30.glGetUniformLocation(h, "_OcclusionMap")
                        if (_OcclusionMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 2)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _OcclusionMap_h)
                            GLES30.glUniform1i(_OcclusionMap, 2)
                        }
                    }
                }
            }

            // Emission color and cutoff are sent regardless of tags, using their defaults of (0,
            // 0, 0, 1) and 0 when no property set them.
            _EmissionColor = GLES30.glGetUniformLocation(h, "_EmissionColor")
            if (_EmissionColor != -1) { GLES30.glUniform4f(_EmissionColor,_EmissionColor_v.r, _EmissionColor_v.g, _EmissionColor_v.b, _EmissionColor_v.a) }

            _Cutoff = GLES30.glGetUniformLocation(h, "_Cutoff")
            if (_Cutoff != -1) { GLES30.glUniform1f(_Cutoff, _Cutoff_v) }

            //Texture Slot = 3
            if (m_ShaderVariantTags.contains("_METALLIC_GLOSS_MAP")) {
                // Likewise, _MSecondTileset is uploaded whenever the metallic gloss tag is set.
                _MSecondTileset = GLES30.glGetUniformLocation(h, "_MSecondTileset")
                if (_MSecondTileset != -1) { GLES30.glUniform1f(_MSecondTileset, _MSecondTileset_v) }

                if (_MetallicGlossMap_n.isNotEmpty()) {
                    if (_MetallicGlossMap_h == -1) {
                        _MetallicGlossMap_h = MXTTexture.GetTextureHandleFor(_MetallicGlossMap_n)
                    }
                    if (_MetallicGlossMap_h != -1) {
                        _MetallicGlossMap = GLES30.glGetUniformLocation(h, "_MetallicGlossMap")
                        if (_MetallicGlossMap != -1) {
                            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 3)
                            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, _MetallicGlossMap_h)
                            GLES30.glUniform1i(_MetallicGlossMap, 3)
                        }
                    }
                }
            }

            _DetailAlpha = GLES30.glGetUniformLocation(h, "_DetailAlpha")
            if (_DetailAlpha != -1) { GLES30.glUniform1f(_DetailAlpha, _DetailAlpha_v) }

            _DetailBumpScale = GLES30.glGetUniformLocation(h, "_DetailBumpScale")
            if (_DetailBumpScale != -1) { GLES30.glUniform1f(_DetailBumpScale, _DetailBumpScale_v) }

            u_lightColor = GLES30.glGetUniformLocation(h, "u_lightColor")
            // Light values are copied from MXTLightingSettings before each upload, so changes to
            // those settings between frames reach the next draw.
            u_lightColor_v = MXTLightingSettings.v_lightColor
            if (u_lightColor != -1) { GLES30.glUniform3f(u_lightColor, u_lightColor_v.x, u_lightColor_v.y, u_lightColor_v.z) }

            u_lightDirection = GLES30.glGetUniformLocation(h, "u_lightDirection")
            u_lightDirection_v = MXTLightingSettings.v_lightDirection
            if (u_lightDirection != -1) { GLES30.glUniform3f(u_lightDirection, u_lightDirection_v.x, u_lightDirection_v.y, u_lightDirection_v.z) }

            u_lightDiffuseIntensity = GLES30.glGetUniformLocation(h, "u_lightDiffuseIntensity")
            u_lightDiffuseIntensity_v = MXTLightingSettings.v_lightDiffuseIntensity
            if (u_lightDiffuseIntensity != -1) { GLES30.glUniform1f(u_lightDiffuseIntensity, u_lightDiffuseIntensity_v) }

            u_lightSpecularIntensity = GLES30.glGetUniformLocation(h, "u_lightSpecularIntensity")
            u_lightSpecularIntensity_v = MXTLightingSettings.v_lightSpecularIntensity
            if (u_lightSpecularIntensity != -1) { GLES30.glUniform1f(u_lightSpecularIntensity, u_lightSpecularIntensity_v) }

            u_CameraPos = GLES30.glGetUniformLocation(h, "u_CameraPos")
            // The camera position comes from the campos argument, read one component at a time.
            if (u_CameraPos != -1) { GLES30.glUniform3f(u_CameraPos, campos.get(0), campos.get(1), campos.get(2)) }

            //Texture Slot = 7
            u_EnvironmentMapHandle = GLES30.glGetUniformLocation(h, "u_EnvironmentMap")
            if  (u_EnvironmentMapHandle != -1) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 7)
                // MXTCubeMapLoader's current cube map is bound on unit 7 on every draw where the
                // program declares u_EnvironmentMap.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, MXTCubeMapLoader.cubeMapTextureHandle)
                GLES30.glUniform1i(u_EnvironmentMapHandle, 7)
            }
            // Mode 2 blends using source alpha. Mode 3 uses GL_ONE as the source factor, for color
            // that is already premultiplied. Both modes stop depth writes and cull front faces.
            // Modes 0 and 1 leave blend, depth and cull state unchanged.
            if (RenderMode == 2.0f) {
                GLES30.glDepthMask(false)
                GLES30.glEnable(GLES30.GL_BLEND)
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
                GLES30.glEnable(GLES30.GL_CULL_FACE)
                GLES30.glCullFace(GLES30.GL_FRONT)
            } else if (RenderMode == 3.0f) {
                GLES30.glDepthMask(false)
                GLES30.glEnable(GLES30.GL_BLEND)
                GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA)
                GLES30.glEnable(GLES30.GL_CULL_FACE)
                GLES30.glCullFace(GLES30.GL_FRONT)
            } else {
                // Gives the same result as the final return; reached for every render mode other
                // than 2 and 3.
                return true
            }
        }

        return true
    }
}
