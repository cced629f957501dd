/*
 * Describes a material with integer offset, scale, render queue and shader settings, plus lists of
 * keywords, material textures, properties, tags and variants.
 */
package com.branotor.cloud.dto

/**
 * Fields typed Any, including acl, lastUpdated and the variants list elements, accept any non-null
 * value without a more specific type.
 */
data class MaterialX(
    val acl: Any,
    val clientId: String,
    val detailOffsetX: Int,
    val detailOffsetY: Int,
    val detailScaleX: Int,
    val detailScaleY: Int,
    val globalIlluminationFlags: Int,
    val keywords: List<Keyword>,
    val lastUpdated: Any,
    val materialTextures: List<MaterialTexture>,
    val name: String,
    val number: String,
    val offsetX: Int,
    val offsetY: Int,
    val platform: Int,
    val properties: List<Property>,
    val renderQueue: Int,
    val scaleX: Int,
    val scaleY: Int,
    val shaderClass: Int,
    val tags: List<Tag>,
    val variants: List<Any>,
    val vcn: String
)
