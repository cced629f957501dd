/*
 * Holds one mesh's fields as an immutable data class: bounding dimensions, model-space bounds,
 * pivot position, rotation and scale, counts, tags, colliders and variants.
 */
package com.branotor.cloud.dto

/**
 * Fields typed Any, such as acl, name and materialCount, declare no concrete type, so callers must
 * check or cast them before use.
 */
data class MeshX(
    val acl: Any,
    val boundsDepth: Double,
    val boundsHeight: Double,
    val boundsWidth: Double,
    val clientId: String,
    val colliderType: Any,
    val colliders: List<Any>,
    val lastUpdated: Any,
    val lightStyle: String,
    val lightType: String,
    val material: Any,
    val materialCount: Any,
    val meshCount: Any,
    val mmpVersion: Any,
    val modelSpaceBoundsCenterX: Int,
    val modelSpaceBoundsCenterY: Double,
    val modelSpaceBoundsCenterZ: Double,
    val modelSpaceBoundsSizeX: Double,
    val modelSpaceBoundsSizeY: Double,
    val modelSpaceBoundsSizeZ: Double,
    val name: Any,
    val number: String,
    val pivotRotationW: Int,
    val pivotRotationX: Int,
    val pivotRotationY: Int,
    val pivotRotationZ: Int,
    val pivotScaleX: Int,
    val pivotScaleY: Int,
    val pivotScaleZ: Int,
    val pivotX: Int,
    val pivotY: Int,
    val pivotZ: Int,
    val tags: List<Any>,
    val triCount: Int,
    val variants: List<VariantX>,
    val vcn: String,
    val vertCount: Int
)
