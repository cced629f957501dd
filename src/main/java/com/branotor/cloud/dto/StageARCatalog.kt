/*
 * Immutable record of nine non-null strings; data-class equality compares every field, version
 * included.
 */
package com.branotor.cloud.dto

data class StageARCatalog(
    val catalogContent: String,
    val catalogType: String,
    val clientAppId: String,
    val compressionExtension: String,
    val extension: String,
    val filename: String,
    val id: String,
    val updatedOn: String,
    val version: String
)
