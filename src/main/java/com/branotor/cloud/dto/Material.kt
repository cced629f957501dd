/*
 * Bundles integer offset and scale pairs, mesh and material indices, and a nested MaterialX
 * record.
 */
package com.branotor.cloud.dto

/**
 * Because macName and pluginId are non-null Any, they accept any value except null.
 */
data class Material(
    val detailOffsetX: Int,
    val detailOffsetY: Int,
    val detailScaleX: Int,
    val detailScaleY: Int,
    val groupId: String,
    val id: Int,
    val macName: Any,
    val material: MaterialX,
    val materialIndex: Int,
    val meshIndex: Int,
    val offsetX: Int,
    val offsetY: Int,
    val pluginId: Any,
    val scaleX: Int,
    val scaleY: Int
)
