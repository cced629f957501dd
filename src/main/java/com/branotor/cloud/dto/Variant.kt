/*
 * Immutable record describing one variant; most fields are typed Any, so any non-null value fits.
 */
package com.branotor.cloud.dto

/**
 * Generated equality compares all thirteen fields.
 */
data class Variant(
    val assetVcn: Any,
    val classification: Any,
    val enabled: Boolean,
    val extension: String,
    val id: String,
    val lastUpdated: Any,
    val liveVersion: Any,
    val lod: Any,
    val maxVersion: Any,
    val md5: Any,
    val metadata: Any,
    val prefix: Any,
    val variantType: String
)
