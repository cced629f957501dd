/*
 * Pairs a Texture with an id and integer offset and scale values.
 */
package com.branotor.cloud.dto

data class MaterialTexture(
    val id: Int,
    val offsetX: Int,
    val offsetY: Int,
    val scaleX: Int,
    val scaleY: Int,
    val texture: Texture
)
