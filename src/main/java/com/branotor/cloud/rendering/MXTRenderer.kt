/*
 * Builds a renderer for a product and draws its mesh with per-slot materials. GetMXTRenderer finds
 * the first ".vc" variant, takes its cached mesh renderer, and turns each virtual product material
 * into a (mesh index, material index, profile) triple, swapping in an override when one is keyed
 * by the material's vcn. Render then builds the model, base-offset and normal matrices once per
 * call. It walks every index buffer that carries a material id, looks up the matching triple, and
 * draws that buffer between InitMaterialDrawState and DeInitMaterialDrawState.
 */
package com.branotor.cloud.rendering

import android.opengl.Matrix
import com.branotor.VisualCommerceCPP.Material
import com.branotor.VisualCommerceCPP.Product
import com.branotor.VisualCommerceCPP.VirtualProductMaterial
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3

class MXTRenderer  {

    companion object {
        /**
         * Returns null when there is no ".vc" variant, when no mesh renderer is cached for it, or
         * when no material resolves to a profile.
         */
        internal fun GetMXTRenderer(binarydata: Product, materialoverrids: HashMap<String, Pair<VirtualProductMaterial, Material>>?): MXTRenderer? {
            var rtn: MXTRenderer? = null

            var vc_asset: String? = null
            if (binarydata.virtualProduct != null && binarydata.virtualProduct.mesh != null && binarydata.virtualProduct.mesh.asset != null && binarydata.virtualProduct.mesh.asset.variants != null) {
                for (vh in binarydata.virtualProduct.mesh.asset.variants) {
                    val name: String = vh.id
                    // The match ignores case, so an id ending in ".VC" is also accepted; only the
                    // first match is used.
                    if (name.endsWith(".vc", true)) {
                        vc_asset = vh.id
                        break
                    }
                }
            }
            val renderer: MXTMeshRenderer?
            if (vc_asset != null) {
                renderer = MXTMeshRenderer.GetCachedMeshRenderer(vc_asset)
            } else {
                renderer = null
            }
            if (renderer != null) {
                val materialprofiles: MutableList<Triple<Byte, Byte, MXTMaterial>> = ArrayList()
                val environment = binarydata.virtualProduct.mesh.material
                for (vpm in binarydata.virtualProduct.virtualProductMaterials) {

                    val mxt_materialcheck = MXTProductMaterial.LoadProductMaterialFromVirtualProductMaterial(vpm, environment)
                    var mxt_materialfinal: MXTProductMaterial? = null
                    // An override is only considered when the material exists and its vcn is a key
                    // in the map. In that branch the slot stays null unless both the base and the
                    // override load with a non-empty VCN, so a failed override drops the slot
                    // instead of falling back to the base material.
                    if (vpm.material != null && materialoverrids != null && materialoverrids.containsKey(vpm.material.asset.dataAsset.vcn)) {
                        val valuepair = materialoverrids[vpm.material.asset.dataAsset.vcn]!!
                        val mxt_materialoverride = MXTProductMaterial.LoadProductMaterialFromVirtualProductMaterial(valuepair.first, environment, true)
                        if (mxt_materialcheck != null && mxt_materialcheck.MXTMaterialVCN.length != 0 && mxt_materialoverride != null) {
                            if (mxt_materialoverride.MXTMaterialVCN.length != 0) {
                                mxt_materialfinal = mxt_materialoverride
                            }
                        }
                    } else {
                        mxt_materialfinal = mxt_materialcheck
                    }
                    // mxt_materialcheck must be non-null even when an override is used, because
                    // the mesh and material slots are read from it.
                    if (mxt_materialcheck != null && mxt_materialfinal != null && mxt_materialfinal.MXTMaterialVCN.length != 0) {
                        val Profile: MXTMaterial
                        val mxt_material_shaderchecksimple = MXTMaterial.GetMaterialFromVCN(mxt_materialfinal.MXTMaterialVCN)
                        if (mxt_material_shaderchecksimple != null) {
                            Profile = mxt_material_shaderchecksimple
                        } else {
                            // A VCN with no known MXTMaterial skips the slot, and other slots are
                            // still processed.
                            continue
                        }
                        // mesh and material slots always come from the product's own material
                        materialprofiles.add(Triple(mxt_materialcheck.MeshIndex, mxt_materialcheck.MaterialIndex, Profile))
                    }
                }
                // No renderer is created without at least one profile, so a returned renderer
                // always has a non-empty materials list.
                if (materialprofiles.size > 0) {
                    rtn = MXTRenderer(renderer)
                    for (materialprofilesiterator in materialprofiles) {
                        rtn.materials.add(materialprofilesiterator)
                    }
                }
            }

            return rtn
        }
    }

    constructor(meshrenderer: MXTMeshRenderer) {
        this.meshRenderer = meshrenderer
    }

    val materials: MutableList<Triple<Byte, Byte, MXTMaterial>> = ArrayList()

    private val meshRenderer: MXTMeshRenderer

    /**
     * Returns null when no triple matches. If several triples share a slot, the last one in the
     * list wins because the loop does not stop early.
     */
    internal fun GetMXTMaterialForMeshMat(mesh: Short, mat: Short): MXTMaterial? {
        var rtn: MXTMaterial? = null
        for (triple in materials) {
            if ((triple.first.toShort() == mesh) && (triple.second.toShort() == mat)) {
                rtn = triple.third
            }
        }
        return rtn
    }

    internal fun Render(
        campos: Vec3,
        position: Vec3,
        rotation: Quat,
        scale: Vec3,
        viewmtx: FloatArray,
        projmtx: FloatArray,
        alpha: Float,
        inputtexture_gl: Int?
    ) {
        // Nothing is drawn when the list is empty, which can only happen if materials was emptied
        // after construction.
        if (materials.size > 0) {
            val projViewMtx = FloatArray(16)

            val mx_model = FloatArray(16)
            val mx_normal = FloatArray(16)
            val mx_baseoffset = FloatArray(16)

            val identity: Mat4 = Mat4(1.0)
            Matrix.setIdentityM(mx_model, 0)
            val m_rotation: Mat4 = rotation.toMat4()
            val m_translation: Mat4 = glm.translate(identity, position)
            // X axis is mirrored
            val m_scale: Mat4 = glm.scale(identity, Vec3(-scale.x, scale.y, scale.z))
            // With column-major matrices, mx_model = R * S, so the scale is applied to a vertex
            // before the rotation.
            Matrix.multiplyMM(mx_model, 0, m_rotation.array, 0, m_scale.array, 0)
            // mx_model = T * (R * S), giving scale, then rotate, then translate. The copy is
            // passed because multiplyMM's result must not overlap its inputs.
            Matrix.multiplyMM(mx_model, 0, m_translation.array, 0, mx_model.copyOf(), 0)

            Matrix.setIdentityM(mx_baseoffset, 0)
            // Same as the model matrix but without translation.
            Matrix.multiplyMM(mx_baseoffset, 0, m_rotation.array, 0, m_scale.array, 0)

            Matrix.setIdentityM(mx_normal, 0)
            // The normal matrix is the inverse-transpose of R * S, which keeps normals
            // perpendicular under the non-uniform and mirrored scale.
            Matrix.invertM(mx_normal, 0, mx_baseoffset, 0)
            // transposeM must not read from the array it writes to
            Matrix.transposeM(mx_normal, 0, mx_normal.copyOf(), 0)

            // projViewMtx = P * V, combined once and shared by every draw below.
            Matrix.multiplyMM(projViewMtx, 0, projmtx, 0, viewmtx, 0)

            // smesh counts the outer model entries and sidx counts the objects within an entry;
            // either can become the mesh index used for lookup.
            var smesh: Short = 0
            for (objs in meshRenderer.model) {
                var sidx: Short = 0
                for (gemobjs in objs) {
                    val indexcnt = gemobjs.IndexBufferCount()
                    for (idx in 0 until indexcnt) {
                        // Only index buffers with a material id are drawn; the others are skipped.
                        if (gemobjs.materilids.containsKey(idx.toShort())) {
                            var cmesh = sidx
                            // With one outer entry, each object's position in it is the mesh
                            // index: three objects give 0, 1, 2. With two or more entries, every
                            // object in entry 1 uses mesh index 1.
                            if (meshRenderer.model.size > 1) {
                                cmesh = smesh
                            }
                            val cmat = gemobjs.materilids[idx.toShort()]!!
                            val prof = GetMXTMaterialForMeshMat(cmesh, cmat)
                            if ( prof != null) {
                                val r = prof.InitMaterialDrawState(campos, projViewMtx, mx_model, mx_normal, mx_baseoffset, alpha, inputtexture_gl)
                                // The draw, and the matching DeInit, happen only when the material
                                // state was set up successfully.
                                if (r) {
                                    gemobjs.DrawIndexBuffer(idx, prof.GetMXTShaderAttribArrayPointers())

                                    prof.DeInitMaterialDrawState()
                                }
                            }
                        }
                    }
                    // sidx restarts at 0 for each outer entry.
                    sidx++

                }
                smesh++
            }
        }
    }
}
